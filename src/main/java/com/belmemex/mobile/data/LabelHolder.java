package com.belmemex.mobile.data;

/**
 * Wraps a single label string in a public field that may be null.
 */
public class LabelHolder {
  public String label;

  public LabelHolder(String _label) {
    this.label = _label;
  }
}
