/*
 * A LinearLayout button that inflates a fixed layout holding a TextView and an ImageView and
 * configures them from XML attributes. When an image resource is given, the text is hidden and the
 * image is sized, aligned and given margins; otherwise the text gets its string, color, size,
 * alignment and margins. Alignment values are comma-separated words and margins are four
 * comma-separated dp integers. setText changes the label after construction.
 */
package br.com.cylalio.vidrobensandroid.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.cylalio.vidrobensandroid.R;
import br.com.cylalio.vidrobensandroid.util.Util;

public class LnButton extends LinearLayout{

    /**
     * Set only by init, so it stays null when init is skipped in the layout editor.
     */
    TextView txv_text;

    /**
     * Passes no attributes, so init falls back to the default color, size and dimensions.
     */
    public LnButton(Context context){
        this(context, null);
    }

    /**
     * Setup is skipped in the layout editor preview, so there the button shows no inflated
     * content.
     */
    public LnButton(Context ctx,AttributeSet attrs){
        super(ctx, attrs);
        //verifica se a view está sendo mostrada no Design do Studio
        if(!isInEditMode())
            init(ctx, attrs);
    }

    private void init(Context ctx, AttributeSet attrs){
        //carrega dados dos attrs.xml
        TypedArray tArr = ctx.obtainStyledAttributes(attrs, R.styleable.optionsPrimaryButton,0,0);
        // A single-attribute array, so the image resource is read at index 0.
        TypedArray tBg = ctx.obtainStyledAttributes(attrs,new int[]{R.attr.lnbImvSrc});
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Attaches the layout as children of this button; it must run before the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.button_default, this, true);
        //inicializo os atributos de texto
        String
                lnbTxvText = tArr.getString(R.styleable.optionsPrimaryButton_lnbTxvText),
                lnbTxvAlign = tArr.getString(R.styleable.optionsPrimaryButton_lnbTxvAlign),
                lnbTxvMargin = tArr.getString(R.styleable.optionsPrimaryButton_lnbTxvMargin);
        // White is used when no text color is set.
        int
                lnbTxvColor = tArr.getColor(
                        R.styleable.optionsPrimaryButton_lnbTxvColor,
                        ContextCompat.getColor(ctx, R.color.white));

        // getDimension returns pixels, and the 16 dp fallback is converted to pixels too, which is
        // why setTextSize later uses COMPLEX_UNIT_PX.
        float
                lnbTxvSize = tArr.getDimension(
                    R.styleable.optionsPrimaryButton_lnbTxvSize,
                    Util.convertDpToPixels(16, ctx));

        //inicializo os atributos de imagem
        int
                lnbImvSrc = tBg.getResourceId(0, 0),//imagem deve ser mandada manualmente
                lnbImvHeight = (int) tArr.getDimension(
                    R.styleable.optionsPrimaryButton_lnbImvHeight,
                    LayoutParams.WRAP_CONTENT),
                lnbImvWidth = (int) tArr.getDimension(
                    R.styleable.optionsPrimaryButton_lnbImvWidth,
                    LayoutParams.WRAP_CONTENT);
        String
                lnbImvAlign = tArr.getString(R.styleable.optionsPrimaryButton_lnbTxvAlign),
                lnbImvMargin = tArr.getString(R.styleable.optionsPrimaryButton_lnbTxvMargin);
        //envia para as views do layout
        txv_text = this.findViewById(R.id.txv_button_default_text);
        ImageView imv_img = this.findViewById(R.id.imv_button_default_img);

        // A resource id of 0 means no image was given, which selects the text branch; lnbImvHeight
        // and lnbImvWidth fall back to WRAP_CONTENT, so getDimension returns -2 and the int cast
        // keeps it as WRAP_CONTENT.
        if(lnbImvSrc!=0){
            txv_text.setVisibility(GONE);
            imv_img.setImageResource(lnbImvSrc);
            // These params are taken from txv_text, resized, then applied to the image view once
            // the try block ends.
            RelativeLayout.LayoutParams imvParams =
                    (RelativeLayout.LayoutParams) txv_text.getLayoutParams();
            //coloco os valores obtidos nas XMLs
            imvParams.height = lnbImvHeight;
            imvParams.width = lnbImvWidth;
            try{//caso haja algum erro
                // Only exact "left" and "bottom" add rules, so "left,bottom" adds both while "
                // bottom" with a space or any other word is ignored.
                if(lnbImvAlign!=null){
                    //separo os valores por vírgula
                    String[] aligns = lnbImvAlign.split(",");
                    //aplico as configurações
                    for(String align: aligns){
                        if(align.equals("left")) imvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        else if(align.equals("bottom")) imvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                }
                if(lnbImvMargin!=null){
                    //separo os valores por vigula
                    String[] margins = lnbImvMargin.split(",");
                    // Each of the four parts is dp converted to pixels, so "8,4,8,4" gives left 8,
                    // top 4, right 8, bottom 4 dp; fewer parts or a non-integer throws and the
                    // margins are left unchanged.
                    int imvAlignLeft = Util.convertDpToPixels(Integer.parseInt(margins[0]), ctx),
                            imvAlignTop = Util.convertDpToPixels(Integer.parseInt(margins[1]), ctx),
                            imvAlignRight = Util.convertDpToPixels(Integer.parseInt(margins[2]), ctx),
                            imvAlignBottom = Util.convertDpToPixels(Integer.parseInt(margins[3]), ctx);
                    imvParams.setMargins(
                            imvAlignLeft,
                            imvAlignTop,
                            imvAlignRight,
                            imvAlignBottom);
                }
            }catch(Exception e){
                // Alignment rules already added before a failure stay in place, and the params are
                // still applied below.
                e.printStackTrace();
            }
            //aplico os parâmetros
            imv_img.setLayoutParams(imvParams);
        }else{
            //defini o texto
            if(lnbTxvText!=null) txv_text.setText(lnbTxvText);
            //defini a cor do texto
            txv_text.setTextColor(lnbTxvColor);
            //defini o tamanho do texto
            txv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,lnbTxvSize);
            //pego os Atributos do TextView
            RelativeLayout.LayoutParams txvRParams =
                    (RelativeLayout.LayoutParams) txv_text.getLayoutParams();
            // Same alignment and margin parsing as the image branch, applied to the text view's
            // params.
            try{//caso haja algum erro
                if(lnbTxvAlign!=null){
                    //separo os valores por vírgula
                    String[] aligns = lnbTxvAlign.split(",");
                    //aplico as configurações
                    for(String align: aligns){
                        if(align.equals("left")) txvRParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        else if(align.equals("bottom")) txvRParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                }
                // The value must hold four comma-separated integers in dp, such as "0,10,0,10";
                // otherwise the exception is caught and no margin is set.
                if(lnbTxvMargin!=null){
                    //separo os valores por vigula
                    String[] margins = lnbTxvMargin.split(",");
                    int txvAlignLeft = Util.convertDpToPixels(Integer.parseInt(margins[0]), ctx),
                            txvAlignTop = Util.convertDpToPixels(Integer.parseInt(margins[1]), ctx),
                            txvAlignRight = Util.convertDpToPixels(Integer.parseInt(margins[2]), ctx),
                            txvAlignBottom = Util.convertDpToPixels(Integer.parseInt(margins[3]), ctx);
                    txvRParams.setMargins(
                            txvAlignLeft,
                            txvAlignTop,
                            txvAlignRight,
                            txvAlignBottom);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        //limpo a memória dos atributos
        tArr.recycle();
        // Both arrays are released only here, after every attribute has been read from them.
        tBg.recycle();
    }
    /**
     * Works only after init has run, since txv_text is assigned there.
     */
    public void setText(String s){
        this.txv_text.setText(s);
    }

}
