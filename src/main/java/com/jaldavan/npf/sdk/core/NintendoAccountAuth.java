package com.jaldavan.npf.sdk.core;

import com.jaldavan.npf.sdk.user.NintendoAccount;

import java.util.Set;

import kotlin.coroutines.Continuation;

/**
 * Entry points for Nintendo Account authorization; results arrive through listeners, except
 * session tokens, which come through a coroutine.
 */
public interface NintendoAccountAuth {

  /**
   * Starts Nintendo Account authorization.
   *
   * @param account login user object
   * @param thirdPartyApiVersion version of the 3rd party API
   * @param authListener callback to notify the authorization result
   */
  void authenticate(
      NintendoAccount account, long thirdPartyApiVersion, AuthListener authListener);

  /**
   * Requests authorization of the given scopes.
   *
   * @param account target account object
   * @param scopes a set of scope strings
   * @param thirdPartyApiVersion version of the 3rd party API
   * @param authenticationListener callback to notify the authorization result
   */
  void authorizeScopes(
      NintendoAccount account,
      Set scopes,
      long thirdPartyApiVersion,
      ScopesAuthorizationListener authenticationListener);

  /**
   * Acquires a session token for the given scope.
   *
   * @param scope scope that the user has authorized
   * @param continuation coroutine continuation
   */
  Object fetchSessionToken(String scope, Continuation continuation);
}
