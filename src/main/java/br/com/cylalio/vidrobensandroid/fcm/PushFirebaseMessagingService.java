/*
 * Turns incoming Firebase Cloud Messaging data messages into a system notification that opens
 * MainActivity. onMessageReceived reads the title, message, ticker and order values from the data
 * map and hands them to sendNotification. sendNotification builds a PendingIntent that carries the
 * order value and sets the icon and color for the Android version. On Android 8 and later it makes
 * sure the channel exists, then posts the notification under one fixed id.
 */
package br.com.cylalio.vidrobensandroid.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.cylalio.vidrobensandroid.R;
import br.com.cylalio.vidrobensandroid.activity.MainActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "push_fcm_msg";
    /**
     * Used both as the key read from the data payload and as the Intent extra name, so
     * MainActivity finds the order under the same key the server sent.
     */
    public static final String NOTIFICATION_KEY = "pedido";
    public static final String NOTIFICATION_CHANNEL_ID_MAIN = "notification_channel_id_main";
    /**
     * Fixed id, so each new push replaces the notification already shown instead of adding
     * another.
     */
    public static final int NOTIFICATION_ID = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the data map drives the notification; a message whose data map is empty is logged
        // and otherwise ignored.
        Log.d(TAG, "FCM From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            Map<String, String> arr_not = remoteMessage.getData();

            Log.d(TAG, "FCM data payload: " + arr_not );

            try {

                String title = arr_not.get("title");
                String message = arr_not.get("message");
                String ticker = arr_not.get("ticker");
                // Map.get returns null for an absent key, so a missing field reaches the builder
                // as null.
                String pedido = arr_not.get(NOTIFICATION_KEY);

                sendNotification( title, message, ticker, pedido );

            } catch (Exception e){

                e.printStackTrace();

            }

        }

    }

    @SuppressWarnings("deprecation")
    private void sendNotification(String title, String message, String ticker, String pedido) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(NOTIFICATION_KEY, pedido);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 0, so a tap delivers the latest order; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android 8 and later the notification shows only on a channel with this id, created below.
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_MAIN);

        nBuilder.setContentTitle( title ).setContentText( message ).setTicker( ticker ).setAutoCancel( true ).setSound(defaultSoundUri).setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nBuilder.setSmallIcon(R.drawable.icon_logo_white);
            nBuilder.setColor( getResources().getColor(R.color.colorPrimary) );
        } else {
            nBuilder.setSmallIcon(R.drawable.logo_icon);
        }

        NotificationManager nManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
        // Creating a channel whose id already exists leaves that channel as it is, so repeating
        // this on every message still yields one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nManager.createNotificationChannel( new NotificationChannel( NOTIFICATION_CHANNEL_ID_MAIN, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT ) );
        nManager.notify( NOTIFICATION_ID, nBuilder.build() );

    }

}
