package com.jaldavan.npf.sdk.core;

public final class R {

  private R() {
  }

  public static final class style {
    public static int NpfSdk_FullScreen_Dialog = 2131689633;

    private style() {
    }
  }
}
