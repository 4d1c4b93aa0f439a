/*
 * Keeps a static shared instance and a Volley RequestQueue built lazily. addToRequestQueue makes
 * the queue on its first call and puts each later request on that same queue.
 */
package br.com.cylalio.vidrobensandroid.volley;

import android.content.Context;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One RequestQueue for the whole app, made on the application context.
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private final Context ctx;
    private RequestQueue requestQueue;

    public VolleySingleton(Context ctx) {
        // The application context is kept rather than the one given, so an instance made from an
        // Activity does not hold on to that Activity.
        this.ctx = ctx.getApplicationContext();
    }

    public synchronized VolleySingleton getInstance(Context ctx, View progress) {
        if (instance == null)
            instance = new VolleySingleton(ctx);
        return instance;
    }

    public synchronized <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(ctx);
        requestQueue.add(request);
    }
}
