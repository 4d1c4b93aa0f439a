package br.com.cylalio.vidrobensandroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.Callable;

import backend.BackendServer;

import org.robolectric.shadows.ShadowDialog;

/** Starts the backend stand-in on the port the JVM's https proxy names, and waits for Volley. */
public class TestSupport {

    public static void startBackend() throws Exception {
        BackendServer.start(Integer.getInteger("https.proxyPort"));
    }

    /** Waits for the app's alert dialog and gives its message. */
    public static String awaitAlert() throws Exception {
        await("the alert", () -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_txt_mensagem)).getText().toString();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
        }
        fail("timed out waiting for " + what);
    }
}
