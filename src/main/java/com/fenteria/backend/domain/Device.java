/*
 * Holds one device record as a mutable bean with a plain getter and setter for every field and no
 * checks or derived values, so whatever a caller or mapper sets is exactly what later reads
 * return. The timestamps are primitive longs, so an unset created or updated reads as 0 rather
 * than null, while the strings and enum fields read as null until set. toString renders every
 * field for logging or debugging.
 */
package com.fenteria.backend.domain;

public class Device {

    private String id;
    private String email;
    private PLATFORM platform;

    private String osVersion;

    private String cloudMessagingToken;
    private DEVICE_TYPE type;

    private long created;
    private long updated;
    private Status status;
    private String userAgent;

    public String getCloudMessagingToken() {
        return cloudMessagingToken;
    }

    public long getCreated() {
        return created;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public PLATFORM getPlatform() {
        return platform;
    }

    public Status getStatus() {
        return status;
    }

    public DEVICE_TYPE getType() {
        return type;
    }

    public long getUpdated() {
        return updated;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setCloudMessagingToken(String cloudMessagingToken) {
        this.cloudMessagingToken = cloudMessagingToken;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPlatform(PLATFORM platform) {
        this.platform = platform;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setType(DEVICE_TYPE type) {
        this.type = type;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, enums print by name, and a null field prints as
        // the text null.
        return "Device{" +
                "id='" + id + '\'' +
                ", email='" + email + '\'' +
                ", platform=" + platform +
                ", osVersion='" + osVersion + '\'' +
                ", cloudMessagingToken='" + cloudMessagingToken + '\'' +
                ", type=" + type +
                ", created=" + created +
                ", updated=" + updated +
                ", status=" + status +
                ", userAgent='" + userAgent + '\'' +
                '}';
    }

    /**
     * UNKNOWN sits between ANDROID and IOS, so code that relies on ordinal order sees it as the
     * second constant; mapping by name is unaffected.
     */
    public enum PLATFORM {
        ANDROID, UNKNOWN, IOS
    }

    /**
     * Unlike PLATFORM, UNKNOWN is the last constant here.
     */
    public enum DEVICE_TYPE {
        PHONE, TABLET, UNKNOWN
    }
}
