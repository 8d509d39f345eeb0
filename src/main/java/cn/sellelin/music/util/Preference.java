/*
 * Reads the app's settings from the default shared preferences through one lazily created shared
 * instance; each getter returns the stored value, or its fallback when the key was never saved.
 */
package cn.sellelin.music.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preference {
	SharedPreferences sp;
	public static Preference preference;
	
	public static Preference instance(Context context) {
		// Only the first caller's context builds the preferences handle; later calls get the same
		// instance whatever context they pass.
		if (preference == null) {
			preference = new Preference(context);
			return preference;
		} else {
			return preference;
		}
	}
	
	private Preference(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public String getDownloadPath() {
		return sp.getString("download_path", "/music/");
	}
	
	public boolean getUseWifi() {
		return sp.getBoolean("use_wifi", true);
	}
	
	public boolean getUse2G3G() {
		return sp.getBoolean("use_2g_3g", false);
	}
	
	public boolean getAutoContinueDownloading() {
		return sp.getBoolean("auto_continue_downloading", true);
	}
}
