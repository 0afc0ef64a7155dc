/*
 * Builds and shows an about box whose message fills the about_msg text with the app name, full
 * version name and engine version. Both buttons call the activity's removeDialog with
 * ABOUT_DIALOG_ID. The contact button sends feedback before it removes the dialog. Link taps only
 * work because the movement method is set after show(), once the message view exists.
 */
package com.fenteria.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.fenteria.ResourceIds;
import com.fenteria.util.AppUtils;

public class AboutDialog {


    /**
     * Both button listeners pass this ID to Activity.removeDialog.
     */
    public static final int ABOUT_DIALOG_ID = 300;
    public static AlertDialog showAboutDialog(final Activity act) {
        SpannableString s = new SpannableString(
                act.getString(ResourceIds.String.about_msg,
                        act.getString(ResourceIds.String.app_name),
                        AppUtils.getFullVersionName(),
                        AppUtils.getEngineVersion()));
        // Linkify.ALL marks web addresses, email addresses, phone numbers and map addresses as
        // link spans.
        Linkify.addLinks(s, Linkify.ALL);
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(s)
                .setCancelable(true)
                .setNegativeButton(act.getString(ResourceIds.String.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        act.removeDialog(ABOUT_DIALOG_ID);
                    }
                })
                .setPositiveButton(act.getString(ResourceIds.String.contact_us), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Formats feedback_on with the short version name and passes the result to
                        // sendFeedback.
                        String s = act.getString(ResourceIds.String.feedback_on, AppUtils.getVersionName(act));
                        AppUtils.sendFeedback(act, s);
                        act.removeDialog(ABOUT_DIALOG_ID);
                    }
                });

        AlertDialog al = builder.create();
        al.show();
        // The message TextView only exists after show(), so this lookup must stay after al.show().
        TextView tv = al.findViewById(android.R.id.message);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return al;
    }
}
