/*
 * Read-only apart from emailValidated, the one field with a setter; every other field keeps
 * whatever deserialization put there.
 */
package com.fenteria.backend.domain;

/**
 * The server's account record. emailValidated is a Boolean, so null means the server did not say.
 */
public class Account {
    private String email;
    private String firstName;
    private String lastName;
    private String mobile;
    private Boolean emailValidated;
    private Status status;
    private String firebaseUID;
    private String deviceId;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public Boolean getEmailValidated() {
        return emailValidated;
    }

    public void setEmailValidated(Boolean emailValidated) {
        this.emailValidated = emailValidated;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * BackendUtils.getUserId prefers this value for analytics and falls back to getEmail when it
     * is null or empty.
     */
    public String getFirebaseUID() {
        return firebaseUID;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
