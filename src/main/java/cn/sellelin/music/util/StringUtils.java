/*
 * Stateless string helpers: reading a stream as UTF-8 text, clipping with a suffix, and formatting
 * seconds as minutes and seconds.
 */
package cn.sellelin.music.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {
	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	public static String inputStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			// read returns -1 at end of stream, which ends the loop.
			while ((n = is.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		// Decoding once at the end keeps multi-byte characters that span two buffers intact.
		return out.toString("UTF-8");
	}

	/**
	 * Keeps the first length characters and appends suffix when s is longer, e.g. ("abcdefg", 5,
	 * "...") gives "abcde...".
	 */
	public static String subString(String s, int length, String suffix) {
		if (s == null || s.length() <= length) {
			return s;
		}
		return s.substring(0, length) + suffix;
	}

	/**
	 * Seconds as mm:ss, e.g. 83 gives "01:23".
	 */
	public static String secondsToString(int seconds) {
		// Minutes are not capped: 3600 gives "60:00".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
