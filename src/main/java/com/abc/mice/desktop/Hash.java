/*
 * Hashes bytes or strings with MD5 or repeated SHA-256 and returns lowercase hex, or null if the
 * digest throws.
 */
package com.abc.mice.desktop;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Hash {

	public static String md5(byte[] s) {
		String ret = null;
		try {

			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte messageDigest[] = digest.digest(s);

			// Create Hex String
			BigInteger number = new BigInteger(1, messageDigest);
			String hashtext = number.toString(16);
			// Zero pad to the full 32 chars.
			while (hashtext.length() < 32) {
				hashtext = "0" + hashtext;
			}
			ret = hashtext;
		} catch (Exception e) {
		}
		return ret;
	}

	public static String md5(String s) {
		// String.getBytes uses the platform default charset.
		return md5(s.getBytes());
	}

	public static String sha256(byte[] h, int n) {
		String ret = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte a[] = h;
			// Each round hashes the previous digest, so n = 8 applies SHA-256 eight times. With n
			// = 0 the input bytes themselves come back as hex, padded to at least 64 characters.
			for (int i = 0; i < n; i++) {
				a = digest.digest(a);
			}
			BigInteger number = new BigInteger(1, a);
			String hashtext = number.toString(16);
			while (hashtext.length() < 64)
				hashtext = "0" + hashtext;
			ret = hashtext;
		} catch (Exception e) {
		}
		return ret;
	}

	public static String sha256(String s, int n) {
		return sha256(s.getBytes(), n);
	}
}
