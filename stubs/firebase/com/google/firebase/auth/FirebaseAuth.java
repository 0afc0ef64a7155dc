// Stand-in for Firebase Authentication, written for this project (not the original code): no sign-in service exists, so no user is ever signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The signed-in user, or null: always null here. */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
