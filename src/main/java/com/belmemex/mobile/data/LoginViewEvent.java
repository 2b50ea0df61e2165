/*
 * A single int, set by the constructor and still writable afterwards.
 */
package com.belmemex.mobile.data;

/**
 * Wraps one int in a public field with a default of zero.
 */
public class LoginViewEvent {
  public int value;

  public LoginViewEvent(int _value) {
    this.value = _value;
  }
}
