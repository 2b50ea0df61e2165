package com.brivotra.shadowsocks.entity;

import java.io.Serializable;

/**
 * Key part of the line list reply.
 */
public class LineKeyInfo implements Serializable {
}
