/*
 * Shows a message dialog whose title, message, button labels, dialog id and optional string data
 * are stored in the fragment's argument bundle by static factories and read back in
 * onCreateDialog. Each button reports the dialog id to the host callback: negative to
 * onActionStart, positive to onPermissionsResult along with the data, and neutral to onActionEnd.
 * A button label of -1 leaves that button out.
 */
package com.fenteria.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {
    private static final String TAG = "e0";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MSG = "msg";
    public static final String KEY_POS_MSG = "posMsg";
    public static final String KEY_NEG_MSG = "negMsg";
    public static final String KEY_NEUTRAL_MSG = "neutralMsg";
    public static final String KEY_DATA = "data";
    private static final String KEY_TITLE_STR = "titlestr";
    private static final String KEY_DIALOG_ID = "dlgid";
    /**
     * Set only by the factories and not stored in the arguments, so the click handlers check it
     * for null.
     */
    ActionCallback host;
    private String[] data;
    /**
     * Read from the arguments in onCreateDialog and used later by the click handlers.
     */
    private int dialogId;

    @Deprecated
    public static MessageDialogFragment newDialogWithTitleResAndData(ActionCallback host, int title, String msg, int pos, int neg, int id, String[] data) {
        return buildWithTitleRes(host, title, msg, pos, neg, id, data);
    }

    /**
     * Passes -1 for the neutral label, so no neutral button is shown.
     */
    public static MessageDialogFragment newDialog(ActionCallback host, String title, String msg, int pos, int neg, int id) {
        return buildDialog(host, title, msg, pos, neg, -1, id, null);
    }

    public static MessageDialogFragment newDialogWithNeutral(ActionCallback host, String title, String msg, int pos, int neg, int neutral, int id) {
        return buildDialog(host, title, msg, pos, neg, neutral, id, null);
    }


    public static MessageDialogFragment newDialogWithData(ActionCallback host, String title, String msg, int pos, int neg, int id, String[] data) {
        return buildDialog(host, title, msg, pos, neg, -1, id, data);
    }


    /**
     * Stores the title as a resource id and no string title or neutral label, so onCreateDialog
     * falls back to the resource title and the neutral default of -1.
     */
    private static MessageDialogFragment buildWithTitleRes(ActionCallback host, int title, String msg, int pos, int neg, int id, String[] data) {
        MessageDialogFragment frag = new MessageDialogFragment();
        frag.host = host;
        Bundle b = new Bundle();
        b.putInt(KEY_TITLE, title);
        b.putString(KEY_MSG, msg);
        b.putInt(KEY_POS_MSG, pos);
        b.putInt(KEY_NEG_MSG, neg);
        b.putInt(KEY_DIALOG_ID, id);
        if (data != null)
            b.putStringArray(KEY_DATA, data);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Stores no title resource id, so the title comes only from the string; a null or empty string
     * gives no title.
     */
    private static MessageDialogFragment buildDialog(ActionCallback host, String title, String msg, int pos, int neg, int neutral, int id, String[] data) {
        MessageDialogFragment frag = new MessageDialogFragment();
        frag.host = host;
        Bundle b = new Bundle();
        b.putString(KEY_TITLE_STR, title);
        b.putString(KEY_MSG, msg);
        b.putInt(KEY_POS_MSG, pos);
        b.putInt(KEY_NEG_MSG, neg);
        b.putInt(KEY_NEUTRAL_MSG, neutral);
        b.putInt(KEY_DIALOG_ID, id);
        if (data != null)
            b.putStringArray(KEY_DATA, data);
        frag.setArguments(b);
        return frag;
    }

    @Deprecated
    public static MessageDialogFragment newDialogWithTitleRes(ActionCallback host, int title, String msg, int pos, int neg, int id) {
        return buildWithTitleRes(host, title, msg, pos, neg, id, null);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        // A missing resource id means no title / neutral button
        int title = b.getInt(KEY_TITLE, -1);
        String titleStr = b.getString(KEY_TITLE_STR);
        String msg = b.getString(KEY_MSG);
        // Read with no default, so an absent label would be 0, but both builders always store
        // these two.
        int pos = b.getInt(KEY_POS_MSG);
        int neg = b.getInt(KEY_NEG_MSG);
        int neutral = b.getInt(KEY_NEUTRAL_MSG, -1);
        dialogId = b.getInt(KEY_DIALOG_ID);
        data = b.getStringArray(KEY_DATA);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A non-empty string title takes precedence over a title resource id.
        if (!TextUtils.isEmpty(titleStr))
            builder.setTitle(titleStr);
        else if (title != -1)
            builder.setTitle(title);
        // Dismissing by cancel reaches no host method, since no cancel listener is set.
        builder.setMessage(msg)
                .setCancelable(true);
        if (neg != -1)
            builder.setNegativeButton(neg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int choice) {
                    if (host != null)
                        host.onActionStart(dialogId);
                }
            });
        if (pos != -1)
            builder.setPositiveButton(pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int choice) {
                    if (host != null)
                        host.onPermissionsResult(dialogId, data);
                }
            });
        if (neutral != -1)
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int choice) {
                    if (host != null)
                        host.onActionEnd(dialogId);
                }
            });
        return builder.create();
    }


}
