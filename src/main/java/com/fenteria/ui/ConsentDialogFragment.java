/*
 * Shows a consent dialog with terms-of-service and privacy-policy links, an agree button and a
 * cancel button. The host activity becomes the listener in either onAttach overload, but only if
 * it implements ConsentListener. Pressing agree calls onAccept on that listener. Pressing cancel
 * only cancels the dialog. Callers open it through showConsent, which adds it to the support
 * fragment manager under the tag "dlg_consent".
 */
package com.fenteria.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.fenteria.ResourceIds;

public class ConsentDialogFragment extends DialogFragment {

    /**
     * Stays null when the host does not implement ConsentListener; agreeing then only closes the
     * dialog.
     */
    public ConsentListener listener;

    public interface ConsentListener {
         void onAccept();
    }

    public static void showConsent(AppCompatActivity act) {
        // The "dlg_consent" tag lets the fragment manager find this dialog again later.
        new ConsentDialogFragment().show(act.getSupportFragmentManager(), "dlg_consent");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ConsentListener) {
            listener = (ConsentListener) context;
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context ctx = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // A null root is passed because the builder supplies the dialog's own container for this
        // view.
        View v = LayoutInflater.from(ctx).inflate(ResourceIds.Layout.layout_consent, null);
        TextView tvTos = v.findViewById(ResourceIds.Id.tvTos);
        TextView tvPp = v.findViewById(ResourceIds.Id.tvPP);
        // Without LinkMovementMethod, the links in these two TextViews would show but not respond
        // to taps.
        tvTos.setMovementMethod(LinkMovementMethod.getInstance());
        tvPp.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(v).setTitle(ResourceIds.String.before_proceed).
                setPositiveButton(ResourceIds.String.i_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onAccept();
                        }
                    }
                }).setNegativeButton(ResourceIds.String.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling closes the dialog without calling onAccept.
                        dialog.cancel();
                    }
                });

        return builder.create();
    }


    @Override
    public void onAttach(@NonNull Activity act) {
        super.onAttach(act);
        if (act instanceof ConsentListener) {
            listener = (ConsentListener) act;
        }
    }
}
