/*
 * Mutable sign-up body filled through setters. Only the e-mail and password can be read back.
 * toString gives a loggable summary of the other fields.
 */
package com.fenteria.backend.domain;

/**
 * Sign-up body, with the device the account is made on (id, push token, OS version).
 */
public class RegisterAccountRequest {
    private String email;
    private String password;
    private String firstName;
    private String lastName;
    private String deviceId;
    private String cloudMessagingToken;
    private String osVersion;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCloudMessagingToken(String cloudMessagingToken) {
        this.cloudMessagingToken = cloudMessagingToken;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Leaves the password out, since this text goes to the log.
     */
    @Override
    public String toString() {
        // The push token is left out as well as the password. A field that was never set prints as
        // null inside the quotes, e.g. deviceId='null'.
        return "RegisterAccountRequest{email='" + email + "', firstName='" + firstName
                + "', lastName='" + lastName + "', deviceId='" + deviceId + "', osVersion='" + osVersion + "'}";
    }
}
