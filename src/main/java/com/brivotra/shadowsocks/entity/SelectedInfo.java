/*
 * Current connection choice: line, proxied app, mode, auto flag, route and connection name.
 */
package com.brivotra.shadowsocks.entity;

import com.tordevio.core.entity.Marker;
import com.dralarex.shadowsocks.Constants;
import com.brivotra.shadowsocks.entity.conf.ProxyAppInfo;

public class SelectedInfo implements Marker {
	public LineInfo lineInfo;
	public ProxyAppInfo proxyAppInfo;
	public LineMode mode;
	public boolean isAuto;//是否自动模式
	/**
	 * Route starts as AI_PROXY until it is set; toString prints every field except connectName.
	 */
	public String route = Constants.Route.AI_PROXY;
	public String connectName;

	@Override
	public String toString() {
		return "SelectedInfo{" +
				"lineInfo=" + lineInfo +
				", proxyAppInfo=" + proxyAppInfo +
				", mode=" + mode +
				", isAuto=" + isAuto +
				", route='" + route + '\'' +
				'}';
	}
}
