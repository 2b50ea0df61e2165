package com.belmemex.mobile.data;

/**
 * Wraps one int in a public field with a default of zero.
 */
public class IntHolder {
  public int value;

  public IntHolder(int _value) {
    this.value = _value;
  }
}
