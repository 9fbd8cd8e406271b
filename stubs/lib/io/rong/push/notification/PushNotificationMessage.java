// Stand-in for Rong push (io.rong.push.notification.PushNotificationMessage): a pushed message
// shown as a notification.
package io.rong.push.notification;

public class PushNotificationMessage {
    private String pushContent;
    private String senderName;

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
