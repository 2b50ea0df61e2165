/*
 * Plain holder for two numbered pairs of device identifier strings and a chip name, all starting
 * null.
 */
package com.brivotra.shadowsocks.entity;

public class IMSInfo {
    public String imei_1;
    public String imei_2;
    public String imsi_1;
    public String imsi_2;
    public String chipName;
}
