package com.uc.mtop;

public final class R {

  /**
   * Constructor.
   */
  private R() {
  }
}
