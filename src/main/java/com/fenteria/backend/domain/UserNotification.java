/*
 * Describes one notification for a user: its id, owning uid, type, title, creation and expiry
 * times, and a payload. The payload is held as a plain String rather than as a
 * UserNotificationData object. The type comes from the enum nested in UserNotificationData. Values
 * are set through setters, and toString prints all seven fields.
 */
package com.fenteria.backend.domain;

public class UserNotification {
    private String id;
    private String uid;
    /**
     * SR_TRAIN_DUE is the only constant in that enum, so a non-null type is always that value.
     */
    private UserNotificationData.UserNotificationType type;
    private String userNotificationData;
    private String title;
    /**
     * Both times are plain longs and read as 0 when never set.
     */
    private long createTime;
    private long expiryTime;

    public long getCreateTime() {
        return createTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public UserNotificationData.UserNotificationType getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUserNotificationData() {
        return userNotificationData;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(UserNotificationData.UserNotificationType type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserNotificationData(String userNotificationData) {
        this.userNotificationData = userNotificationData;
    }

    @Override
    public String toString() {
        return "UserNotification{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", type=" + type +
                ", userNotificationData='" + userNotificationData + '\'' +
                ", title='" + title + '\'' +
                ", createTime=" + createTime +
                ", expiryTime=" + expiryTime +
                '}';
    }
}
