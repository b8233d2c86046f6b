package com.iflytek.common.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class TripleDesUtil {
	public static byte[] encryptTripleDes(String key, String str) {
		byte[] rawResult = null;
		try {
			byte[] keyBytes = key.getBytes("utf-8");
			byte[] plainText = str.getBytes("utf-8");
			DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
			SecretKey sk = keyfactory.generateSecret(keySpec);
			//如果底层有提供者支持指定的转换，则返回一个实现指定转换的Cipher对象。 
			Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, sk);
			rawResult = cipher.doFinal(plainText);
	    } catch (Exception e) {}
		
		return rawResult;
	}
	
	public static byte[] decryptTripleDes(String key, byte[] rawResult) {
		byte[] plainTextBytes = null;
		try {
			byte[] keyBytes = key.getBytes("utf-8");
			DESedeKeySpec keyspec = new DESedeKeySpec(keyBytes);
			
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
			// Return a SecretKey object that implements the desede specification
			SecretKey sk = keyfactory.generateSecret(keyspec);
			// Get a new desede Cipher object
			Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
			// Initialise the Cipher to perform decryption with our SecretKey
			cipher.init(Cipher.DECRYPT_MODE, sk);		
			// Return the decrypted bytes
			plainTextBytes = cipher.doFinal(rawResult);
	    } catch (Exception e) {}
		
		return plainTextBytes;
	
	}
	
	
}
