/*
 * Performs the Chess Publishing login in the background and acts on the reply on the UI thread.
 * doInBackground sends the lowercased username and the password as query parameters and parses the
 * response as JSON. onPostExecute dismisses the progress dialog and, if the activity is still
 * live, handleResult maps the reply to a status. It then either shows a numbered error toast or,
 * on success with an unexpired date, notifies the callback, stores the credentials with the
 * password passed through CredentialCipher, and opens ChessPubStoreActivity with the returned
 * sections.
 */
package com.fenteria.chesspub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenteria.R;
import com.fenteria.ui.home.LibraryActivity;
import com.fenteria.util.CredentialCipher;
import com.fenteria.util.HttpUtils;
import com.fenteria.util.PrefsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, String, LoginResult> {

    private final static String TAG = "ChessPubLoginTask";

    /**
     * Set only when the callback is a ChessPubLoginActivity or a LibraryActivity; it is the
     * context for the dialog, toasts, preferences and store intent.
     */
    private Activity activity;
    private LoginCallback callback;
    private String apiRoot;
    private ProgressDialog progressDialog;
    
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_WRONG_CREDENTIALS = 1;
    public static final int STATUS_OK = 999;
    
    public static final int STATUS_NO_EXPIRY = 998;
    public static final String ERROR_998 = "Error "+STATUS_NO_EXPIRY;
    
    /**
     * Each numbered code marks one failure path in handleResult: an expired date (995), no JSON
     * reply (996), a JSONException while reading the reply (997), and a null expiry (998).
     */
    public static final String ERROR_997 = "Error 997";
    public static final String ERROR_996 = "Error 996";
    public static final String ERROR_995 = "Error 995";
    
    public LoginTask(LoginCallback iController, String url) {
        
        if (iController instanceof ChessPubLoginActivity) {
            this.activity = (ChessPubLoginActivity) iController;
        } else if (iController instanceof LibraryActivity) {
            this.activity = (LibraryActivity) iController;
        }
        
        apiRoot = url;
        callback = iController;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        this.progressDialog = ProgressDialog.show(this.activity,
                this.activity.getString(R.string.chess_publishing),
                this.activity.getString(R.string.cp_please_wait));
    }

    // handle result on the UI thread
    @Override
    protected void onPostExecute(LoginResult loginResultVO) {
        super.onPostExecute(loginResultVO);

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        // still have an activity? then handle result
        if (this.activity != null) {
            // A finishing activity gets no toast and no new screen, and the callback is not
            // called.
            if (!this.activity.isFinishing()) {
                this.handleResult(loginResultVO);
            }
        }
    }

    private void handleResult(LoginResult loginResultVO) {
        
        String unknownMsg = activity.getString(R.string.error_unknown);
        
        // Null when the request returned nothing or its text was not valid JSON; handleResult then
        // reports Error 996.
        JSONObject result = (JSONObject) loginResultVO.result;
        int loginStatus;
        if (result != null) {
            loginStatus = parseStatus(result);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
            if (loginStatus == STATUS_WRONG_CREDENTIALS) {
                Toast.makeText(activity, R.string.chesspub_login_error, Toast.LENGTH_LONG).show();
                // Null values clear the saved username and password, so a rejected login is not
                // kept.
                saveCredentials(prefs, null, null);
            } else if (loginStatus == STATUS_UNKNOWN) {
                Toast.makeText(activity, R.string.error_unknown, Toast.LENGTH_LONG).show();
            } else if (loginStatus == STATUS_OK) {
                try {
                    String expires = result.getString("expires");
                    if (expires != null) {
                        if (isNotExpired(expires)) {
                            // OK, carry on
                            onLoginSuccess(loginResultVO, result, prefs);
                        } else {
                            // An expiry date that has passed also clears the stored credentials.
                            // The callback is not notified, so the login screen stays open.
                            Toast.makeText(activity, ERROR_995+" - "+unknownMsg, Toast.LENGTH_LONG).show();
                            saveCredentials(prefs, null, null);
                        }
                    } else {
                        Toast.makeText(activity, ERROR_998+" - "+unknownMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, ERROR_997+" - "+unknownMsg, Toast.LENGTH_LONG).show();
                }

            }
        } else {
            Toast.makeText(activity, ERROR_996+" - "+unknownMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The callback hears STATUS_OK before the credentials are saved and the store is opened. The
     * store intent carries the raw "sections" string, which ChessPubStoreActivity parses as its
     * section bitmask.
     */
    private void onLoginSuccess(LoginResult loginResultVO, JSONObject result, SharedPreferences prefs) throws JSONException {

        // notify status
        this.callback.onLoginStatus(LoginTask.STATUS_OK);
        
        // encrypt password and save credentials
        String username = loginResultVO.username;
        if (username != null) {
            String password = loginResultVO.password;
            CredentialCipher cc = new CredentialCipher(username);
            String pp = cc.encrypt(password);
            saveCredentials(prefs, username, pp);
        }
        
        // open Chess Pub Store
        Intent intent = new Intent(this.activity, ChessPubStoreActivity.class);
        intent.putExtra(ChessPubStoreActivity.EXTRA_SUB, result.getString("sections"));
        this.activity.startActivity(intent);
    }
    
    /**
     * An "error" of "1" means wrong credentials, and any other non-empty "error" leaves the status
     * unknown. With no error, the status becomes OK only when getString("sections") succeeds,
     * because it throws when the key is absent.
     */
    private int parseStatus(JSONObject result) {
        int status = STATUS_UNKNOWN;
        String error = result.optString("error");
        if (!TextUtils.isEmpty(error)) {
            if ("1".equals(error)) {
                status = STATUS_WRONG_CREDENTIALS;
            } 
        } else {
            // if we have "sections" in the result, we are OK
            if (result.optString("sections") != null) {
                try {
                    result.getString("sections");
                    status = STATUS_OK;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return status;
    }

    private LoginResult performLogin(String... params) {
        // The username is trimmed and lowercased before it is sent, and this normalized form is
        // the one saved on success.
        String username = params[0].trim().toLowerCase();
        String password = params[1].trim();
        StringBuilder builder = new StringBuilder();
        builder.append("username=");
        builder.append(encodeParam(username));
        builder.append("&password=");
        builder.append(encodeParam(password));
        String urlParameters = builder.toString();
        // The parameters are appended directly to apiRoot, so apiRoot must already end where the
        // query string starts.
        String result = HttpUtils.fetchText(apiRoot+urlParameters);
        JSONObject obj = null;
        if (result != null) {
            try {
                obj = new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return new LoginResult(username, password, obj);
    }

    // URL-encodes a query parameter value
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
    
    /**
     * Keys "st1" and "st2" hold the username and the enciphered password; the write is handed to
     * PrefsUtils.apply.
     */
    private void saveCredentials(SharedPreferences prefs, String username, String passwd) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("st1", username);
        editor.putString("st2", passwd);
        PrefsUtils.apply(editor);
    }
    
    @Override
    protected LoginResult doInBackground(String... params) {
        return performLogin(params);
    }

    /**
     * Parses dd/MM/yyyy in the default time zone, which gives midnight at the start of that day.
     * For example, "31/12/2030" is valid only until 31/12/2030 00:00, so on the expiry day itself
     * the check already fails. Unparseable text returns false.
     */
    boolean isNotExpired(String dateAsString) {
        boolean isNotExpired = false;
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date todayDate = new Date();
        try {
            Date expiresDate = formatter.parse(dateAsString);
            if (todayDate.before(expiresDate)) {
                isNotExpired = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isNotExpired;
    }
    
}
