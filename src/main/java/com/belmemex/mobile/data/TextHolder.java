/*
 * Mutable wrapper for one string, readable through the public field or the getter.
 */
package com.belmemex.mobile.data;

public class TextHolder {
  public String text;

  public TextHolder(String _text) {
    this.text = _text;
  }

  public String getText() {
    return this.text;
  }
}
