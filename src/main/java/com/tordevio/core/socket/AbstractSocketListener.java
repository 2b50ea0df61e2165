/*
 * Base SocketListener whose callbacks only write log lines under a caller-supplied tag, so
 * subclasses override just the events they act on.
 */
package com.tordevio.core.socket;

import com.tordevio.core.log.LogUtils;

public abstract class AbstractSocketListener implements SocketListener {

	String tag = "AbsSocketListener";
	
	public AbstractSocketListener(String tag) {
		this.tag = tag;
	}
	
	@Override
	public void onReceive(byte[] data, int offset, int size) {
		LogUtils.i(tag , "recv data length = "+data.toString() + " offset => "+offset + " | szie = "+size);
	}

	@Override
	public void onConnected() {
		LogUtils.i(tag, "connSuccess = ");
	}

	@Override
	public void onWriteSuccess(byte[] data) {
		LogUtils.d(tag, "writeSuccess = "+data.toString());
	}

	@Override
	public void onClosed() {
		LogUtils.d(tag, "connClose = ");
	}

	@Override
	public void onError(Throwable ex) {
		// An InterruptedException is treated as a normal stop and logged at debug level, while any
		// other error is logged as a warning.
		if(ex instanceof InterruptedException) {
			LogUtils.d(tag, "InterruptedException ");
		} else {
			LogUtils.w(tag, "connFaild = "+ex);
		}
	}

}
