/*
 * Declares an empty generic interface with type parameter T and no methods.
 */
package com.brivotra.shadowsocks.callback;

public interface Marker<T> {
}
