/*
 * Stand-in for Firebase messaging (com.google.firebase.messaging): a push message with its
 * notification part; a null body stands for a data-only message, which has none.
 */
package com.google.firebase.messaging;

public class RemoteMessage {
    private final Notification notification;

    /**
     * Built from a body string here, while Firebase builds it from the incoming message's bundle.
     */
    public RemoteMessage(String body) {
        notification = body == null ? null : new Notification(body);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
