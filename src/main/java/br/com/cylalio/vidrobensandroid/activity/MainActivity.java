/*
 * Main screen shown after login. On creation, if the "token_refresh" flag is set, it sends the
 * stored user ID and "registration_id" to Usuarios/Token and clears the flag when the server
 * reports success. It then shows either the items fragment for a "pedido" passed in the launching
 * intent or the order list. Every putFragment overload ends in the three-argument version, which
 * records the fragment in current_fragment and replaces the fragment_container content. The helper
 * getters read the user from App's preferences for the fragments. The floating config button opens
 * TrocarSenhaActivity.
 */
package br.com.cylalio.vidrobensandroid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cylalio.vidrobensandroid.App;
import br.com.cylalio.vidrobensandroid.R;
import br.com.cylalio.vidrobensandroid.fragment.PedidosFragment;
import br.com.cylalio.vidrobensandroid.fragment.PedidosItensFragment;
import br.com.cylalio.vidrobensandroid.util.Util;
import br.com.cylalio.vidrobensandroid.volley.VolleyRequest;
import br.com.cylalio.vidrobensandroid.volley.VolleySingleton;

import com.android.volley.Response;
import com.google.gson.JsonElement;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Set by every putFragment call and by the setter, so it tracks the last fragment requested,
     * not necessarily the one on screen after Back.
     */
    public Fragment current_fragment;
    private VolleySingleton volleySingleton;
    private View progress;
    public Context ctx;
    private static final String TAG = MainActivity.class.getSimpleName();
    public DrawerLayout mDrawerLayout;
    public View custom_toolbar;
    public LinearLayout ln_bar_menu, ln_bar_voltar;
    public TextView txv_titulo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ctx = this;
        progress = findViewById(R.id.progress);
        findViewById(R.id.fab_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, TrocarSenhaActivity.class);
                startActivity(i);
            }
        });

        // The flag stays true unless the server answers with status true. A failed or unparsable
        // reply leaves it set, so the call is repeated on the next onCreate.
        if(App.getPrefs().getBoolean("token_refresh", false)) { // se precisar atualizar o id token
            HashMap<String, String> params = new HashMap<>();
            // "0" is sent when no user ID is stored.
            params.put("ID", App.getPrefs().getString("usuario", "0"));
            params.put("token", App.getPrefs().getString("registration_id", ""));
            VolleyRequest<JsonElement> request = new VolleyRequest<>(
                    App.getHost() + "Usuarios/Token",
                    params,
                    JsonElement.class,
                    getProgress(),
                    1,
                    ctx,
                    new Response.Listener<JsonElement>() {
                        @Override
                        public void onResponse(JsonElement response) {
                            try {
                                JSONObject r = new JSONObject(response.toString());
                                boolean ok = r.getBoolean("status");
                                if(ok)
                                    App.getPrefs().edit().putBoolean("token_refresh", false).apply();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            getVs().addToRequestQueue(request);
        }
        String pedido = getIntent().getStringExtra("pedido");
        // A non-empty "pedido" extra opens that order's items directly. This uses the two-argument
        // overload, so the transaction is added to the back stack and the first Back undoes it
        // before leaving the activity.
        if(!Util.s(pedido).isEmpty()) { // se estiver passando um pedido
            try {
                Bundle b = new Bundle();
                b.putString("pedido", pedido);
                putFragment(new PedidosItensFragment(), b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // pop = true keeps the initial list off the back stack. On a fresh activity there is
            // nothing to pop, so Back from the list leaves the activity.
            putFragment(new PedidosFragment(), true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home arrow behaves like the system Back button. The call still falls through
        // to super.
        if(menuItem.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * With pop true, the manager is asked to pop its top entry and the new fragment is not
     * recorded, so Back skips it and goes to the state before the popped entry. With pop false,
     * the replace is recorded, so Back restores the previous fragment. Arguments are attached only
     * when non-null, so a fragment's existing arguments are kept otherwise.
     */
    public void putFragment(final Fragment f, Bundle arguments, boolean pop) {
        current_fragment = f;
        if(arguments != null)
            f.setArguments(arguments);
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction tr = fm.beginTransaction();
        tr.replace(R.id.fragment_container, f);
        if (pop)
            getSupportFragmentManager().popBackStack();
        else
            tr.addToBackStack(null);
        tr.commit();
    }

    public void putFragment(final Fragment f, Bundle arguments) {
        putFragment(f, arguments, false);
    }

    public void putFragment(final Fragment f, boolean pop) {
        putFragment(f, null, pop);
    }

    public void putFragment(final Fragment f) {
        putFragment(f, null, false);
    }

    public VolleySingleton getVs() {
        if(volleySingleton == null)
            volleySingleton = new VolleySingleton(this);
        return volleySingleton.getInstance(this, progress);
    }

    public View getProgress() {
        return progress;
    }

    /**
     * The stored "usuario" value is parsed as a JSON object and key k is read from it with
     * Util.jsStr. If that value is not valid JSON, for example a bare ID string or an empty
     * string, it logs and returns "".
     */
    public String get(String k) {
        String s;
        try {
            s = Util.jsStr(new JSONObject(App.getPrefs().getString("usuario", "")), k);
        } catch (JSONException e) {
            Log.e(TAG, "erro get usuario");
            s = "";
        }
        return s;
    }

    /**
     * Any preference key k is read as JSON text. A missing key, which gives "", or unparsable text
     * yields an empty JSONObject instead of an exception.
     */
    public JSONObject getObj(String k) {
        JSONObject object;
        try {
            object = new JSONObject(App.getPrefs().getString(k, ""));
        } catch (JSONException e) {
            Log.e(TAG, "erro get usuario");
            object = new JSONObject();
        }
        return object;
    }

    /**
     * Returns the user ID stored at login, or "" after logout or before any login.
     */
    public String getIdUsuario() {
        return App.getPrefs().getString("usuario", "");
    }

    public JSONObject getUsuario() {
        return getObj("usuario");
    }

    public Fragment getCurrent_fragment() {
        return current_fragment;
    }

    public void setCurrent_fragment(Fragment current_fragment) {
        this.current_fragment = current_fragment;
    }
}
