/*
 * Static network helpers: getInputStream opens a URL stream the caller must close, getBitmap
 * decodes one and always closes it, and isAvailable reports whether any network is connected. The
 * first two block on the network.
 */
package cn.sellelin.music.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Http {
	/**
	 * Opens the url; the caller reads and closes the stream.
	 */
	public static InputStream getInputStream(String url) throws IOException {
		return new URL(url).openStream();
	}

	public static Bitmap getBitmap(String url) throws IOException {
		InputStream is = getInputStream(url);
		try {
			// decodeStream returns null, not an exception, when the bytes are not an image.
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}

	/**
	 * True when the device has a connected network of any kind.
	 */
	public static boolean isAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
