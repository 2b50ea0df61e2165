/*
 * One DNS answer with name, type, data and TTL; toString prints only name and data, so type and
 * TTL never appear in its text.
 */
package com.brivotra.shadowsocks.entity;

public class DnsAnswer {
    public String name;
    public int type;
    public String data;
    public int TTL;

    @Override
    public String toString() {
        return "DnsAnswer{" +
                "name='" + name + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
