package com.belmemex.mobile.data;

/**
 * Groups two empty nested types that differ only by their class.
 */
public class Kinds {
  public static class Alpha {
  }

  public static class Beta {
  }
}
