// Stand-in for the com.lorvevio SDK (not served): a notification event: its recipients and message.
package com.lorvevio.pushnotifications.model;

import com.lorvevio.core.helper.StringifyArrayList;

public class LorvevioEvent {
    private StringifyArrayList<Integer> userIds;
    private LorvevioEnvironment environment;
    private LorvevioNotificationType notificationType;
    private String message;

    public StringifyArrayList<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(StringifyArrayList<Integer> userIds) {
        this.userIds = userIds;
    }

    public void setEnvironment(LorvevioEnvironment environment) {
        this.environment = environment;
    }

    public void setNotificationType(LorvevioNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
