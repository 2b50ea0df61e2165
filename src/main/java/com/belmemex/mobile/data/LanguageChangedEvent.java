/*
 * Declares an empty class with no fields and no methods beyond the defaults.
 */
package com.belmemex.mobile.data;

public class LanguageChangedEvent {
}
