/*
 * Shows the settings screen from R.xml.settings and tells the caller what was touched through a
 * RESULT_OK intent. Font, margin and board-size clicks return a show-chooser flag and close the
 * screen at once. Full-screen, font and double-tap clicks, and sound changes, set a flag or value
 * and leave the screen open.
 */
package com.fenteria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.fenteria.R;

public class SettingsActivity extends PreferenceActivity {
	public static final String KEY_THEME = "key_theme";
	public static final String KEY_FONT = "key_font";
	public static final String KEY_BOOK_MARGIN = "key_book_margin";
	public static final String KEY_BOARD_SIZE_PX = "key_bb_size_px";
	public static final String KEY_DOUBLETAP_BOOK = "key_doubletap_book";
	public static final String KEY_FULLSCREEN_MODE = "key_fullscreen_mode";
	public static final String KEY_BOARD_SOUND = "key_board_sound";

	public static final String EXTRA_FONT_SIZE = "font_size";
	public static final String EXTRA_TOGGLE_FULL_SCREEN = "toggle_full_screen";
	public static final String EXTRA_TOGGLE_FULL_SCREEN_ALT = "toggle_full_screen";
	public static final String EXTRA_SHOW_FONT_CHOOSER = "show_font_chooser";
	public static final String EXTRA_SHOW_MARGIN_CHOOSER = "show_margin_chooser";
	public static final String EXTRA_SHOW_BOARD_SIZE_CHOOSER = "show_book_board_size_chooser";
	public static final String EXTRA_DOUBLE_TAP_CHANGED = "double_tap_changed";
	public static final String EXTRA_FONT_CHANGED = "font_changed";
	public static final String EXTRA_SOUND_CHANGED = "sound_changed";
	public static final String EXTRA_SHOW_BOARD = "show_board";

	private void bindPreferenceClick(String key1, final String key2) {
		bindClickSetExtra(key1, key2, false);
	}
	
	/**
	 * key2 is set to true on click, and with finish the activity closes right away so the caller
	 * can act on the flag. Returning false lets the preference's default click handling go on.
	 */
	private void bindClickSetExtra(String key1, final String key2, final boolean finish) {
		findPreference(key1).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				putBooleanResult(key2, true);
				if (finish)
					finish();
				return false;
			}
		});
	}
	
	private boolean onFullScreenChanged(Preference preference, Object newValue) {
		// The new value is returned as a string under EXTRA_TOGGLE_FULL_SCREEN.
		putStringResult(EXTRA_TOGGLE_FULL_SCREEN, (String) newValue);
		return true;
	}
	
	private boolean bindFullScreenChange(Preference pref) {
		pref.setOnPreferenceChangeListener((p, val) -> onFullScreenChanged(p, val));
		return false;
	}
	
	private void setOkResult(Intent intent) {
		setResult(RESULT_OK,	intent);
	}
	
	private void putStringResult(String key, String val) {
		// Each result builds a fresh Intent, so only the most recent extra reaches the caller. An
		// earlier flag from the same visit is replaced.
		Intent i = new Intent();
		i.putExtra(key, val);
		setOkResult(i);
	}
	
	private void putBooleanResult(String key, boolean val) {
		Intent i = new Intent();
		i.putExtra(key, val);
		setOkResult(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		bindClickSetExtra("key_fs", EXTRA_SHOW_FONT_CHOOSER, true);
		bindClickSetExtra(KEY_BOOK_MARGIN, EXTRA_SHOW_MARGIN_CHOOSER, true);
		bindClickSetExtra(KEY_BOARD_SIZE_PX, EXTRA_SHOW_BOARD_SIZE_CHOOSER, true);

		findPreference(KEY_THEME).setOnPreferenceClickListener((p) -> { return bindFullScreenChange(p); });
		// The full-screen preference reports only a click flag here.
		bindPreferenceClick(KEY_FULLSCREEN_MODE, EXTRA_TOGGLE_FULL_SCREEN);

		findPreference(KEY_BOARD_SOUND)
				.setOnPreferenceChangeListener(
						new Preference.OnPreferenceChangeListener() {
							@Override
							public boolean onPreferenceChange(
									Preference preference, Object newValue) {
								// The new boolean value is returned, and returning true lets the
								// preference store it.
								putBooleanResult(EXTRA_SOUND_CHANGED,
										(Boolean) newValue);
								return true;
							}
						});

		bindPreferenceClick(KEY_FONT, EXTRA_FONT_CHANGED);
		bindPreferenceClick(KEY_DOUBLETAP_BOOK, EXTRA_DOUBLE_TAP_CHANGED);
	}
}
