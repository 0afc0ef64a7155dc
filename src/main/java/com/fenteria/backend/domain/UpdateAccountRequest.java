package com.fenteria.backend.domain;

/**
 * Profile update: names, and a new password (empty keeps the old one).
 */
public class UpdateAccountRequest {
    private String firstName;
    private String lastName;
    private String password;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
