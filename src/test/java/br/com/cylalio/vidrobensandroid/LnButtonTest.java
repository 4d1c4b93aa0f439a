/*
 * Builds LnButton directly from a Robolectric attribute set and inspects its child views. In text
 * mode the attributes set the TextView's text, colour and size. When lnbImvSrc is given, the text
 * is hidden even if lnbTxvText is set, and the ImageView shows that drawable at the given width.
 */
package br.com.cylalio.vidrobensandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cylalio.vidrobensandroid.components.LnButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LnButton inflated with its attributes: text mode, or image mode. */
@RunWith(RobolectricTestRunner.class)
public class LnButtonTest {

    @Test
    public void textModeShowsTextInItsColourAndSize() {
        LnButton button = new LnButton(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lnbTxvText, "Entrar")
                .addAttribute(R.attr.lnbTxvColor, "#FF0000")
                .addAttribute(R.attr.lnbTxvSize, "20px")
                .build());
        TextView text = button.findViewById(R.id.txv_button_default_text);
        assertEquals("Entrar", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertEquals(20f, text.getTextSize(), 0.01f);
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    @Test
    public void imageModeHidesTextAndShowsImage() {
        LnButton button = new LnButton(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lnbTxvText, "Entrar")
                .addAttribute(R.attr.lnbImvSrc, "@drawable/icon_close")
                .addAttribute(R.attr.lnbImvWidth, "30px")
                .build());
        ImageView image = button.findViewById(R.id.imv_button_default_img);
        assertEquals(View.GONE, button.findViewById(R.id.txv_button_default_text).getVisibility());
        // The shadow records which resource the drawable came from, and that is how the image is
        // identified.
        assertEquals(R.drawable.icon_close, shadowOf(image.getDrawable()).getCreatedFromResId());
        // "30px" becomes a layout width of 30 pixels.
        assertEquals(30, image.getLayoutParams().width);
    }
}
