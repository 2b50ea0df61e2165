/*
 * Holds a single public email field, null unless set.
 */
package com.brivotra.shadowsocks.entity;

public class ReqEditEmail {
    public String email;
}
