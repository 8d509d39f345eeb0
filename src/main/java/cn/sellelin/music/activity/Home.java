/*
 * Launcher wiring: onCreate inflates the home layout, then open binds each of the four buttons to
 * start its screen, so the layout must define every id passed to open.
 */
package cn.sellelin.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.melrero.music.activity.R;

/**
 * Launcher screen: each of its four buttons opens one part of the app.
 */
public class Home extends ActivityBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		open(R.id.ImageButtonTop, Top.class);
		open(R.id.ImageButtonSearch, Search.class);
		open(R.id.ImageButtonArtist, Artist.class);
		open(R.id.ImageButtonDownload, Download.class);
	}

	/**
	 * screen is final so the anonymous listener can capture it; an id missing from the layout
	 * makes findViewById return null and this call throw.
	 */
	private void open(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Home.this, screen));
			}
		});
	}
}
