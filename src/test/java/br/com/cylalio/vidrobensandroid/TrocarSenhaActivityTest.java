/*
 * Tests TrocarSenhaActivity for user 1, whose session and password "123456" are stored in prefs.
 * setUp reaches the activity through MainActivity's fab_config, using the intent MainActivity
 * really starts. send fills the old, new and confirmation fields and clicks the button. The tests
 * then check field errors, the server's alert, the prefs, and the backend's in-memory user.
 * BackendServer.start reloads the data for each test, so a changed password does not carry over.
 */
package br.com.cylalio.vidrobensandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import br.com.cylalio.vidrobensandroid.activity.AcessoActivity;
import br.com.cylalio.vidrobensandroid.activity.MainActivity;
import br.com.cylalio.vidrobensandroid.activity.TrocarSenhaActivity;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Changing the password, and logging out, from TrocarSenhaActivity. */
@RunWith(RobolectricTestRunner.class)
public class TrocarSenhaActivityTest {

    private TrocarSenhaActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // The stored senha is what the activity compares the old password against before it sends
        // anything.
        App.getPrefs().edit().putBoolean("logado", true).putString("usuario", "1").putString("senha", "123456").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab_config).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TrocarSenhaActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(TrocarSenhaActivity.class, intent).setup().get();
    }

    private void send(String antiga, String nova, String confirmar) {
        ((EditText) activity.findViewById(R.id.edt_senha_antiga)).setText(antiga);
        ((EditText) activity.findViewById(R.id.edt_senha_nova)).setText(nova);
        ((EditText) activity.findViewById(R.id.edt_confirmar_senha_nova)).setText(confirmar);
        activity.findViewById(R.id.btn_trocar_senha).performClick();
    }

    private String error(int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        // getError is null when the field has no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void goodChangeIsStoredOnServerAndInPrefs() throws Exception {
        send("123456", "nova789", "nova789");
        // The activity finishes only after the server's answer, so the test waits.
        TestSupport.await("the change", () -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("nova789", App.getPrefs().getString("senha", ""));
        assertEquals("nova789", BackendServer.usuario("1").get("senha").getAsString());
    }

    @Test
    public void badFieldsSetTheirErrorAndSendNothing() throws Exception {
        // Each case fails a different local check: empty old password, old password unlike the
        // stored one, and confirmation unlike the new password.
        send("", "nova789", "nova789");
        assertEquals("Informe a senha antiga", error(R.id.edt_senha_antiga));
        send("654321", "nova789", "nova789");
        assertEquals("A senha antiga não é igual a sua senha atual", error(R.id.edt_senha_antiga));
        send("123456", "nova789", "nova780");
        assertEquals("A confirmação de senha não é igual a senha nova", error(R.id.edt_confirmar_senha_nova));
        // The wait and idle give a wrongly sent request time to answer. The server's unchanged
        // password then shows that nothing was sent.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals("123456", BackendServer.usuario("1").get("senha").getAsString());
    }

    @Test
    public void serverRefusesAWrongOldPassword() throws Exception {
        // With an empty stored password the local comparison does not stop the request, so the
        // refusal seen is the server's.
        App.getPrefs().edit().putString("senha", "").commit();
        send("654321", "nova789", "nova789");
        assertEquals("Senha antiga incorreta", TestSupport.awaitAlert());
        assertEquals("123456", BackendServer.usuario("1").get("senha").getAsString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logoutClearsSessionAndOpensLogin() {
        // Logging out asks for confirmation, and dialog_btn_sim confirms.
        activity.findViewById(R.id.txv_sair_app).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sim).performClick();
        // The defaults are the opposite of the expected values, so each check proves the key was
        // written.
        assertFalse(App.getPrefs().getBoolean("logado", true));
        assertEquals("", App.getPrefs().getString("usuario", "x"));
        assertEquals("", App.getPrefs().getString("senha", "x"));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AcessoActivity.class.getName(), login.getComponent().getClassName());
        // a new task without the logged-in screens behind it
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags are masked out, so other flags on the intent do not matter.
        assertEquals(task, login.getFlags() & task);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
