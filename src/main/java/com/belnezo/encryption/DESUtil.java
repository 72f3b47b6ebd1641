/*
 * Encrypts and decrypts strings with DES under a key held in a static constant, carrying
 * ciphertext as Base64 text. The public string methods convert to and from bytes and hand off to
 * the private byte-array methods, each of which gets a freshly initialised Cipher from
 * getCipherObject in its mode. compareLockid checks a lock ID against a list that it writes into
 * InterlockMain's shared static field, replacing whatever that field held.
 */
package com.belnezo.encryption;

import com.belnezo.encryption.encoder.BASE64Decoder;
import com.belnezo.encryption.encoder.BASE64Encoder;
import com.belnezo.main.InterlockMain;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {
	/**
	 * Passed to both SecretKeyFactory and Cipher.getInstance; naming no mode or padding leaves the
	 * provider's default DES transformation in force.
	 */
	private final static String DES = "DES";
	private static final String mDESKey = "";
	//加密
	public static String encrypt(String data) throws Exception{
		// getBytes here and new String in decrypt both use the platform default charset, so a
		// round trip needs the same default on both sides; null data throws NullPointerException
		// here, while decrypt returns null.
		byte bt[] = encrypt(data.getBytes(), mDESKey.getBytes());
		String strs = new BASE64Encoder().encode(bt);
		return strs;
	}

	//解密
	public static String decrypt(String data) throws IOException,Exception
	{
		if(data==null)
			return null;

		BASE64Decoder decoder = new BASE64Decoder();
		byte[] buf = decoder.decodeBuffer(data);
		byte[] bt = decrypt(buf,mDESKey.getBytes());
		return new String(bt);
	}

	//根据密钥，对数据进行加／解密的核心方法

	private static Cipher getCipherObject(int flag, byte[] key) throws Exception
	{
		// Create a DESKeySpec object
		SecureRandom sr = new SecureRandom();
		// DESKeySpec needs at least eight key bytes from the start of the array and uses only the
		// first eight.
		DESKeySpec dks = new DESKeySpec(key);
		// Create a key factory
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		// Convert DESKeySpec object to a key object
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Create a Cipher object that performs DES encryption/decryption
		Cipher cipher = Cipher.getInstance(DES);
		// initilize the cipher
		cipher.init(flag, securekey, sr);
		// A new Cipher is built on every call, so no cipher state carries over between calls.
		return cipher;
	}

	//加密
	private static byte[] encrypt(byte[] data, byte[] key) throws Exception
	{
		Cipher cipher = getCipherObject(Cipher.ENCRYPT_MODE,key);
		return cipher.doFinal(data);
	}

	//解密
	private static byte[] decrypt(byte[] data, byte[] key) throws Exception
	{
		Cipher cipher = getCipherObject(Cipher.DECRYPT_MODE,key);
		return cipher.doFinal(data);
	}



	public static void main(String[] args) throws Exception {
		String data = "";
		String encryptStr = encrypt(data);
		System.err.println(encrypt(data));
		System.err.println(decrypt(encryptStr));

		compareLockid("");
	}



	/**
	 * Accepts lockid if the list holds it exactly, or if it contains the leading part of an entry
	 * cut one character before a marker; otherwise it throws NullPointerException, which callers
	 * must treat as rejection.
	 */
	public static void compareLockid(String lockid){
		boolean isThrowException = false;
		//测试密钥：设备绑定的密钥串
		InterlockMain.mInterLockKeyArray = new ArrayList<String>();
		InterlockMain.mInterLockKeyArray.add("");
		InterlockMain.mInterLockKeyArray.add("");
		InterlockMain.mInterLockKeyArray.add("");
		if(InterlockMain.mInterLockKeyArray.contains(lockid)){
			System.err.println("");
			return;
		}
		for(String nlockid : InterlockMain.mInterLockKeyArray){
			if(nlockid.indexOf("")>0){
				int count =nlockid.indexOf("")-1;
				String surLockid =nlockid.substring(0, count);
				if(lockid.contains(surLockid)){
					System.err.println("");
					return;
				}
			}
		}
		
		if(!isThrowException){
			throw new NullPointerException("");
		}
	}
}
