package com.iflytek.player.item;

import com.iflytek.player.PlayableItem;

import java.io.IOException;

public abstract class StreamableItem extends PlayableItem {
	/**
	 * 获取当前可读的内容: fills buffer and returns the number of bytes put in it
	 */
	public abstract int read(byte[] buffer) throws IOException;
	
	public abstract Info getInfo();
	
	public abstract int available();
	
	@Override
	public abstract void prepare() throws IOException;
	
	/**
	 * Holds the metadata of a stream as ints: bitrate, duration and size. Each stays zero until
	 * set.
	 */
	public final static class Info {
		/**
		 * 码率
		 */
		public int bitrate; 
		/**
		 * 时长
		 */
		public int duration;
		/**
		 * 流大小
		 */
		public int size; 

	}
}
