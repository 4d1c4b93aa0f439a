/*
 * Sends a POST through Volley with form parameters, turns the response body into an instance of
 * model with Gson, and hands it to the listener. A progress view is shown or hidden according to
 * controle_progress: from the constructor, from the parsing worker thread through a Handler, and
 * from the error listener. Connection and parse failures end in the error listener, which logs the
 * cause and shows an Alert with a message taken from string resources.
 */
package br.com.cylalio.vidrobensandroid.volley;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import br.com.cylalio.vidrobensandroid.R;
import br.com.cylalio.vidrobensandroid.util.Alert;
import br.com.cylalio.vidrobensandroid.util.Util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class VolleyRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Class<T> model;
    private final HashMap<String, String> params;
    private View progress;
    private final Response.Listener<T> listener;
    private String url;
    // 1: mostra e esconde o progresso; -1: só mostra; -2: só esconde
    private int controle_progress;
    /**
     * Created in the constructor, so it posts to the looper of the constructing thread; building
     * the request on the main thread lets progress be hidden on the UI thread.
     */
    private Handler handler;

    public VolleyRequest(final String url, HashMap<String, String> params, Class<T> model, View progress, int controle_progress, final Context ctx, Response.Listener<T> listener) {
        // When no response is parsed (no connection, a timeout, an HTTP error status), this
        // listener hides progress as parseNetworkResponse would, then shows a message.
        super(Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley delivers errors on the main thread, so the view can be touched directly;
                // after a parse failure the finally block in parseNetworkResponse also hides it,
                // which is harmless.
                if (controle_progress == 1 || controle_progress == -2)
                    Util.handleProgress(false, progress);
                // Without a cause, the fixed text "Erro desconhecido" is logged and matches
                // neither check below, so the default message is shown.
                String erro = error.getCause() != null ? error.getCause().toString() : "Erro desconhecido";
                Log.e("volley_request", erro);
                error.printStackTrace();
                String msg = ctx.getResources().getString(R.string.erro_padrao);
                // The cause text is matched by class name: a host lookup failure gets the
                // no-internet message, and every other failure gets erro_padrao.
                if (erro.contains("UnknownHostException")) {
                    msg = ctx.getResources().getString(R.string.erro_internet);
                } else if (erro.contains("JsonSyntaxException")) {
                    msg = ctx.getResources().getString(R.string.erro_padrao);
                }
                Alert.showText(ctx, msg);
            }
        });
        // The progress view appears when the request is constructed, not when it is queued.
        if (controle_progress == 1 || controle_progress == -1) {
            Util.handleProgress(true, progress);
        }
        handler = new Handler();
        this.model = model;
        this.progress = progress;
        this.listener = listener;
        this.params = params;
        this.url = url;
        this.controle_progress = controle_progress;
    }

    @Override
    public HashMap<String, String> getParams() {
        // Volley builds the form-encoded POST body from this map; null means no body.
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        // Called on the main thread with the object produced by parseNetworkResponse.
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from the Content-Type header, falling back to Volley's
            // default.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.i("volley_request_env", "url:" + url + " - params:" + (params != null ? params.toString() : ""));
            Log.i("volley_request_ret", Util.s(json));
            return Response.success(gson.fromJson(json, model), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // A ParseError is routed to the constructor's error listener, whose cause text then
            // selects the message.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } finally {
            // esconde o progresso na thread principal
            if (controle_progress == 1 || controle_progress == -2) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Util.handleProgress(false, progress);
                    }
                });
            }
        }
    }
}
