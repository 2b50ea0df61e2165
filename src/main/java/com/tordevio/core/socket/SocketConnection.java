/*
 * Contract for a client connection that connects, sends and closes, with its executor and event
 * listener supplied from outside.
 */
package com.tordevio.core.socket;

import android.content.Context;

import java.util.concurrent.ExecutorService;

public interface SocketConnection {

	public void send(byte[] data, int offset, int length);

	public void write(byte[] bs);

	public void setListener(SocketListener listener);

	public void close();

	public void connect(Context context);

	public void setExecutor(ExecutorService executor);

	public boolean isClosed();
}
