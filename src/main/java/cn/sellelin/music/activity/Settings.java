/*
 * Shows the preference screen from the setting XML resource, whose stored values DownloadService
 * reads through Preference.
 */
package cn.sellelin.music.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import cn.melrero.music.activity.R;

/**
 * Edits the download settings that util.Preference reads.
 */
public class Settings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
	}
}
