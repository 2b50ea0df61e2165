/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.brivotra.shadowsocks.entity;

public class ReqConnectJwt {
}
