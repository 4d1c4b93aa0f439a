/*
 * Validates CPF (11 digits) and CNPJ (14 digits) numbers with the mod-11 check-digit scheme, and
 * formats or live-masks either one in an EditText. Both validators unmask the input, reject wrong
 * lengths and strings made of one repeated character, then recompute the two check digits with
 * calcularDigito and compare the rebuilt number with the input. format chooses the mask by digit
 * count, and getDynamicMask applies format on every text change.
 */
package br.com.cylalio.vidrobensandroid.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CPF_CNPJ {

    /**
     * Weights are right-aligned against the digits, so 9 CPF digits use 10..2 and 10 digits use
     * 11..2; for CNPJ, 12 digits use 5,4,3,2,9..2 and 13 use the full table.
     */
    private final static int[] pesoCPF = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};
    private final static int[] pesoCNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * Multiplies each digit by its right-aligned weight and sums. For CPF base 111444777 the sum
     * is 162, 162 % 11 = 8, so the digit is 3; with 1114447773 the sum is 204, remainder 6, digit
     * 5, giving check digits 35.
     */
    private static int calcularDigito(String str, int[] peso) {
        int soma = 0;
        for (int indice = str.length() - 1, digito; indice >= 0; indice--) {
            digito = Integer.parseInt(str.substring(indice, indice + 1));
            soma += digito * peso[peso.length - str.length() + indice];
        }
        soma = 11 - soma % 11;
        // A remainder of 0 or 1 gives 11 or 10, which both map to 0.
        return soma > 9 ? 0 : soma;
    }

    public static boolean isValidCPF(String cpfint) {

        if (cpfint == null) {
            return false;
        }

        Integer digito1;
        Integer digito2;
        boolean valido = false;
        cpfint = Mask.unmask(cpfint);

        // The backreference pattern matches a string of one character repeated, such as eleven
        // zeros, which the checksum alone would accept.
        if (cpfint.length() == 11 && !cpfint.matches("(.)\\1+")) {
            digito1 = calcularDigito(cpfint.substring(0, 9), pesoCPF);
            // The second digit is computed over the nine base digits plus the first check digit.
            digito2 = calcularDigito(cpfint.substring(0, 9) + digito1, pesoCPF);
            valido = cpfint.equals(cpfint.substring(0, 9) + digito1.toString() + digito2.toString());
        }

        return valido;

    }

    public static boolean isValidCNPJ(String cnpjint) {

        if (cnpjint == null) {
            return false;
        }

        Integer digito1;
        Integer digito2;
        boolean valido = false;
        cnpjint = Mask.unmask(cnpjint);

        if (cnpjint.length() == 14 && !cnpjint.matches("(.)\\1+")) {
            digito1 = calcularDigito(cnpjint.substring(0, 12), pesoCNPJ);
            digito2 = calcularDigito(cnpjint.substring(0, 12) + digito1, pesoCNPJ);
            valido = cnpjint.equals(cnpjint.substring(0, 12) + digito1.toString() + digito2.toString());
        }

        return valido;

    }

    public static String format(String value) {
        String val = Mask.unmask(value);
        // Up to 11 digits gets the CPF mask and 12 to 14 the CNPJ mask; more than 14 returns the
        // unmasked digits.
        if (val.length() <= 11) {
            //mascara de CPF
            val = Mask.format(value, "###.###.###-##");
        } else if (val.length() > 11 && val.length() <= 14) {
            //mascara de CNPJ
            val = Mask.format(value, "##.###.###/####-##");
        }
        return val;
    }

    public static TextWatcher getDynamicMask(final EditText input) {

        return new TextWatcher() {

            String old = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = Mask.unmask(s.toString());
                // setText below fires onTextChanged again; as long as unmasking the formatted text
                // gives back str, that second call matches old and stops.
                if (!str.equals(old)) {
                    old = str;
                    String mask = format(str);
                    input.setText(mask);
                    // The caret goes to the end, since replacing the text would otherwise reset
                    // it.
                    input.setSelection(mask.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

    }

}
