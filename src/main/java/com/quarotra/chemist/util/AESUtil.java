package com.quarotra.chemist.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the names stored in the local database (table_first, table_third, table_sixth).
 * Each character is encrypted on its own with AES under a fixed key and written as one Base64
 * block of 24 characters, so the same name always gives the same text, and a name's text holds
 * the text of every part of it: the queries' "LIKE '%...%'" on an encrypted keyword then find the
 * names that contain that keyword. Plain JDK, so the generator of the bundled database uses it too.
 */
public class AESUtil {

	private static final byte[] KEY = "quarotra.chemist".getBytes(StandardCharsets.UTF_8);
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	// One character (at most 4 bytes of UTF-8) fills one 16-byte block, 24 characters in Base64.
	private static final int BLOCK_LENGTH = 24;

	/**
	 * Null gives null, "" gives "", and null also when the cipher fails.
	 */
	public static String executeEncrypt(String content) {
		if (content == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < content.length(); i = content.offsetByCodePoints(i, 1)) {
				String one = new String(Character.toChars(content.codePointAt(i)));
				sb.append(Base64.getEncoder().encodeToString(cipher.doFinal(one.getBytes(StandardCharsets.UTF_8))));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null gives null; text that executeEncrypt did not make gives null.
	 */
	public static String executeDecrypt(String content) {
		if (content == null || content.length() % BLOCK_LENGTH != 0) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < content.length(); i += BLOCK_LENGTH) {
				byte[] block = Base64.getDecoder().decode(content.substring(i, i + BLOCK_LENGTH));
				sb.append(new String(cipher.doFinal(block), StandardCharsets.UTF_8));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
