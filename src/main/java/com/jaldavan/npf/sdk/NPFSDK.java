package com.jaldavan.npf.sdk;

import com.jaldavan.npf.sdk.core.f4;
import com.jaldavan.npf.sdk.user.BaaSUser;

/**
 * The SDK's entry points.
 */
public class NPFSDK {
    /**
     * @return the user that the BaaS login made current; null before
     */
    public static BaaSUser getCurrentBaaSUser() {
        return f4.a.getCurrentBaaSUser();
    }
}
