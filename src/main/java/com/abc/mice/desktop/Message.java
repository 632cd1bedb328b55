package com.abc.mice.desktop;

import com.google.gson.Gson;

/**
 * Gson leaves null fields out by default, so only the fields that are set go on the wire.
 */
public class Message {
	static private Gson gson = new Gson();
	// Field names are the JSON keys of the wire protocol:
	// r = request code, c = command, u = username, k = session key,
	// p1..p9 = parameters, a = client info, ip = IP address,
	// s = status code, ap1..ap9 = array parameters.
	public Integer r;
	public String c, u, k, p1, p2, p3, p4,
			p5, p6, p7, p8, p9, a, ip;
	public Integer s;
	public String[] ap1, ap2, ap3, ap4,
			ap5, ap6, ap7, ap8, ap9;

	@Override
	public String toString() {
		return gson.toJson(this);
	}

	public static String toJsonString(Message m) {
		// null gives the literal "NULL", not JSON null.
		return m == null ? "NULL" : gson.toJson(m);
	}

	public static Message parseJsonString(String s) {
		Message m = null;
		try {
			// Malformed JSON yields null instead of throwing.
			m = gson.fromJson(s, Message.class);
		} catch (Exception e) {
		}
		return m;
	}
}
