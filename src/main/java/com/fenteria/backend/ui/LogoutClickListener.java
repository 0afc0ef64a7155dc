/*
 * Handles the Yes button of the logout confirmation. It tells the account fragment's listener to
 * log out, then closes the confirmation and the account dialog it came from.
 */
package com.fenteria.backend.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final AccountDialogFragment dialogFragment;
    final AlertDialog alertDialog;

    LogoutClickListener(final AccountDialogFragment dialogFragment, final AlertDialog dialog) {
        this.dialogFragment = dialogFragment;
        this.alertDialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialogFragment.listener.onLogout();
        dialog.dismiss();
        alertDialog.dismiss();
    }

}
