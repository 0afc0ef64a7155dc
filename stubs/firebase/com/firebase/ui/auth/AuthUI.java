// Stand-in for FirebaseUI Auth, written for this project (not the original code): no sign-in service exists, so the sign-in screen ends cancelled.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the intent of the sign-in screen ({@link SignInActivity}) for the chosen providers.
 */
public class AuthUI {

    /** The action SignInActivity answers to (declared in the app's manifest). */
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";
    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.extra.PROVIDERS";
    static final String EXTRA_DEFAULT_NUMBER = "com.firebase.ui.auth.extra.DEFAULT_NUMBER";

    private static final AuthUI instance = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        private List<IdpConfig> providers = new ArrayList<>();

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers = new ArrayList<>(providers);
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(ACTION_SIGN_IN);
            ArrayList<String> providerIds = new ArrayList<>();
            for (IdpConfig provider : providers) {
                providerIds.add(provider.providerId);
                if (provider.defaultNumber != null) {
                    intent.putExtra(EXTRA_DEFAULT_NUMBER, provider.defaultNumber);
                }
            }
            intent.putStringArrayListExtra(EXTRA_PROVIDERS, providerIds);
            return intent;
        }
    }

    /** One way of signing in. */
    public static class IdpConfig {
        final String providerId;
        final String defaultNumber;

        private IdpConfig(String providerId, String defaultNumber) {
            this.providerId = providerId;
            this.defaultNumber = defaultNumber;
        }

        /** Sign-in by a code sent to a phone number, with the number filled in. */
        public static class PhoneBuilder {
            private String defaultNumber;

            public PhoneBuilder setDefaultNumber(String number) {
                this.defaultNumber = number;
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("phone", defaultNumber);
            }
        }
    }
}
