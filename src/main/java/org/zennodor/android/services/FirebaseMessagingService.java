/*
 * Receives Firebase Cloud Messaging events and passes them on inside the app as broadcasts limited
 * to this package. A refreshed registration token is broadcast in a "token" extra. A message whose
 * "type" data entry is NEWS posts a notification if it carries a notification payload, then sends
 * a news broadcast in either case. Messages of any other type are ignored.
 */
package org.zennodor.android.services;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.zennodor.R;
import org.zennodor.android.controller.NotificationController;
import org.zennodor.constants.EnumConstants;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken (token);
        // Receivers must register this exact action string to get the new token. Only this app's
        // receivers get it.
        Intent intent = new Intent( "org.taxiltdriver.android.services.TOKEN_RECEIVED" );
        // setPackage limits delivery to receivers in this app, so the token is not broadcast to
        // other apps.
        intent.setPackage( getPackageName() );
        intent.putExtra( "token", token );
        sendBroadcast( intent );
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived (remoteMessage);
        if (isNews (remoteMessage)) {
            // Data-only messages have no notification payload, so they show nothing here but still
            // trigger the news broadcast below.
            if (remoteMessage.getNotification() != null) {
                NotificationController.getInstance ().
                        showNotification (getApplicationContext (), EnumConstants.NOTIFICATION_CHANNEL.MAIN, R.drawable.icon, getString (R.string.app_name), remoteMessage.getNotification ().getBody (), remoteMessage.getNotification ().getBody (), EnumConstants.FRAGMENT.NEWS.ordinal ());
            }
            Intent intent = new Intent( "org.taxiltdriver.android.services.NEWS_RECEIVED" );
            intent.setPackage( getPackageName() );
            sendBroadcast( intent );
        }
    }

    private boolean isNews (RemoteMessage remoteMessage) {
        Map< String,String > data = remoteMessage.getData ();
        String messageType = data.get ( "type" );
        // Matches the enum constant's name, so the sender must send exactly "NEWS"; a missing
        // "type" key gives null and counts as not news.
        return (messageType != null && messageType.equals (EnumConstants.FIREBASE_MESSAGE.NEWS.name ()));
    }
}
