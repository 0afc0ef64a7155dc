/*
 * Cancel handler for the logout confirmation; it does nothing, so AlertDialog's own button
 * handling closes only the confirmation.
 */
package com.fenteria.backend.ui;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final AccountDialogFragment dialogFragment;

    NoOpClickListener(final AccountDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
