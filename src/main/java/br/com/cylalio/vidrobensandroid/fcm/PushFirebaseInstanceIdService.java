package br.com.cylalio.vidrobensandroid.fcm;

import android.content.SharedPreferences;
import android.util.Log;

import br.com.cylalio.vidrobensandroid.App;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Ao renovar o token do aparelho, inscreve no tópico geral e grava o token nas preferências
 * para o recebimento de notificações push.
 */
public class PushFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/all");
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Flag and token go through one editor, so both are stored together; apply() writes them
        // in the background without blocking this callback.
        SharedPreferences.Editor edit = App.getPrefs().edit();
        edit.putBoolean("token_refresh", true);
        edit.putString("registration_id", refreshedToken);
        edit.apply();
        Log.i("push_fcm_msg", "refreshedToken:" + refreshedToken);
    }


}
