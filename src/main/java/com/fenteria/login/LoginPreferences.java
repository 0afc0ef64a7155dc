package com.fenteria.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenteria.util.PrefsUtils;

/**
 * Login shared preferences utils class
 */
public class LoginPreferences {

	private static final String TAG = "c";
	/**
	 * All values live in the default SharedPreferences. Renaming these keys would lose state that
	 * is already stored on devices.
	 */
	private static final String KEY_TOKEN       = "ftk";
	private static final String KEY_USER_CONSENT= "user_consent";
	private static final String KEY_LOGGED_IN_SKIP= "logged_in_skip";
	private static final String KEY_LOGGED_IN = "logged_in";


	/**
	 * Removes the "st1" and "st2" keys
	 */
	public static void clearLegacyKeys(Context context){
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("st1").remove("st2").apply();
	}

	/**
	 * Removes the older login keys and then the "st1"/"st2" keys. These are two separate
	 * asynchronous writes.
	 */
	public static void clearLegacyLoginData(Context context){
		String[] oldKeys = new String[]{"la_rv_mo_tm","la_ubc_mo_tm"};

		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for(String key : oldKeys){
			edit.remove(key);
		}
		edit.apply();
		LoginPreferences.clearLegacyKeys(context);
	}

	public static String getToken(Context context){
		// A null context returns null, which isTokenChanged treats as a change.
		if(context==null)return null;
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_TOKEN,null);
	}

	public static boolean isLoggedInSkipped(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_LOGGED_IN_SKIP,false);
	}

	/**
	 * Tells if there is a new user Token
	 * @param context Context
	 * @param newToken New token to test
	 * @return True if token has changed, false otherwise
	 */
	public static boolean isTokenChanged(Context context, String newToken){
		String oldToken = getToken(context);
		// A missing stored token always counts as a change, even when newToken is also null.
		return oldToken==null || !oldToken.equals(newToken);
	}

	/**
	 * Returns if the user have given consent
	 */
	public static boolean isUserConsentGiven(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_USER_CONSENT, false);
	}

	/**
	 * Returns if the client is logged in.
	 * @param context Context object
	 * @return Boolean state of client login
	 */
	public static boolean isLoggedIn(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_LOGGED_IN,false);
	}

	public static void saveToken(Context context, String token){
		// A null context makes this a no-op. A null token removes the key, as
		// SharedPreferences.Editor does for null strings.
		if(context==null)return;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_TOKEN,token).apply();
	}

	public static void saveUserConsent(Context context){
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putBoolean(KEY_USER_CONSENT, true);
		// The consent and skip flags are only ever set to true; nothing in this class clears them.
		PrefsUtils.apply(edit);
	}

	public static void setLoggedIn(Context context, boolean loggedIn){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_LOGGED_IN,loggedIn).apply();
	}

	public static void setLoggedInSkipped(Context context){
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putBoolean(KEY_LOGGED_IN_SKIP, true);
		PrefsUtils.apply(edit);
	}

}
