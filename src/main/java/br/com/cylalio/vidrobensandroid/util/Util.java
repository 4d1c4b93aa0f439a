/*
 * Static helpers used across screens: HTML to Spanned, dp to pixels, null-tolerant reads from
 * org.json objects, progress visibility, e-mail checks, date and money formatting for display, and
 * a dimming touch effect. The methods share no state and work only on their arguments.
 */
package br.com.cylalio.vidrobensandroid.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    public static Spanned fromHtml(String html) {
        Spanned result;
        // From API 24 the two-argument form is used with legacy mode; older versions only have the
        // one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    public static int convertDpToPixels(int dpToConvert, Context ctx) {
        // The cast truncates: 3dp at density 1.5 gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpToConvert, ctx.getResources().getDisplayMetrics());
    }

    public static String jsStr(JSONObject js, String property) throws JSONException {
        // A missing key, a JSON null or a value whose text is "null" all give ""; anything else
        // goes through getString, which returns numbers and booleans as their text.
        return js.has(property) && !js.isNull(property) && !String.valueOf(js.get(property)).equals("null") ? js.getString(property) : "";
    }

    public static String jsStrT(JSONObject js, String property) throws JSONException {
        // Same checks as jsStr, but an empty value also counts as absent and the placeholder is
        // "-".
        return js.has(property) && !js.isNull(property) && !String.valueOf(js.get(property)).isEmpty() && !String.valueOf(js.get(property)).equals("null") ? js.getString(property) : "-";
    }

    public static int jsInt(JSONObject js, String property) throws JSONException {
        // Falls back to 0 only for absent or null values; non-numeric text still reaches getInt,
        // which can throw JSONException.
        return js.has(property) && !js.isNull(property) && !String.valueOf(js.get(property)).equals("null") ? js.getInt(property) : 0;
    }

    public static void handleProgress(boolean visible, View progress) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static boolean isValidEmail(String target) {
        return target != null && !target.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String toDateBR(String date) {
        // Null, empty, "-" or text without a dash all become "-"; on a ParseException the input is
        // returned unchanged.
        if (date != null && !date.isEmpty() && !date.equals("-") && date.contains("-")) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // DateFormat.parse(String) can stop before the end of the text, so a value with a
                // time after the date still converts.
                Date dt = df.parse(date);
                df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                date = df.format(dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            date = "-";
        }
        return date;
    }

    public static String s(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    public static boolean viewClickEffect(View v, MotionEvent event) {
        // The caller's touch listener returns false, so the view's own handling runs; a clickable
        // view claims ACTION_DOWN and therefore receives the later UP or CANCEL.
        if (!v.isClickable()) {
            v.setClickable(true);
        }
        AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A zero-length animation from 0.5 to 0.5 kept with fillAfter holds the view at
                // half opacity while it is pressed.
                alpha.setDuration(0);
                alpha.setFillAfter(true);
                v.startAnimation(alpha);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setSelected(false);
                // Without fillAfter the animation ends at once and the view returns to full
                // opacity.
                alpha.setFillAfter(false);
                v.startAnimation(alpha);
                break;
        }
        // Returning false lets the normal click still fire.
        return false;
    }

    public static String convertValorTotal(double v) {
        // arredonda para duas casas decimais (HALF_UP).
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(v)).setScale(2, BigDecimal.ROUND_HALF_UP);
        // transformando em string.
        String valorDecimal = bigDecimal.toString();
        // troca o ponto decimal por vírgula.
        valorDecimal = valorDecimal.replaceAll("\\.", ",");
        return valorDecimal;
    }

}
