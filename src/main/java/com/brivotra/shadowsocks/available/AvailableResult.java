/*
 * Holds one line test's outcome and the tested LineInfo; toString shows only the success flag and
 * the line's IP.
 */
package com.brivotra.shadowsocks.available;

import com.brivotra.shadowsocks.entity.LineInfo;

public class AvailableResult {
	enum REASON{
		TCP_FAIL,TCP_TIMEOUT,UDP_FAIL,UDP_TIMEOUT
	}

	public AvailableResult(boolean success, LineInfo lineInfo) {
		this.lineInfo = lineInfo;
		this.success = success;
	}

	@Override
	public String toString() {
		return "AvailableResult{" +
				"success=" + success +
				", ip='" + lineInfo.ipaddr +
				"}";
	}

	public LineInfo lineInfo;
	public boolean success;
}
