package com.jaldavan.npf.sdk;

import com.jaldavan.npf.sdk.core.SdkCore;
import com.jaldavan.npf.sdk.user.BaaSUser;

/**
 * The SDK's entry points.
 */
public class NPFSDK {
    /**
     * @return the user that the BaaS login made current; null before
     */
    public static BaaSUser getCurrentBaaSUser() {
        // Null until the BaaS login answer is parsed, and again from an init with another
        // application until its login succeeds.
        return SdkCore.INSTANCE.getCurrentBaaSUser();
    }
}
