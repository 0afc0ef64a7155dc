// Stand-in for FirebaseUI Auth, written for this project (not the original code): no sign-in service exists, so the sign-in screen ends cancelled.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;

/**
 * The sign-in screen. There is no service to verify a phone number with, so it ends at once
 * with RESULT_CANCELED, as when the user backs out.
 */
public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
