/*
 * Lists four connection states, including the in-between connecting and disconnecting steps.
 */
package com.belmemex.mobile.entity;

public enum ConnectState {

    NORMAL, CONNECTING, DISCONNECTING, CONNECTED

}
