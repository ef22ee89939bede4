/* Stand-in for Firebase (com.google.firebase): the Firebase services are not available here. */
package com.google.firebase.messaging;

import android.os.Bundle;

/** A message whose notification part is the "title" and "body" of its data. */
public class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(Bundle data) {
        notification = data.containsKey("title") || data.containsKey("body")
                ? new Notification(data.getString("title"), data.getString("body")) : null;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
