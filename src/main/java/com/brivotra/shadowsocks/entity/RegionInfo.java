/*
 * Holds a single public name field, null unless set.
 */
package com.brivotra.shadowsocks.entity;

public class RegionInfo {
    public String name;
}
