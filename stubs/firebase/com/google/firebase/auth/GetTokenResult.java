// Stand-in for Firebase Authentication, written for this project (not the original code): no sign-in service exists, so no user is ever signed in.
package com.google.firebase.auth;

/**
 * The outcome of FirebaseUser.getIdToken: the ID token.
 */
public class GetTokenResult {

    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
