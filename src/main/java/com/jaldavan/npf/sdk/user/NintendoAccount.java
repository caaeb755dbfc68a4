/*
 * An immutable record of a signed-in account: its id, country and access token. Reward puts the id
 * into the request path and the token into the Bearer header.
 */
package com.jaldavan.npf.sdk.user;

/**
 * A Nintendo Account signed in through NintendoAccountActivity.
 */
public class NintendoAccount {
    private final String nintendoAccountId;
    private final String country;
    private final String accessToken;

    public NintendoAccount(String nintendoAccountId, String country, String accessToken) {
        this.nintendoAccountId = nintendoAccountId;
        this.country = country;
        this.accessToken = accessToken;
    }

    public String getNintendoAccountId() {
        return nintendoAccountId;
    }

    public String getCountry() {
        return country;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
