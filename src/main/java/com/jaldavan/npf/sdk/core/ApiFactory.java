/*
 * Creates the account, user, friend, presence and profile services. Each call returns a new
 * Default implementation built on the BaaS HTTP client obtained from one shared SdkComponent.
 */
package com.jaldavan.npf.sdk.core;

public abstract class ApiFactory {

  /**
   * Class initialization defers SdkComponent.Companion.getInstance() until a factory method first
   * reads this field.
   */
  private static abstract class ServiceHolder {

    static final SdkComponent sdkComponent = SdkComponent.Companion.getInstance();
  }

  public static AccountService createAccountService() {
    return new DefaultAccountService(ServiceHolder.sdkComponent.getBaasHttpClient());
  }

  public static UserService createUserService() {
    return new DefaultUserService(ServiceHolder.sdkComponent.getBaasHttpClient());
  }

  public static FriendService createFriendService() {
    return new DefaultFriendService(ServiceHolder.sdkComponent.getBaasHttpClient());
  }

  public static PresenceService createPresenceService() {
    return new DefaultPresenceService(ServiceHolder.sdkComponent.getBaasHttpClient());
  }

  public static ProfileService createProfileService() {
    return new DefaultProfileService(ServiceHolder.sdkComponent.getBaasHttpClient());
  }
}
