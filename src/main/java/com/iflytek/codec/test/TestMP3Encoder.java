/*
 * Encodes a raw 16-bit PCM file into MP3 through the native-backed Mp3Encoder. encode initializes
 * the encoder first and opens the files only after init returns 0. It sizes its buffers from
 * values the encoder reports, converts each chunk of bytes to shorts, encodes that chunk and
 * appends the MP3 bytes to the output. At the end it flushes the encoder and uninitializes it.
 * Each return path reached after a successful init calls unInit.
 */
package com.iflytek.codec.test;

import android.util.Log;

import com.iflytek.codec.Mp3Encoder;
import com.iflytek.utility.ByteUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TestMP3Encoder {
	
	public static final int BUF_SIZE = 4096;
	
	public static void main(String[] args) {
		encode("test.pcm", "test.mp3", 2, 44100, 16);
	}
	
	public static void encode(String inputPath, String outputPath, int numChannels, int sampleRate, int BitRate) {
	    // 初始化
		int initWithDefaultBitrate = Mp3Encoder.initWithDefaultBitrate(numChannels, sampleRate, BUF_SIZE, 2);
		Log.e("fgtian", "encode init = " + initWithDefaultBitrate);
		if (initWithDefaultBitrate == 0) {
			FileInputStream inStream = null;
			FileOutputStream outStream = null;
			try {
				inStream = new FileInputStream(inputPath);
				outStream = new FileOutputStream(outputPath);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Mp3Encoder.unInit();
				return;
			}

			int pcmBufferSize = Mp3Encoder.getPCMBufferSize();
			int mp3BufferSize = Mp3Encoder.getMP3BufferSize();
			// A negative size means the encoder reported no usable buffer size; both files are
			// already open at this point, so they are closed here along with unInit.
			if (pcmBufferSize < 0 || mp3BufferSize < 0) {
			    Log.e("TestMP3Encoder", "数据大小出错，编码出错");
			    Mp3Encoder.unInit();
			    try {
			        inStream.close();
			        outStream.close();
			    } catch (IOException e) {
			        e.printStackTrace();
			    }
			    return;
			}

			// Each 16-bit sample takes two bytes, so pcmBufferSize shorts need pcmBufferSize * 2
			// bytes, and one full read fills sndBuff exactly.
			byte[] buff = new byte[pcmBufferSize * 2];
			short[] sndBuff = new short[pcmBufferSize];
			byte[] mp3Buff = new byte[mp3BufferSize];
			
			// 编码
			int length = read(inStream, buff);
			while (length > 0) {
				sndBuff = ByteUtils.bytesToShorts(buff, length, sndBuff);
				// The second argument is half the short count, which is the per-channel sample
				// count for two interleaved channels; for example, a pcmBufferSize of 1152 gives
				// 576.
				int encodeBufferInterleaved = Mp3Encoder.encodeBufferInterleaved(sndBuff, sndBuff.length / 2, mp3Buff);
				// A negative result stops encoding, but the flush below still runs and still
				// writes its output.
				if (encodeBufferInterleaved < 0) {
					break;
				} else {
					write(outStream, mp3Buff, encodeBufferInterleaved);
				}
				length = read(inStream, buff);
			}
			
			// flush
			write(outStream, mp3Buff, Mp3Encoder.encodeFlush(mp3Buff));
			Mp3Encoder.unInit();
			
			try {
				inStream.close();
				outStream.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static int read(FileInputStream inStream, byte[] buff) {
		int length = -1;
		if (inStream != null) {
			try {
				length = inStream.read(buff);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return length;
	}

	private static void write(FileOutputStream outStream, byte[] mp3Buff, int length) {
		if (length > 0) {
			try {
				outStream.write(mp3Buff, 0, length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
