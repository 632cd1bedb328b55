/*
 * Scrambles Message JSON for the wire by XOR-ing its bytes with a password-derived key stream and
 * Base64-encoding the result. Decode runs the same XOR on the decoded bytes, which restores them
 * because XOR is its own inverse.
 */
package com.abc.mice.desktop;

import com.abc.mice.android.util.Base64;

public class MessageSecurity {
	private String password = "password";

	public MessageSecurity(String password) {
		this.password = password;
	}

	// XORs the bytes in place with the password, walking the key index as (i * i + j) % length.
	private byte[] xor(byte[] a) {
		byte b[] = password.getBytes();
		for (int i = 0, j = b.length - 1; i < a.length; i++) {
			a[i] = (byte) (a[i] ^ b[j]);
			// With a 4-byte password the key indexes run 3, 3, 0, 0, 1; the long cast keeps i * i
			// from overflowing int.
			j = (int) (((long) i * i + j) % b.length);
		}
		return a;
	}

	public String encode(Message m) {
		String message = Message.toJsonString(m);
		return Base64.encodeLines(xor(message.getBytes()));
	}

	public Message decode(String message) {
		Message ret = null;
		try {
			if (message != null) {
				message = new String(xor(Base64.decodeLines(message)));
				ret = Message.parseJsonString(message);
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
