/*
 * Mutable pair of OS version and cloud messaging token for a device update request, with value
 * equality over both fields.
 */
package com.fenteria.backend.domain;

public class UpdateDeviceRequest {
    private String osVersion;
    private String cloudMessagingToken;

    /**
     * Null-safe on both fields: two nulls match, but null against a value does not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateDeviceRequest that = (UpdateDeviceRequest) o;

        if (osVersion != null ? !osVersion.equals(that.osVersion) : that.osVersion != null)
            return false;
        return cloudMessagingToken != null ? cloudMessagingToken.equals(that.cloudMessagingToken) : that.cloudMessagingToken == null;
    }

    public String getCloudMessagingToken() {
        return cloudMessagingToken;
    }

    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Computes 31 * osVersion hash + token hash, with 0 for a null field, over the same fields
     * that equals compares; an object with both fields null hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = osVersion != null ? osVersion.hashCode() : 0;
        result = 31 * result + (cloudMessagingToken != null ? cloudMessagingToken.hashCode() : 0);
        return result;
    }

    public void setCloudMessagingToken(String cloudMessagingToken) {
        this.cloudMessagingToken = cloudMessagingToken;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    @Override
    public String toString() {
        return "UpdateDeviceRequest{" +
                "osVersion='" + osVersion + '\'' +
                ", cloudMessagingToken='" + cloudMessagingToken + '\'' +
                '}';
    }
}
