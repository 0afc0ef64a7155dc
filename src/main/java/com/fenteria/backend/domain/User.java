package com.fenteria.backend.domain;

/**
 * The user's profile as the server keeps it; the app reads only the mobile number.
 */
public class User {
    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
