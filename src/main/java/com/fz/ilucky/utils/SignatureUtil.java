package com.fz.ilucky.utils;

import java.security.MessageDigest;

/**
 * Digest of a request's signing string, as lowercase hex.
 */
public class SignatureUtil {

	/**
	 * algorithm is a MessageDigest name such as "SHA-256"; "" when it is unknown.
	 */
	public static String encode(String algorithm, String text) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			return EncryptUtil.toHex(md.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}
}
