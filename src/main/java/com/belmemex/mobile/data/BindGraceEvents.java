/*
 * Neither nested class holds data, so subscribers tell them apart by type alone.
 */
package com.belmemex.mobile.data;

/**
 * Groups two empty nested types that differ only by their class.
 */
public class BindGraceEvents {
  public static class ToLogin {
  }

  public static class RealnameGrace {
  }
}
