/*
 * Base for stream players: subclasses call pushData, notifyLength, notifyComplete, notifyError and
 * reportUrl, which forward to the sink, listener and reporter fields set elsewhere in the package;
 * each forward is skipped while its target is null.
 */
package com.iflytek.player.streamplayer;

import java.io.IOException;

/**
 * 一个抽象的流播放器
 */
public abstract class StreamPlayer {
	/**
	 * 数据入口
	 */
	DataSink sink;
	/**
	 * 回调
	 */
	PlayerListener listener;
	
	StreamInfoListener reporter;
	
	private boolean reported = false; // 避免重复上报url
	
	public abstract void open(String url, int progress) throws IOException;
	
	/**
	 * 必须具有这个stop的
	 * @throws IOException 
	 */
	public abstract void stop() throws IOException;
	
	/**
	 * 接入音频数据到上层用（上层目前的解码器）
	 * @param datas
	 * @param length
	 */
	public final void pushData(byte[] datas, int length) {
		if(sink != null) {
			sink.write2(datas, length);
		}
	}
	
	/**
	 * 播放结束，建议是对数据读完然后走这个结束请求
	 */
	public final void notifyComplete() {
		if(listener != null) {
			listener.onComplete();
		}
	}
	
	/**
	 * 发生异常
	 */
	public final void notifyError() {
		if(listener != null) {
			listener.onError2();
		}
	}
	
	/**
	 * 获取音频长度
	 * @param length
	 */
	public final void notifyLength(long length) {
		if(listener != null) {
			listener.onLengthKnown(length);
		}
	}
	
	public final void reportUrl(String url) {
		// The reported flag is never cleared, so only the first content type over this instance's
		// lifetime reaches the reporter, even after a reopen.
		if(!reported && reporter != null) {
			reporter.onContentType(url);
			reported = true;
		}
	}
	
	/**
 	* 播放器行为的回调
	 * 
	 */
	public static interface PlayerListener {
		public void onComplete();
		public void onError2();
		public void onLengthKnown(long length);
	}
	
	/**
	 * 用来接受返回的流数据
	 */
	public static interface DataSink {
		public void write2(byte[] datas, int length);
	}
}
