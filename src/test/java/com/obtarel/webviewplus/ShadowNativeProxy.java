/*
 * Replaces NativeProxy.NativeSendMessage under Robolectric, so each outgoing message becomes an
 * "object.method(message)" string in a shared list.
 */
package com.obtarel.webviewplus;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays Unity's side of NativeSendMessage: records what each game object receives. */
@Implements(NativeProxy.class)
public class ShadowNativeProxy {
    /**
     * Static and never cleared in this class; readers clear it after printing.
     */
    public static final List<String> received = new ArrayList<>();

    @Implementation
    protected static void NativeSendMessage(String gameObjName, String callMethodName, String message) {
        received.add(gameObjName + "." + callMethodName + "(" + message + ")");
    }
}
