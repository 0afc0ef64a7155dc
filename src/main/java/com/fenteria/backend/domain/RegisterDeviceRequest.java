/*
 * Mutable holder for the five values a device registration carries, created empty and filled
 * through setters. equals and hashCode both cover all five fields with null-safe comparisons, so
 * two requests are equal only when each field matches or is null on both sides. toString prints
 * four of the fields and leaves out firebaseToken.
 */
package com.fenteria.backend.domain;

public class RegisterDeviceRequest {
    private String id;
    private String osVersion;
    private String cloudMessagingToken;
    /**
     * Boxed Boolean, so it has three states: true, false, or unset as null.
     */
    private Boolean autoEnable;
    private String firebaseToken;

    /**
     * The getClass check rejects any subclass instance; the fields are then compared one at a
     * time, returning false at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RegisterDeviceRequest that = (RegisterDeviceRequest) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (osVersion != null ? !osVersion.equals(that.osVersion) : that.osVersion != null)
            return false;
        if (cloudMessagingToken != null ? !cloudMessagingToken.equals(that.cloudMessagingToken) : that.cloudMessagingToken != null)
            return false;
        if (autoEnable != null ? !autoEnable.equals(that.autoEnable) : that.autoEnable != null)
            return false;
        return firebaseToken != null ? firebaseToken.equals(that.firebaseToken) : that.firebaseToken == null;
    }

    public Boolean getAutoEnable() {
        return autoEnable;
    }

    public String getCloudMessagingToken() {
        return cloudMessagingToken;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public String getId() {
        return id;
    }

    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Combines the field hashes in the same order that equals compares them, with 0 for a null
     * field. All fields null gives 0, and a request with only id set hashes to id.hashCode() times
     * 31 to the fourth power, with int overflow wrapping.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (osVersion != null ? osVersion.hashCode() : 0);
        result = 31 * result + (cloudMessagingToken != null ? cloudMessagingToken.hashCode() : 0);
        result = 31 * result + (autoEnable != null ? autoEnable.hashCode() : 0);
        result = 31 * result + (firebaseToken != null ? firebaseToken.hashCode() : 0);
        return result;
    }

    public void setAutoEnable(Boolean autoEnable) {
        this.autoEnable = autoEnable;
    }

    public void setCloudMessagingToken(String cloudMessagingToken) {
        this.cloudMessagingToken = cloudMessagingToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * firebaseToken is absent here, although equals and hashCode use it.
     */
    @Override
    public String toString() {
        return "RegisterDeviceRequest{" +
                "id='" + id + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", cloudMessagingToken='" + cloudMessagingToken + '\'' +
                ", autoEnable=" + autoEnable +
                '}';
    }
}
