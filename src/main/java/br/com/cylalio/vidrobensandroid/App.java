/*
 * Holds process-wide app state: the backend base URL that request paths are appended to, and one
 * private SharedPreferences store opened at startup.
 */
package br.com.cylalio.vidrobensandroid;

import android.app.Application;
import android.content.SharedPreferences;

public class App extends Application {

    private static final String PREFS = "PREFS";
    private static SharedPreferences prefs;
    private static final String host = "https://app-backend.example/";

    @Override
    public void onCreate() {
        super.onCreate();
        // prefs is only assigned here, so getPrefs returns null until this Application's onCreate
        // has run.
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    public static String getHost() {
        return host;
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }
}
