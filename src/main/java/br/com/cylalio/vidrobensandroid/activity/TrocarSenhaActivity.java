/*
 * Password change and logout screen. The back icon returns to the existing MainActivity. "Sair"
 * asks for confirmation, then blanks the login keys in App's preferences and restarts
 * AcessoActivity in a fresh task. send() validates the three fields locally, including against the
 * stored password, then posts the user ID with the old and new passwords to Usuarios/TrocarSenha.
 * On a true "status" it stores the new password and opens MainActivity.
 */
package br.com.cylalio.vidrobensandroid.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylalio.vidrobensandroid.App;
import br.com.cylalio.vidrobensandroid.R;
import br.com.cylalio.vidrobensandroid.util.Alert;
import br.com.cylalio.vidrobensandroid.util.Util;
import br.com.cylalio.vidrobensandroid.volley.VolleyRequest;
import br.com.cylalio.vidrobensandroid.volley.VolleySingleton;

import com.android.volley.Response;
import com.google.gson.JsonElement;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TrocarSenhaActivity extends AppCompatActivity {

    private EditText edt_senha_antiga;
    private EditText edt_nova_senha;
    private EditText edt_confirmar_nova_senha;
    private VolleySingleton volleySingleton;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trocar_senha);
        edt_senha_antiga = findViewById(R.id.edt_senha_antiga);
        edt_nova_senha = findViewById(R.id.edt_senha_nova);
        edt_confirmar_nova_senha = findViewById(R.id.edt_confirmar_senha_nova);
        progress = findViewById(R.id.progress);
        Button btn_trocar_senha = findViewById(R.id.btn_trocar_senha);
        ImageView imv_voltar = findViewById(R.id.imv_voltar);
        imv_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TrocarSenhaActivity.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings back a MainActivity already in the task and
                // removes this screen above it, rather than stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        });
        TextView txv_sair_app = findViewById(R.id.txv_sair_app);
        txv_sair_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sim() runs only when the user confirms. Cancelling leaves the stored login
                // untouched.
                new Alert.ConfirmationDialog(TrocarSenhaActivity.this, "Atenção!", "Tem certeza que deseja sair? Será necessário acessar novamente.") {
                    @Override
                    protected void sim() {
                        // Setting "logado" to false is what makes AcessoActivity show the login
                        // form again instead of skipping to MainActivity.
                        SharedPreferences.Editor edit = App.getPrefs().edit();
                        edit.putBoolean("logado", false);
                        edit.putString("usuario", "");
                        edit.putString("senha", "");
                        edit.commit();
                        Intent i = new Intent(TrocarSenhaActivity.this, AcessoActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the current task, so Back from the
                        // login screen cannot return to MainActivity or this screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }.show();
            }
        });
        btn_trocar_senha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty fields first, then the old password
     * against the stored one, then whether the confirmation matches. Only input that passes every
     * check reaches the server.
     */
    private void send() {
        final String senha_antiga = edt_senha_antiga.getText().toString();
        final String senha_nova = edt_nova_senha.getText().toString();
        final String confirmar_senha_nova = edt_confirmar_nova_senha.getText().toString();
        // This is the password saved at login or by the last successful change.
        final String senha_atual = App.getPrefs().getString("senha", "");
        if(senha_antiga.isEmpty()) {
            edt_senha_antiga.setError("Informe a senha antiga");
            edt_senha_antiga.requestFocus();
        } else if (senha_nova.isEmpty()) {
            edt_nova_senha.setError("Informe a nova senha");
            edt_nova_senha.requestFocus();
        } else if (confirmar_senha_nova.isEmpty()) {
            edt_confirmar_nova_senha.setError("Informe confirmação da nova senha");
            edt_confirmar_nova_senha.requestFocus();
        } else if (!senha_atual.isEmpty() && !senha_atual.equals(senha_antiga)) {
            edt_senha_antiga.setError("A senha antiga não é igual a sua senha atual");
            edt_senha_antiga.requestFocus();
        } else if (!senha_nova.equals(confirmar_senha_nova)) {
            edt_confirmar_nova_senha.setError("A confirmação de senha não é igual a senha nova");
            edt_confirmar_nova_senha.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            // "" is sent if no user ID is stored.
            params.put("ID", App.getPrefs().getString("usuario", ""));
            params.put("senha_antiga", senha_antiga);
            params.put("senha", senha_nova);
            VolleyRequest<JsonElement> request = new VolleyRequest<>(
                    App.getHost() + "Usuarios/TrocarSenha",
                    params,
                    JsonElement.class,
                    progress,
                    1,
                    this,
                    new Response.Listener<JsonElement>() {
                        @Override
                        public void onResponse(JsonElement response) {
                            try {
                                JSONObject r = new JSONObject(response.toString());
                                boolean status = r.getBoolean("status");
                                if (status) {
                                    SharedPreferences.Editor edit = App.getPrefs().edit();
                                    // "logado" is rewritten as true along with the new password in
                                    // one synchronous commit.
                                    edit.putBoolean("logado", true);
                                    // Storing the new value makes the next change compare its
                                    // old-password field against this password.
                                    edit.putString("senha", senha_nova);
                                    edit.commit();
                                    // MainActivity is started here without the flags used by the
                                    // back icon, and this screen is then finished.
                                    callMainActivity();
                                } else {
                                    if (!Util.jsStr(r, "msg").isEmpty())
                                        Alert.showText(TrocarSenhaActivity.this, Util.jsStr(r, "msg"));
                                    else
                                        Alert.showText(TrocarSenhaActivity.this, getResources().getString(R.string.erro_padrao));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            getVs().addToRequestQueue(request);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void callMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Same lazy pattern as the other activities: one VolleySingleton per activity, returned
     * through getInstance with this activity's progress view.
     */
    public VolleySingleton getVs() {
        if(volleySingleton == null)
            volleySingleton = new VolleySingleton(this);
        return volleySingleton.getInstance(this, progress);
    }
}
