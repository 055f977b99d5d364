/*
 * Pulls title, message, id and type out of each push's data map and passes them to Constants. On
 * Android 8.0 and up it takes the channel-based notification path.
 */
package com.tallalix.music8d.utils;

import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the app's pushes and posts them as notifications. A tap opens HomeActivity with the
 * message's type and id.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only the data payload is read. A key absent from it reaches the notification builders as
        // null.
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String message = data.get("message");
        String id = data.get("id");
        String type = data.get("type");
        // Notification channels exist only from Oreo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Constants.getInstance().NotificationForOreo(this, title, message, id, type);
        } else {
            Constants.getInstance().NotificationBelowOreo(this, title, message, id, type);
        }
    }
}
