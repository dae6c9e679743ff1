package com.google.tagmanager.a.a;

public final class c {
  /**
   * Shared zero-length array. It has no elements, so handing it to many callers lets none change
   * what another sees.
   */
  public static final int[] a = new int[0];
}
