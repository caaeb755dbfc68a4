/*
 * Holds the identity and token that the BaaS login returned, which never change after
 * construction. It also holds the linked account, which stays null until the sign-in flow calls
 * setNintendoAccount.
 */
package com.jaldavan.npf.sdk.user;

/**
 * The device's user on BaaS, and the Nintendo Account linked to it.
 */
public class BaaSUser {
    private final String userId;
    private final String deviceAccount;
    private final String accessToken;
    /**
     * Null until sign-in links an account. Reward.exchangePoint checks it before any request.
     */
    private NintendoAccount nintendoAccount;

    public BaaSUser(String userId, String deviceAccount, String accessToken) {
        this.userId = userId;
        this.deviceAccount = deviceAccount;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceAccount() {
        return deviceAccount;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public NintendoAccount getNintendoAccount() {
        return nintendoAccount;
    }

    public void setNintendoAccount(NintendoAccount nintendoAccount) {
        this.nintendoAccount = nintendoAccount;
    }
}
