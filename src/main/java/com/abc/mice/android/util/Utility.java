package com.abc.mice.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utility {

	/**
	 * Null stays null; the copy is shallow, which ints and immutable Strings need no more than.
	 */
	public static int[] cloneArrayInt(int[] array) {
		return array == null ? null : array.clone();
	}

	public static String[] cloneArrayString(String[] array) {
		return array == null ? null : array.clone();
	}

	/**
	 * Server fields are text; one that is not a number reads as 0.
	 */
	public static int parseInt(String s) {
		try {
			// Spaces around the number are dropped; null, empty or out-of-range text lands in the
			// catch and gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long parseLong(String s) {
		try {
			// Same rules as parseInt, over the long range.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * HTTP GET; returns the body.
	 */
	public static String sendGet(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		// A status of 400 or more makes getInputStream throw IOException to the caller; disconnect
		// still runs.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			// Decoded as UTF-8 whatever charset the server names.
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Left-pads text with one filler for each character it is short of width, so that columns
	 * of a proportional font end on the right ("  " is about one digit wide).
	 */
	public static String pad(String text, int width, String filler) {
		StringBuilder ret = new StringBuilder();
		// Text as long as width or longer gets no filler and is never cut; pad("100", 12, "  ")
		// puts 9 fillers, 18 spaces, before it.
		for (int i = text.length(); i < width; i++) {
			ret.append(filler);
		}
		return ret.append(text).toString();
	}

	/**
	 * A copy of the bitmap with each colour channel scaled by contrast and moved by brightness.
	 */
	public static Bitmap changeBitmapContrastBrightness(Bitmap bitmap, float contrast, float brightness) {
		// Each channel becomes channel * contrast + brightness, clamped to 0..255, and alpha
		// passes unchanged; contrast 0.5 with brightness 0 turns 200 into 100.
		ColorMatrix colorMatrix = new ColorMatrix(new float[] {
				contrast, 0, 0, 0, brightness,
				0, contrast, 0, 0, brightness,
				0, 0, contrast, 0, brightness,
				0, 0, 0, 1, 0 });
		// Same size and config as the source, which is left as it was.
		Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		new Canvas(ret).drawBitmap(bitmap, 0, 0, paint);
		return ret;
	}
}
