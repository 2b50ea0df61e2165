/*
 * One page of TranscationInfo records with the total number of pages.
 */
package com.brivotra.shadowsocks.entity;

import java.util.List;

public class RspTransactionList extends RspBase {
    public int total_pages;
    public List<TranscationInfo> transactions;
}
