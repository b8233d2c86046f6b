/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes of a
 * 16-character key, and returns the UTF-8 bytes of the string that Base64Util.encode makes from
 * the ciphertext. It returns null when either argument is null or the key is not 16 characters
 * long.
 */
package com.iflytek.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesEncryptor {

	//注意：AES的key长度必须为16个字符（128位）。
	//如果不指定编码。会使用默认编码，然后解密会乱码。
	//采用UTF-8编码，算法AES/ECB/PKCS5Padding，结果经Base64编码
	public static byte[] encryptAes(String strr, String keyt) throws Exception
	{
		// The check counts characters, not bytes, so only a key of single-byte UTF-8 characters
		// yields the 16 raw bytes that make a 128-bit key.
		if(strr!=null && keyt!=null 
				&& keyt.length() == 16) {
			byte[] raw = keyt.getBytes("utf-8");  // 转换成字节数组，指定编码，防止乱码。
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");  // 根据字节数组生成AES密钥
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");  // 根据指定算法AES自成密码器

			byte[] encrypted = strr.getBytes("utf-8");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);  // 初始化此密码器，使其具有加密模式，并使用指定的密钥初始化。
			byte[] original = cipher.doFinal(encrypted);  // 加密。
			String originalString = Base64Util.encode(original); // 将字节数组转换为字符串
					
			// Callers receive the encoded text as bytes rather than the raw ciphertext.
			return originalString.getBytes("utf-8");
		} else {
			return null;
		}	
	}

}
