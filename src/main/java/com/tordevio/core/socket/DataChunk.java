/*
 * One queued write: length bytes of data starting at offset.
 */
package com.tordevio.core.socket;

public class DataChunk {
	
	public byte[] data;
	
	public int offset;
	
	public int length;
	
	public DataChunk(byte[] data , int offset , int length) {
		this.data     = data;
		this.offset = offset;
		this.length = length;
	}
	
}
