/*
 * Login screen. When the stored "logado" flag is already true it jumps to MainActivity. Otherwise
 * it checks the CPF/CNPJ and password fields and posts them to Usuarios/Login. A response whose
 * "status" is true writes "logado", "usuario" and "senha" into App's preferences, which
 * MainActivity and TrocarSenhaActivity read later, and then opens MainActivity. A false status
 * shows the server's "msg" or the default error string.
 */
package br.com.cylalio.vidrobensandroid.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.cylalio.vidrobensandroid.App;
import br.com.cylalio.vidrobensandroid.R;
import br.com.cylalio.vidrobensandroid.util.Alert;
import br.com.cylalio.vidrobensandroid.util.CPF_CNPJ;
import br.com.cylalio.vidrobensandroid.util.Util;
import br.com.cylalio.vidrobensandroid.volley.VolleyRequest;
import br.com.cylalio.vidrobensandroid.volley.VolleySingleton;

import com.android.volley.Response;
import com.google.gson.JsonElement;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AcessoActivity extends AppCompatActivity {

    private EditText edt_login_cpf_cnpj;
    private EditText edt_login_senha;
    private VolleySingleton volleySingleton;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not return from onCreate, so the layout and listeners below are still set
        // up before the activity is destroyed.
        if(App.getPrefs().getBoolean("logado", false)) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
        setContentView(R.layout.activity_acesso);
        edt_login_cpf_cnpj = findViewById(R.id.edt_acesso_usuario);
        // The validators in send() receive the field text as the mask listener leaves it.
        edt_login_cpf_cnpj.addTextChangedListener(CPF_CNPJ.getDynamicMask(edt_login_cpf_cnpj));
        edt_login_senha = findViewById(R.id.edt_acesso_senha);
        progress = findViewById(R.id.progress);
        Button btn_acessar = findViewById(R.id.btn_acessar);
        btn_acessar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure, which sets an error on that field and
     * focuses it without sending anything. For example, a filled CPF/CNPJ with an empty password
     * only flags the password field.
     */
    private void send() {
        final String l_cpf_cnpj = edt_login_cpf_cnpj.getText().toString();
        final String l_senha = edt_login_senha.getText().toString();
        if(l_cpf_cnpj.isEmpty()) {
            edt_login_cpf_cnpj.setError("Informe o CPF/CNPJ");
            edt_login_cpf_cnpj.requestFocus();
        } else if (l_senha.isEmpty()) {
            edt_login_senha.setError("Informe a senha");
            edt_login_senha.requestFocus();
        } else if (!(CPF_CNPJ.isValidCPF(l_cpf_cnpj) || CPF_CNPJ.isValidCNPJ(l_cpf_cnpj))) {
            edt_login_cpf_cnpj.setError("Informe um CPF/CNPJ válido");
            edt_login_cpf_cnpj.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("Cnpj_Cpf", l_cpf_cnpj);
            params.put("senha", l_senha);
            VolleyRequest<JsonElement> request = new VolleyRequest<>(
                    App.getHost() + "Usuarios/Login",
                    params,
                    JsonElement.class,
                    progress,
                    1,
                    this,
                    new Response.Listener<JsonElement>() {
                        @Override
                        public void onResponse(JsonElement response) {
                            try {
                                // The Gson element is turned into text and re-parsed with
                                // org.json. A missing "status" or "retorno", or an "ID" that is
                                // not there, throws JSONException, which is only printed, so the
                                // user sees no message in that case.
                                JSONObject r = new JSONObject(response.toString());
                                boolean status = r.getBoolean("status");
                                if (status) {
                                    JSONObject usuario = r.getJSONObject("retorno");
                                    SharedPreferences.Editor edit = App.getPrefs().edit();
                                    edit.putBoolean("logado", true);
                                    // Only the ID is kept. MainActivity and TrocarSenhaActivity
                                    // send this value as the "ID" parameter.
                                    edit.putString("usuario", usuario.getString("ID"));
                                    // The plain password is kept so TrocarSenhaActivity can
                                    // compare the typed old password against it before calling the
                                    // server.
                                    edit.putString("senha", l_senha); // PARA MUDAR SENHA DEPOIS
                                    // commit() writes synchronously, so the values are stored
                                    // before MainActivity starts and reads them.
                                    edit.commit();
                                    callMainActivity();
                                } else {
                                    // A non-empty "msg" from the server is shown as is. An empty
                                    // or missing one falls back to the erro_padrao resource.
                                    if (!Util.jsStr(r, "msg").isEmpty())
                                        Alert.showText(AcessoActivity.this, Util.jsStr(r, "msg"));
                                    else
                                        Alert.showText(AcessoActivity.this, getResources().getString(R.string.erro_padrao));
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

    /**
     * finish() removes the login screen, so Back from MainActivity does not return here.
     */
    private void callMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * The VolleySingleton is built once per activity on first use. Each call returns whatever its
     * getInstance gives for this context and this activity's progress view, which the queued
     * request is added to.
     */
    public VolleySingleton getVs() {
        if(volleySingleton == null)
            volleySingleton = new VolleySingleton(this);
        return volleySingleton.getInstance(this, progress);
    }
}
