/*
 * Holds a chunk's id and declared length, which counts its own 6-byte header; the loader works out
 * the remaining bytes as length minus 6.
 */
package com.mividor.vearth.layer.model.max.parse;

/**
 * <br>Description:max文件的每个数据块
 */
public class Chunk {
	public int id = 0;
	public int length = 0;
	public int bytesRead = 0;
	
	
	public Chunk() {
	}
	public Chunk(int id,int length) {
		this.id = id;
		this.length = length;
	}
	public Chunk(int id,int length,int bytesRead) {
		this.id = id;
		this.length = length;
		this.bytesRead = bytesRead;
	}
}
