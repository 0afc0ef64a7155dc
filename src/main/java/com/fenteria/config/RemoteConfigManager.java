/*
 * Wraps Firebase Remote Config in a lazily created singleton that registers local defaults for
 * five flag and count keys and exposes typed getters for them. The private constructor runs
 * initialize when the holder class loads. That call sets a one-hour fetch interval, installs the
 * defaults and starts fetchAndActivate without waiting for any of these tasks. Getters read
 * whatever values are active when they are called, so early calls may see defaults rather than
 * fetched values.
 */
package com.fenteria.config;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigManager {
	public static final String bookReadCountKey = "book_read_count";
	private static final String showRecentsKey = "show_recents";
	private static final String recentBooksCountKey = "recent_books_count";
	private static final String showDoubleTapTipKey = "show_double_tap_tip";
	private static final String showNewsletterDialogKey = "show_newsletter_dialog";
	private static final boolean showRecentsDefault = true;
	private static final boolean showDoubleTapTipDefault = true;
	private static final boolean showNewsletterDialogDefault = true;
	private static final int defaultBookReadCount = 5;
	private static final int defaultRecentBooksCount = 5;
	private static final String tag = RemoteConfigManager.class.getSimpleName();
	private FirebaseRemoteConfig remoteConfig;

	/**
	 * Holder idiom: the instance is built only when getInstance first touches this class, and
	 * class initialization runs once even with concurrent callers.
	 */
	private static class InstanceHolder {
		private static RemoteConfigManager instance = new RemoteConfigManager();
	}

	public static RemoteConfigManager getInstance() {
		return InstanceHolder.instance;
	}

	public int getBookReadCount() {
		// Remote Config returns numbers as long, and the cast keeps only the low 32 bits of the
		// value.
		return (int) remoteConfig.getLong(bookReadCountKey);
	}

	public int getRecentBooksCount() {
		return (int) remoteConfig.getLong(recentBooksCountKey);
	}

	public void initialize() {
		remoteConfig = FirebaseRemoteConfig.getInstance();

		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(3600).build();
		remoteConfig.setConfigSettingsAsync(configSettings);

		final Map<String, Object> defaultsMap = new HashMap<String, Object>();

		defaultsMap.put(bookReadCountKey, defaultBookReadCount);
		defaultsMap.put(showRecentsKey, showRecentsDefault);
		defaultsMap.put(recentBooksCountKey, defaultRecentBooksCount);
		defaultsMap.put(showDoubleTapTipKey, showDoubleTapTipDefault);
		defaultsMap.put(showNewsletterDialogKey, showNewsletterDialogDefault);

		// The defaults map must hold every key read by the getters, so that a value exists before
		// any fetch completes.
		remoteConfig.setDefaultsAsync(defaultsMap);
		remoteConfig.fetchAndActivate().addOnSuccessListener(new OnSuccessListener<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {

			}
		});
	}

	public boolean isShowDoubleTapTip() {
		return remoteConfig.getBoolean(showDoubleTapTipKey);
	}

	public boolean isShowNewsletterDialog() {
		return remoteConfig.getBoolean(showNewsletterDialogKey);
	}

	public boolean isShowRecents() {
		return remoteConfig.getBoolean(showRecentsKey);
	}

	private RemoteConfigManager() {
		initialize();
	}
}
