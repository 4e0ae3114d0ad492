/*
 * Handles Firebase Cloud Messaging callbacks. It saves each new registration token to the
 * RegistrationFile preferences, and for incoming messages it only logs the data and notification
 * payloads.
 */
package info.calvifen.freewifi.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FireBaseService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        // LandingPage uploads this token with the user record.
        getSharedPreferences("RegistrationFile", MODE_PRIVATE).edit().putString("token", token).commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("from", "Message data payload: " + remoteMessage.getData());

        if (remoteMessage.getData().size() > 0) {
            Log.d("messageReceived", "yes");
            remoteMessage.getData();
        }

        // Only the notification body is logged; no message content is acted on.
        if (remoteMessage.getNotification() != null) {
            Log.d("notificationReceived", String.valueOf(remoteMessage.getNotification().getBody()));

        }

    }
}
