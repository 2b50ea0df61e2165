/*
 * Declares a memberless class whose instances carry no data at all.
 */
package com.brivotra.shadowsocks.event;

public class MenuLoadedEvent {
}
