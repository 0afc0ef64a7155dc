// Stand-in for Firebase Authentication, written for this project (not the original code): no sign-in service exists, so no user is ever signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * A signed-in user. The stand-in signs no one in, so none is ever made.
 */
public abstract class FirebaseUser {

    /** The user's phone number, or null when the account has none. */
    public abstract String getPhoneNumber();

    /** The user's ID token; forceRefresh asks for a new one instead of a cached one. */
    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
