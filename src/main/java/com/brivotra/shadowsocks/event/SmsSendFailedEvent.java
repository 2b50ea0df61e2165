/*
 * Field-less event type; subscribers tell it apart only by its class.
 */
package com.brivotra.shadowsocks.event;

public class SmsSendFailedEvent {
}
