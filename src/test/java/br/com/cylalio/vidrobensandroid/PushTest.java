/*
 * Tests push handling for user 2. PushFirebaseInstanceIdService stores a token in prefs under
 * registration_id and sets token_refresh. When MainActivity starts, it sends the token to the
 * backend and clears the flag, and the backend's in-memory user then holds the token.
 * PushFirebaseMessagingService turns a message into a notification on its channel. The
 * notification's content intent opens MainActivity straight on the items of the order given in the
 * "pedido" JSON.
 */
package br.com.cylalio.vidrobensandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cylalio.vidrobensandroid.activity.MainActivity;
import br.com.cylalio.vidrobensandroid.fcm.PushFirebaseInstanceIdService;
import br.com.cylalio.vidrobensandroid.fcm.PushFirebaseMessagingService;
import br.com.cylalio.vidrobensandroid.fragment.PedidosItensFragment;

import backend.BackendServer;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push token that reaches the server, and a push message that opens an order. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        App.getPrefs().edit().putBoolean("logado", true).putString("usuario", "2").commit();
    }

    @Test
    public void refreshedTokenIsSentToServerOnMainStart() throws Exception {
        // setupService creates the service, and onTokenRefresh is called on it directly.
        Robolectric.setupService(PushFirebaseInstanceIdService.class).onTokenRefresh();
        String token = App.getPrefs().getString("registration_id", "");
        assertFalse(token.isEmpty());
        assertTrue(App.getPrefs().getBoolean("token_refresh", false));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The default is true, so a missing key does not pass as sent.
        TestSupport.await("the token sent", () -> !App.getPrefs().getBoolean("token_refresh", true));
        // usuario reads the backend's in-memory data, where the token was stored when it arrived.
        assertEquals(token, BackendServer.usuario("2").get("token").getAsString());
    }

    @Test
    public void messageNotificationOpensTheOrder() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Pedido 3001");
        data.put("message", "Seu pedido foi expedido");
        data.put("ticker", "Pedido expedido");
        // a push for another order comes first, and its notification is replaced
        data.put("pedido", "{\"ID\":\"202\",\"Pedido\":\"3002\",\"Cliente\":\"Construtora Horizonte Ltda\"}");
        // The same map is sent twice, and only "pedido" changes between the two messages.
        Robolectric.setupService(PushFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("/topics/all", data));
        data.put("pedido", "{\"ID\":\"201\",\"Pedido\":\"3001\",\"Cliente\":\"Construtora Horizonte Ltda\"}");
        Robolectric.setupService(PushFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("/topics/all", data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(PushFirebaseMessagingService.NOTIFICATION_CHANNEL_ID_MAIN));
        // After both messages only one notification remains, and its title and intent are those of
        // the later push.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Pedido 3001", shadowOf(notification).getContentTitle().toString());

        // The shadow gives back the Intent held by the PendingIntent, which the test can then
        // launch by hand.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Built from this intent, MainActivity shows the order's items instead of the order list.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(activity.current_fragment instanceof PedidosItensFragment);
        assertEquals("Pedido: 3001", ((TextView) activity.findViewById(R.id.pedido)).getText().toString());
        ListView itens = activity.findViewById(R.id.lst_pedidos_itens);
        TestSupport.await("the items", () -> itens.getAdapter() != null);
        // The items are looked up by the order ID 201 given in the push JSON.
        assertEquals(2, itens.getAdapter().getCount());
    }
}
