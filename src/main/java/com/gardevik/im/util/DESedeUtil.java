/*
 * Turns text into Triple DES ciphertext carried as Base64 text and back; each call builds its
 * cipher from a 24-byte key that buildKey derives from a text key. A null key selects the built-in
 * key. localKey supplies a random per-install key kept in private preferences, which callers pass
 * as the key argument. encryptToken chains encryptMode with URL encoding so the result can sit in
 * an address parameter.
 */
package com.gardevik.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding）加解密，密文以 Base64 文本表示。
 * key 为 null 时使用本程序内置的密钥（放入地址参数、由身份认证服务解密的令牌）；
 * 保存在本机的密码用 localKey 的本机密钥。
 */
public class DESedeUtil {

	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** 内置密钥，与身份认证服务共用 */
	private static final String DEFAULT_KEY = "gardevik.im.local.desede";

	/** 把文本密钥截取或补齐为24字节的3DES密钥 */
	private static SecretKeySpec buildKey(String key) {
		// A key shorter than 24 UTF-8 bytes is padded with zero bytes and a longer one is cut:
		// "abc" gives 3 bytes followed by 21 zeros.
		byte[] src = (key == null ? DEFAULT_KEY : key).getBytes(UTF8);
		byte[] keyBytes = Arrays.copyOf(src, 24);
		return new SecretKeySpec(keyBytes, ALGORITHM);
	}

	/**
	 * @功能 本机保存数据所用的密钥：首次使用时随机生成，只存于本程序的私有存储，不在程序之中
	 */
	public static synchronized String localKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("desede_key", Context.MODE_PRIVATE);
		String key = prefs.getString("local_key", null);
		// Only the first call on an install generates a key, and synchronized keeps two threads
		// from each storing a different one.
		if (key == null) {
			// 18 random bytes encode to exactly 24 Base64 characters with no padding, so buildKey
			// uses every byte and adds no zero fill.
			byte[] random = new byte[18];
			new SecureRandom().nextBytes(random);
			key = java.util.Base64.getEncoder().encodeToString(random);
			// commit writes synchronously, so the key is stored before anything is encrypted with
			// it.
			prefs.edit().putString("local_key", key).commit();
		}
		return key;
	}

	/**
	 * @功能 加密，返回 Base64 文本；失败时返回 null
	 */
	public static String encryptMode(String key, String src) {
		if (src == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, buildKey(key));
			// An empty string still encrypts to one padded 8-byte block, which is 12 Base64
			// characters.
			return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(src.getBytes(UTF8)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @功能 解密 encryptMode 得到的 Base64 文本；失败时返回 null
	 */
	public static String decryptMode(String key, String src) {
		// Unlike encryptMode, empty input also returns null here rather than decrypting to an
		// empty string.
		if (src == null || src.length() == 0) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, buildKey(key));
			// A wrong key usually fails the padding check and ends in the catch as null, but it
			// may instead yield garbled text.
			return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(src.trim())), UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @功能 对文本连续做 times 次 Base64 编码（用于由会话号、设备号等生成密钥）
	 */
	public static String toBase64(String src, int times) {
		if (src == null) {
			src = "";
		}
		byte[] bytes = src.getBytes(UTF8);
		// Each pass grows the text by about a third, since 3 bytes become 4; a times of zero or
		// below returns the input unchanged.
		for (int i = 0; i < times; i++) {
			bytes = java.util.Base64.getEncoder().encode(bytes);
		}
		return new String(bytes, UTF8);
	}

	/**
	 * @功能 以内置密钥加密令牌，并做URL编码以便放入地址参数
	 */
	public static String encryptToken(String token) {
		String encrypted = encryptMode(null, token);
		if (encrypted == null) {
			return "";
		}
		try {
			// URL encoding escapes the '+', '/' and '=' characters that Base64 output may contain.
			return URLEncoder.encode(encrypted, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return encrypted;
		}
	}
}
