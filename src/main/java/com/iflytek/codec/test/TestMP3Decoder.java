/*
 * Decodes an MP3 file into raw PCM through the native-backed Mp3Decoder, reading the input in
 * fixed chunks and appending each decoded result to the output file. main only calls decode with
 * fixed file names. decode opens both streams, initializes the decoder, and then repeats read,
 * decode and write until the input is exhausted. It then uninitializes the decoder and closes both
 * streams.
 */
package com.iflytek.codec.test;

import android.util.Log;

import com.iflytek.codec.Mp3Decoder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * MP3解码，可以直接修改main中的文件路径进行解码
 */
public class TestMP3Decoder {

	public static final int BUF_SIZE = 4096;
	/**
	 * 4096 * 5 * 4 = 81920 bytes of room for what one 4096-byte input chunk decodes to; write
	 * clamps any larger result to this length.
	 */
	public static final int OUT_BUF_SIZE = BUF_SIZE * 5 * 4;
	
	public static void main(String[] args) {
		decode("test.mp3", "test.pcm");
	}
	
	public static void decode(String inputPath, String outputPath) {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			inStream = new FileInputStream(inputPath);
			outStream = new FileOutputStream(outputPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Only the input can be open at this point, because the output stream is created
			// second.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			return;
		}
		byte[] input = new byte[BUF_SIZE];
		byte[] output = new byte[OUT_BUF_SIZE];
		int init = Mp3Decoder.init(BUF_SIZE);
		Log.e("fgtian", "init decoder: " + init);
		// If init returns nonzero, decoding and unInit are skipped, but both files are still
		// closed below.
		if (init == 0) {
			long start = System.currentTimeMillis();
			int length = read(inStream, input);
            int maxLength = 0;
			// read returns -1 at end of file, on an IOException or for a null stream, and any of
			// these ends the loop; a short last chunk is decoded with its real length.
			while (length > 0) {
				int decode = Mp3Decoder.decode(input, length, output, false);
				if(decode > maxLength){
					maxLength = decode;
				}
				Log.e("fgtian", "decode decoder: " + decode);
				write(outStream, output, decode);
				length = read(inStream, input);
			}
			long endTime = System.currentTimeMillis();
			Log.e("fgtian", "解码用时：" + (endTime - start));
			Log.e("fgtian", "unInit decoder: " + Mp3Decoder.unInit());
			Log.e("fgtian", "max length = " + maxLength);
		}
		
		try {
			inStream.close();
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void write(FileOutputStream outStream, byte[] output, int decode) {
		if (decode > 0) {
			int length = decode > output.length ? output.length : decode;
			try {
				outStream.write(output, 0, length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static int read(FileInputStream inStream, byte[] input) {
		int length = -1;
		if (inStream != null) {
			try {
				length = inStream.read(input);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return length;
	}
}
