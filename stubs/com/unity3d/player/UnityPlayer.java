/*
 * Stand-in for Unity's player class (Unity is the host and is not rebuilt here).
 * It holds only what the plugins use: the activity Unity runs in.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
