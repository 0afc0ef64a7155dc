package com.fenteria.ui.newsletter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fenteria.R;
import com.fenteria.backend.BackendClient;
import com.fenteria.config.RemoteConfigManager;
import com.fenteria.util.PrefsUtils;

/**
 * Decides whether the newsletter prompt may be shown, remembers "don't ask again" and subscribes
 * the signed-in account. The subscription is sent for the account, so the prompt is offered only
 * while logged in.
 */
public class NewsletterPrompter implements NewsletterCallback {
    private static final String DONT_ASK_KEY = "nl_dont_ask";
    private Context context;

    public static boolean shouldShowDialog(Context context) {
        return RemoteConfigManager.getInstance().isShowNewsletterDialog()
                && BackendClient.isLoggedIn()
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DONT_ASK_KEY, false);
    }

    public static void disableDialog(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(DONT_ASK_KEY, true);
        PrefsUtils.apply(editor);
    }

    public void register(Context context) {
        this.context = context.getApplicationContext();
        BackendClient.subscribeNewsletter(this);
    }

    /**
     * A subscribed account is not asked again.
     */
    @Override
    public void onSubscribed() {
        disableDialog(context);
        Toast.makeText(context, R.string.newsletter_thankyou, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError() {
        Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_LONG).show();
    }
}
