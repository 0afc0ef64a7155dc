/*
 * Mutable pair of email and device id for a password reset request, with null-safe value equality
 * over both fields and a matching hash.
 */
package com.fenteria.backend.domain;

public class ResetPasswordRequest {
    private String email;
    private String deviceId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResetPasswordRequest that = (ResetPasswordRequest) o;

        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        return deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Equals 31 * email hash + deviceId hash, with 0 for a null field; for example, email "a"
     * (hash 97) with no device id gives 3007.
     */
    @Override
    public int hashCode() {
        int result = email != null ? email.hashCode() : 0;
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        return result;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "ResetPasswordRequest{" +
                "email='" + email + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
