/*
 * Holds one label string, stored as given by the constructor, even if null.
 */
package com.belmemex.mobile.data;

/**
 * Wraps a single label string in a public field that may be null.
 */
public class CountryCodeEvent {
  public String label;

  public CountryCodeEvent(String _label) {
    this.label = _label;
  }
}
