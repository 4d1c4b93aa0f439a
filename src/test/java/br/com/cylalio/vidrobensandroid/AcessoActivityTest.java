/*
 * Robolectric tests of AcessoActivity's login form against the backend that TestSupport starts.
 * setUp builds the activity and finds its two fields. login fills them and clicks the button. Each
 * test then checks what follows: the masks as text is typed, the field errors, the server's alert,
 * or the session stored in App.getPrefs(). These prefs are shared between tests, so a test that
 * needs no session clears them first.
 */
package br.com.cylalio.vidrobensandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import br.com.cylalio.vidrobensandroid.activity.AcessoActivity;
import br.com.cylalio.vidrobensandroid.activity.MainActivity;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logging in, and staying logged in. */
@RunWith(RobolectricTestRunner.class)
public class AcessoActivityTest {

    private AcessoActivity activity;
    private EditText usuario, senha;

    @Before
    public void setUp() throws Exception {
        // BackendServer.start reloads its data on every call, so each test begins with the same
        // users and passwords.
        TestSupport.startBackend();
        activity = Robolectric.buildActivity(AcessoActivity.class).setup().get();
        usuario = activity.findViewById(R.id.edt_acesso_usuario);
        senha = activity.findViewById(R.id.edt_acesso_senha);
    }

    private void login(String cpfCnpj, String password) {
        usuario.setText(cpfCnpj);
        senha.setText(password);
        activity.findViewById(R.id.btn_acessar).performClick();
    }

    @Test
    public void rightPasswordStoresSessionAndOpensMain() throws Exception {
        // Each row holds the login text, the password and the user ID the session must store. One
        // CPF is masked and one CNPJ is not, so both forms are covered.
        String[][] users = {{"529.982.247-25", "123456", "1"}, {"11222333000181", "vidro2026", "2"}};
        for (String[] user : users) {
            // A session left by the previous row would send the new activity straight to
            // MainActivity, as storedSessionGoesStraightToMain shows, so the prefs are cleared
            // before setUp builds it again.
            App.getPrefs().edit().clear().commit();
            setUp();
            login(user[0], user[1]);
            // The login answer arrives through Volley, so the looper is idled until the activity
            // finishes.
            TestSupport.await("the login", () -> activity.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(App.getPrefs().getBoolean("logado", false));
            assertEquals(user[2], App.getPrefs().getString("usuario", ""));
            // The activity is only built, not set up, so the ID comes back without onCreate
            // running.
            assertEquals(user[2], Robolectric.buildActivity(MainActivity.class).get().getIdUsuario());
            assertEquals(user[1], App.getPrefs().getString("senha", ""));
        }
    }

    @Test
    public void fieldMasksCpfAndCnpjAsTyped() {
        // Each setText goes through the field's mask. Eleven digits or fewer get CPF grouping, and
        // the 12-digit value switches to CNPJ grouping.
        usuario.setText("5299822");
        assertEquals("529.982.2", usuario.getText().toString());
        usuario.setText("52998224725");
        assertEquals("529.982.247-25", usuario.getText().toString());
        usuario.setText("112223330001");
        assertEquals("11.222.333/0001", usuario.getText().toString());
    }

    @Test
    public void emptyOrInvalidCpfCnpjSetsErrorAndSendsNothing() throws Exception {
        View progress = activity.findViewById(R.id.progress);
        // The cases run in order. The last one uses a valid CPF, so the error moves to the
        // password field.
        login("", "123456");
        assertEquals("Informe o CPF/CNPJ", usuario.getError().toString());
        login("52998224724", "123456");
        assertEquals("Informe um CPF/CNPJ válido", usuario.getError().toString());
        login("52998224725", "");
        assertEquals("Informe a senha", senha.getError().toString());
        // A request sent by mistake would have time to answer and post its result here, so the
        // checks below would catch it.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(App.getPrefs().getBoolean("logado", false));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        login("529.982.247-25", "errada");
        assertEquals("CPF/CNPJ ou senha inválidos", TestSupport.awaitAlert());
        assertFalse(App.getPrefs().getBoolean("logado", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noConnectionHidesProgressAndShowsMessage() throws Exception {
        // A port is bound and then closed, so nothing listens on it. Pointing https.proxyPort
        // there makes the app's HTTPS connection fail.
        String proxyPort = System.getProperty("https.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        String message;
        try {
            login("529.982.247-25", "123456");
            message = TestSupport.awaitAlert();
        } finally {
            // The old port is put back so that later tests in the same JVM reach the backend's
            // proxy again.
            System.setProperty("https.proxyPort", proxyPort);
        }
        assertEquals(activity.getString(R.string.erro_padrao), message);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertFalse(App.getPrefs().getBoolean("logado", false));
    }

    @Test
    public void storedSessionGoesStraightToMain() {
        // With logado true, the form is skipped and the activity finishes as soon as it starts.
        App.getPrefs().edit().putBoolean("logado", true).putString("usuario", "1").commit();
        AcessoActivity started = Robolectric.buildActivity(AcessoActivity.class).setup().get();
        Intent next = shadowOf(started).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(started.isFinishing());
    }
}
