/*
 * Plays a local file from a worker thread: open checks the file, reports its length and an mp3
 * content type, and starts the worker, which pushes each block read to the sink until end of file
 * or stop.
 */
package com.iflytek.player.streamplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 本地文件播放器
 */
public final class FileStreamPlayer extends StreamPlayer implements Runnable {
	private volatile FileInputStream input;
	private volatile byte[] buffer;
	private volatile boolean stopped = false;
	private Thread worker;
	
	@Override
	public final void open(String path, int progress) throws IOException {
		File file = new File(path);
		if(file.exists()) {
			// 只读文件流
			input = new FileInputStream(file);
			// progress sets the block size: 4096 on a 10000-byte file yields pushes of 4096, 4096
			// and 1808 bytes.
			buffer = new byte[progress];
			stopped = false;
			notifyLength(file.length());
			reportUrl("mp3");
			// 开始抽文件
			worker = new Thread(this);
			worker.start();
		} else {
			notifyError();
		}
	}
	
	@Override
	public final void stop() throws IOException {
		// 开始结束掉
		stopped = true;
		if(worker != null) {
			worker.interrupt();
			worker = null;
		}
		if(input != null) {
			FileInputStream stream = input;
			input = null;
			stream.close();
		}
		buffer = null;
	}

	/**
	 * 开始读取文件
	 */
	@Override
	public final void run(){
		boolean error = false;
		FileInputStream in = input;
		byte[] buf = buffer;
		try {
			while(!stopped && !Thread.interrupted()) {
				int read = in.read(buf);
				if(read != -1) {
					pushData(buf, read);
					// 假装有一个等待
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			error = true;
		}
		// Ending through the stop flag or an interrupt still reaches notifyComplete; only a read
		// failure, such as reading after stop has closed the stream, skips it.
		if(!error) {
			notifyComplete();
		}
	}
}
