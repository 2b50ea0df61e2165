/*
 * Serializable subscription record with an id, amount, time span, title, type and transaction id.
 */
package com.brivotra.shadowsocks.entity;

import java.io.Serializable;

public class SubsInfo implements Serializable {
	public String sub_id;
	public float amount;
	public int start_time;//—— 开始时间
	public int end_time;//—— 结束时间
	public String title;//—— 标题
	public String type;//—— 类型
	public String transaction_id;//—— 交易id
}
