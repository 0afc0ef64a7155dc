/*
 * Immutable login body: the e-mail and password are set once in the constructor and have no
 * getters.
 */
package com.fenteria.backend.domain;

/**
 * Login body: e-mail and password.
 */
public class Credentials {
    private final String email;
    private final String password;

    public Credentials(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
