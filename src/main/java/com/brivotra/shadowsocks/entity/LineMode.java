/*
 * Declares the five routing modes as enum constants in a fixed order.
 */
package com.brivotra.shadowsocks.entity;

/**
 * Routing mode of the connection, persisted in SelectedInfo.
 */
public enum LineMode {
    GLOBAL, APP, BYPASS_CHN, MEDIA, GTS
}
