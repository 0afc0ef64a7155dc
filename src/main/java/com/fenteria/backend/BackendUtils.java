package com.fenteria.backend;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Patterns;
import android.widget.EditText;

import com.fenteria.backend.domain.LoginResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Helpers of the backend client: its HTTP client, the saved login (the app file "account.db",
 * the LoginResponse as JSON), the network check and the sign-up form rules.
 */
public class BackendUtils {
    static final String ACCOUNT_FILE = "account.db";

    public static OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static void saveAccount(Context context, LoginResponse response) {
        try (Writer out = new OutputStreamWriter(context.openFileOutput(ACCOUNT_FILE, Context.MODE_PRIVATE),
                StandardCharsets.UTF_8)) {
            new Gson().toJson(response, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is saved or the file cannot be read.
     */
    public static LoginResponse loadAccount(Context context) {
        try (Reader in = new InputStreamReader(context.openFileInput(ACCOUNT_FILE), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, LoginResponse.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static void deleteAccount(Context context) {
        context.deleteFile(ACCOUNT_FILE);
    }

    /**
     * Consecutive sublists of at most size elements, in order; the last may be shorter.
     */
    public static List<List<String>> partition(List<String> list, int size) {
        List<List<String>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }

    public static boolean isConnectedViaWifiOrMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm != null ? cm.getNetworkCapabilities(cm.getActiveNetwork()) : null;
        return caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Strength of a password: 0 below 6 characters; otherwise one point per kind of character
     * (lower case, upper case, digit, other) beyond the first, plus one from 10 characters on.
     * The forms accept 1 and up, so "abcdefg" is refused and "abcdefg1" accepted.
     */
    public static float getPasswordScore(String password) {
        if (password == null || password.length() < 6) {
            return 0f;
        }
        int lower = 0, upper = 0, digit = 0, other = 0;
        for (char c : password.toCharArray()) {
            if (Character.isLowerCase(c)) lower = 1;
            else if (Character.isUpperCase(c)) upper = 1;
            else if (Character.isDigit(c)) digit = 1;
            else other = 1;
        }
        return lower + upper + digit + other - 1 + (password.length() >= 10 ? 1 : 0);
    }

    public static boolean passwordsMatch(EditText password, EditText repeat) {
        return password.getText().toString().equals(repeat.getText().toString());
    }

    /**
     * The signed-in user's id for analytics: the saved account's Firebase uid, else its e-mail;
     * null when no account is saved.
     */
    public static String getUserId(Context context) {
        LoginResponse saved = loadAccount(context);
        if (saved == null || saved.getAccount() == null) {
            return null;
        }
        String uid = saved.getAccount().getFirebaseUID();
        return uid != null && !uid.isEmpty() ? uid : saved.getAccount().getEmail();
    }
}
