/*
 * Builds modal yes/no dialogs from the dialog_sim_nao layout and, on top of them, single-button
 * message alerts. Each showText overload creates an AlertDialog, which wraps a ConfirmationDialog
 * whose sim() forwards to a no-op ok(), relabels the yes button "OK" and hides the no button.
 * ConfirmationDialog builds and shows its window inside its own constructor, so a subclass only
 * has to supply sim() and, if needed, nao(). Each button runs its callback first and then
 * dismisses the dialog.
 */
package br.com.cylalio.vidrobensandroid.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import br.com.cylalio.vidrobensandroid.R;

public class Alert {

    public static void showText(Context context, String titulo, String text) {
        new AlertDialog(context, titulo, text, null).show();
    }

    /**
     * Without a title argument the alert uses the fixed title "Atenção!"; the Spanned overloads
     * pass a null text so the html branch in create is the one taken.
     */
    public static void showText(Context context, String text) {
        new AlertDialog(context, "Atenção!", text, null).show();
    }

    public static void showText(Context context, Spanned html) {
        new AlertDialog(context, "Atenção!", null, html).show();
    }

    public static void showText(Context context, String titulo, Spanned html) {
        new AlertDialog(context, titulo, null, html).show();
    }

    /**
     * The dialog is already visible when a subclass constructor returns, because create ends by
     * calling show().
     */
    public abstract static class ConfirmationDialog {

        private Dialog dialog;
        private Button btn_sim, btn_nao;

        public ConfirmationDialog(Context context, String titulo, String text) {
            create(context, titulo, text, null);
        }

        public ConfirmationDialog(Context context, String titulo, String text, Spanned html) {
            create(context, titulo, text, html);
        }

        private void create(Context context, String titulo, String text, Spanned html) {

            dialog = new Dialog(context, R.style.customDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_sim_nao);
            // With both flags off, neither the back key nor a touch outside closes the dialog, so
            // it stays until a button is pressed or dismiss() is called.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            btn_sim = dialog.findViewById(R.id.dialog_btn_sim);
            btn_nao = dialog.findViewById(R.id.dialog_btn_nao);
            TextView tituloTextView = dialog.findViewById(R.id.dialog_sim_nao_txt_titulo);
            tituloTextView.setText(titulo);
            TextView mensagem = dialog.findViewById(R.id.dialog_txt_mensagem);
            // Plain text takes priority over html when both are given; with neither, the message
            // is not set and linear_mensagem keeps whatever visibility the layout gives it.
            if (text != null && !text.isEmpty()) {
                mensagem.setText(text);
                dialog.findViewById(R.id.linear_mensagem).setVisibility(View.VISIBLE);
            } else if (html != null) {
                mensagem.setText(html);
                dialog.findViewById(R.id.linear_mensagem).setVisibility(View.VISIBLE);
            }

            btn_sim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before dismiss(), so it still sees the dialog open.
                    sim();
                    dismiss();
                }
            });

            btn_nao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nao();
                    dismiss();
                }
            });

            show();

        }

        protected abstract void sim();

        /**
         * Default no-op, so pressing the no button just closes the dialog unless a subclass in
         * this package overrides it.
         */
        void nao() {
        }

        public void show() {
            final Window window = dialog.getWindow();
            if (window != null) {
                // Keeps the soft keyboard hidden while the dialog is up.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            dialog.show();
        }

        void dismiss() {
            dialog.dismiss();
        }

        Button getButtonSim() {
            return btn_sim;
        }

        Button getButtonNao() {
            return btn_nao;
        }

    }

    private static class AlertDialog {

        private ConfirmationDialog dialog;

        AlertDialog(Context context, String titulo, String text, Spanned html) {

            dialog = new ConfirmationDialog(context, titulo, text, html) {
                @Override
                protected void sim() {
                    ok();
                }
            };

            // These changes happen after ConfirmationDialog's constructor has already shown the
            // dialog, so they are applied to a visible window.
            dialog.getButtonSim().setText("OK");
            dialog.getButtonNao().setVisibility(View.GONE);

        }

        /**
         * Hook reached through sim(); as it does nothing, OK only closes the alert.
         */
        void ok() {
        }

        void show() {
            dialog.show();
        }

        void dismiss() {
            dialog.dismiss();
        }

    }

}
