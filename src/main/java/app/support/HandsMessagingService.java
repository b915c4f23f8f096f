package app.support;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Where the push service delivers: hands each message and each new token to HandsManager.
 */
public class HandsMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        HandsManager.instance.onMessageReceived(message.getData());
    }

    @Override
    public void onNewToken(String token) {
        HandsManager.instance.onTokenRefreshed(token);
    }
}
