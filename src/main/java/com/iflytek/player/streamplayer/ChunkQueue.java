/*
 * Holds audio chunks in arrival order, with each list access locked on the list: producers append
 * with addChunk, consumers remove from the front with takeChunk, and toByteArray joins every
 * chunk's data into one array. A negative capacity leaves the queue unbounded.
 */
package com.iflytek.player.streamplayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public final class ChunkQueue {
	ArrayList<Chunk> chunks = new ArrayList<Chunk>(10);
	/**
	 * 容量：单位长度的chunk个数
	 */
	int capacity = -1;
	
	public final boolean addChunk(Chunk chunk) {
		// The full check runs before the lock is taken; with capacity 2 and two chunks queued, the
		// add is refused and false is returned.
		boolean result = !isFull();
		if(result) {
			synchronized (chunks) {
				result = chunks.add(chunk);
			}
		}
		return result;
	}
	
	public final int totalSize() {
		int chunksTotal = 0;
		synchronized (chunks) {
			int size = chunks.size();
			try {
				for(int i = 0; i < size; i++) {
					Chunk chunk = chunks.get(i);
					if(chunk != null) {
						chunksTotal += chunk.length;
					}
				}
			} catch(IndexOutOfBoundsException iobe) {
				iobe.printStackTrace();
			}
		}
		return chunksTotal;
	}
	
	public final Chunk takeChunk() {
		Chunk result = null;
		try {
			synchronized (chunks) {
				if(chunks.size() > 0) {
					// Removing index 0 hands chunks out in the order they were added; an empty
					// queue yields null.
					result = chunks.remove(0);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public final void clear() {
		synchronized (chunks) {
			chunks.clear();
		}
		System.gc();
	}
	
	/**
	 * 队列是否满了
	 */
	public final boolean isFull() {
		int size = chunks.size();
		return capacity >= 0 && size >= capacity;
	}
	
	/**
	 * 将所有chunk里的数据拷贝成一个完整的byte[]
	 * @throws Throwable 
	 */
	public final byte[] toByteArray() throws Throwable {
		synchronized (chunks) {
			int size = chunks.size();
			if(size <= 0) {
				return null;
			}
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			Chunk chunk;
			for (int i = 0; i < size; i++) {
				chunk = chunks.get(i);
				if (chunk != null) {
					bs.write(chunk.data);
				}
			}
			byte[] result = bs.toByteArray();
			bs.close();
			return result;
		}
	}
}
