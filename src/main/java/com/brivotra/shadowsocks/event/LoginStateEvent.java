/*
 * Event that carries one boolean flag about the login state.
 */
package com.brivotra.shadowsocks.event;

/**
 * Carries one boolean flag.
 */
public class LoginStateEvent {
    public boolean flag;
    public LoginStateEvent(boolean flag) {
        this.flag = flag;
    }
}
