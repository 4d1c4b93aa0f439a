/*
 * Resolves the package's launch intent through Robolectric's package manager. It checks that the
 * intent names AcessoActivity, then builds that activity from the same intent. It also checks that
 * the user field, the password field and the visible "Acessar" button are there.
 */
package br.com.cylalio.vidrobensandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.cylalio.vidrobensandroid.activity.AcessoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app as it starts: the manifest's launcher, AcessoActivity, with its login form. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // The backend is started here as in the other tests, with its data reloaded.
        TestSupport.startBackend();
    }

    @Test
    public void launcherOpensLoginForm() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("br.com.cylalio.vidrobensandroid");
        assertEquals(AcessoActivity.class.getName(), launch.getComponent().getClassName());
        // Building from the launch intent gives the activity the same intent a real launch would.
        AcessoActivity activity = Robolectric.buildActivity(AcessoActivity.class, launch).setup().get();
        assertTrue(activity.findViewById(R.id.edt_acesso_usuario) instanceof EditText);
        assertTrue(activity.findViewById(R.id.edt_acesso_senha) instanceof EditText);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_acessar).getVisibility());
        assertEquals("Acessar", ((Button) activity.findViewById(R.id.btn_acessar)).getText().toString());
    }
}
