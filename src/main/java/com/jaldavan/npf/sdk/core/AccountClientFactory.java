/*
 * Builds account clients from one shared SdkComponent. createAccountApi pairs the account API
 * client with the account host and the account API host. createAccountClient pairs the account
 * client with the account host only.
 */
package com.jaldavan.npf.sdk.core;

public abstract class AccountClientFactory {

  /**
   * The nested holder's static field is initialized when a factory method first reads it, which is
   * when SdkComponent.Companion.getInstance() runs.
   */
  private static abstract class ServiceHolder {
    static final SdkComponent sdkComponent = SdkComponent.Companion.getInstance();
  }

  public static NintendoAccountAuth createAccountApi() {
    SdkComponent sdkComponent = ServiceHolder.sdkComponent;
    HostInformationDataFacade hostInformationDataFacade = sdkComponent.getHostInformationDataFacade();
    return new DefaultNintendoAccountAuth(sdkComponent.getAccountApiClient(), hostInformationDataFacade.getAccountHost(), hostInformationDataFacade.getAccountApiHost());
  }

  public static AccountClientApi createAccountClient() {
    SdkComponent sdkComponent = ServiceHolder.sdkComponent;
    return new DefaultAccountClientApi(sdkComponent.getAccountClient(), sdkComponent.getHostInformationDataFacade().getAccountHost());
  }
}
