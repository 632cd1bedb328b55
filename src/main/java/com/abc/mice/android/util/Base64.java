package com.abc.mice.android.util;

import biz.source_code.base64Coder.Base64Coder;

/**
 * Base64 in lines, as MessageSecurity frames it; the served Base64Coder does the work.
 */
public class Base64 {

	/**
	 * Output comes in lines, and Client ends a frame at an empty one.
	 */
	public static String encodeLines(byte[] in) {
		return Base64Coder.encodeLines(in);
	}

	/**
	 * Reads the multi-line form encodeLines writes.
	 */
	public static byte[] decodeLines(String s) {
		return Base64Coder.decodeLines(s);
	}
}
