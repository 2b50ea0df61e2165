/*
 * Plain TCP client that runs its connect, read and write work as tasks on an executor, which must
 * be set through setExecutor before connect. The connect task opens the socket, then becomes the
 * read loop and hands each received block to the listener. It also starts a second task that
 * drains the queue filled by send and write. closeStreams closes the streams and socket in another
 * executor task and cancels both tasks. Subclasses change only how the socket is made, by
 * overriding createSocket2.
 */
package com.tordevio.core.socket;

import android.content.Context;

import com.tordevio.core.log.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class SocketClient implements SocketConnection {
	
	protected String tag = getClass().getSimpleName();
	
	/**
	 * Size of the one read buffer reused for every read, so at most this many bytes reach
	 * onReceive per call.
	 */
	protected final int readBufferSize = 3000;
	
	protected Socket socket;
	
	protected InputStream inputStream;
	
	protected OutputStream outputStream;
	
	protected String host;
	
	protected int port;
	
	protected int timeout = 30000;
	
	protected final int receiveBufferSize = 2097152;
	
	protected SocketListener listener;
	
	private ExecutorService executor = null;
	
	private Future readFuture;
	private Future writeFuture;
	
	private LinkedBlockingQueue<DataChunk> sendQueue = new LinkedBlockingQueue<DataChunk>();
	
	public SocketClient(String host, int port, int timeout) {
		this(host, port, timeout, null);
	}
	
	public SocketClient(String host, int port, int timeout, SocketListener listener) {
		this.listener = listener;
		this.timeout = timeout;
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Returns true when no executor is set, and callers then return at once, so connect and
	 * closeStreams do nothing.
	 */
	private boolean checkExecutor(){
		if(executor == null) {
			LogUtils.w(tag, "esSocket not setting");
			return true;
		}
		return false;
	}
	
	private void closeStreams(){
		if(checkExecutor())
			return;
		// Each close is tried on its own, so a failure on one stream still lets the other stream
		// and the socket be closed.
		executor.submit(new Runnable() {
			public void run() {
				try {
					if(inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				try {
					if(outputStream != null) 
						outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if(socket != null)
						socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Cancelling with interruption stops the write task while it is blocked in
		// sendQueue.take(), and that task then clears the queue.
		if(writeFuture != null)
			writeFuture.cancel(true);
		
		if(readFuture != null)
			readFuture.cancel(true);
	}

	/**
	 * Runs on the connect task after the socket is up; keeps reading until end of stream, then
	 * closes the streams and socket and tells the listener.
	 */
	private void readLoop() {
		
		int size = -1;
		
		try {
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
			
			if(listener != null)
				listener.onConnected();
			
			startWriteLoop();
			
			// The same buffer goes to onReceive every time and is overwritten by the next read, so
			// a listener must copy any bytes it keeps.
			byte[] readData = new byte[readBufferSize];
			
			while(true) {
				size = inputStream.read(readData, 0, readBufferSize);
				if(size == -1) {
					closeStreams();
					if(listener != null)
						listener.onClosed();
					break;
				}
				// 回调接收数据
				if(listener != null) 
					listener.onReceive(readData, 0, size);
			}
		} catch (Exception e) {
			closeStreams();
			if(listener != null) {
				listener.onError(e);
			}
		}
	}
	
	private void startWriteLoop() {
		// Only one write task runs at a time: a new one starts only when none exists or the
		// previous one has finished.
		if(writeFuture == null || writeFuture.isDone())
		writeFuture = executor.submit(new Runnable() {
			DataChunk dc = null;
			public void run() {
				try {
					while(true) {
						dc = sendQueue.take();
						if(dc == null) break;
						
						outputStream.write(dc.data , dc.offset, dc.length);
						
						// The listener may be unset or nulled by close(), so it is read once and checked.
						SocketListener l = listener;
						if(l != null)
							l.onWriteSuccess(dc.data);
					}
				} catch(InterruptedException e) {
					// cancelled when the connection is closed
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Chunks not yet written are dropped here, so they are not sent by the write task
				// of a later connection.
				sendQueue.clear();
			}
		});
	}
	
	@Override
	public void send(byte[] data, int offset, int length) {
		try {
			// The queue is created without a bound, so put returns at once and the chunk waits
			// until the write task, started after connect, takes it.
			sendQueue.put(new DataChunk(data, offset, length));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void write(byte[] data) {
		send(data, 0, data.length);
	}

	@Override
	public void setListener(SocketListener listener) {
		this.listener = listener;
	}

	@Override
	public void close() {
		closeStreams();
		// The listener gets onClosed here and is then dropped, so later events from tasks still
		// running reach no listener.
		if(listener != null) {
			listener.onClosed();
			listener = null;
		}
	}

	@Override
	public void connect(final Context context) {
		if(checkExecutor())
			return;
		readFuture = executor.submit(new Runnable() {
			public void run() {
				try {
					createSocket2(context);
					
					if(socket.isConnected() && !socket.isClosed()) {
						readLoop();
					} else {
						LogUtils.i(tag, "socket connect error");
						throw new SocketException("not connect");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					
					if(listener != null) {
						listener.onError(e);
					}
				}
			}
		});
	}

	@Override
	public void setExecutor(ExecutorService executor) {
		this.executor = executor;
	}
	
	@Override
	public boolean isClosed() {
		return socket != null && socket.isClosed();
	}
	
	protected void createSocket2(Context context) throws Exception {
		// create plain socket
		socket = new Socket();
		InetSocketAddress sockaddr = new InetSocketAddress(host, port);
		socket.setReceiveBufferSize(receiveBufferSize);
		socket.connect(sockaddr , timeout);
	}
	
	
}
