package com.jaldavan.npf.sdk.core;

import com.jaldavan.npf.sdk.user.BaaSUser;

import kotlin.jvm.functions.Function2;

public interface ConfigManager {

  /**
   * Return current config.
   *
   * @return config
   */
  Config getConfig();

  /**
   * Set {@link Config}.
   *
   * @param config data of config
   */
  void setConfig(Config config);

  /**
   * Refreshes the config for the given user.
   *
   * @param user target user object
   * @param isNeedToRefreshHostInformation whether the host information is refreshed as well
   * @param callback receives the result
   */
  void refreshConfig(
      BaaSUser user, boolean isNeedToRefreshHostInformation, Function2 callback);

  /**
   * Returns where the config was provided from.
   */
  ConfigSource getConfigSource();

  /**
   * Companion for Kotlin default arguments, letting Java call refreshConfig with omitted
   * parameters.
   */
  public abstract class DefaultImpls {
    // Bit 2 of mask means isNeedToRefreshHostInformation was omitted and defaults to false.
    public static void refreshConfig(ConfigManager configManager, BaaSUser user, boolean isNeedToRefreshHostInformation, Function2 callback, int mask, Object marker) {
      // A non-null marker means a super call with defaults, which cannot be routed here, so it
      // fails at once.
      if (marker != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: refreshConfig");
      } else if ((mask & 2) != 0) {
        isNeedToRefreshHostInformation = false;
      }
      configManager.refreshConfig(user, isNeedToRefreshHostInformation, callback);
    }
  }
}
