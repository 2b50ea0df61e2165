/*
 * Empty class; AccountFragment receives instances through an EventBus subscriber and then reloads
 * user info.
 */
package com.belmemex.mobile.data;

public class PaySuccessEvent {
}
