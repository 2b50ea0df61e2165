/*
 * Callbacks a connection makes on connect, received bytes, finished writes, close and errors.
 */
package com.tordevio.core.socket;

public interface SocketListener {

	public void onReceive(byte[] receiveData, int offset, int byteReadCount);

	public void onConnected();

	public void onWriteSuccess(byte[] data);

	public void onClosed();

	public void onError(Throwable ex);

}
