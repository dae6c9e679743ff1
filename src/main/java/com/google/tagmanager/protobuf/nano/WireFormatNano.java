package com.google.tagmanager.protobuf.nano;

public final class WireFormatNano {
  /**
   * Shared zero-length array. It has no elements, so handing it to many callers lets none change
   * what another sees.
   */
  public static final int[] EMPTY_INT_ARRAY = new int[0];
}
