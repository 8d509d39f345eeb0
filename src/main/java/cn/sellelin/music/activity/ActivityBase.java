package cn.sellelin.music.activity;

import android.app.Activity;

/**
 * Common base of the screens that are not song lists.
 */
public class ActivityBase extends Activity {
}
