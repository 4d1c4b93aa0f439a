package br.com.cylalio.vidrobensandroid.util;

public class Mask {

    /**
     * Takes out the mask characters: . - / ( ) and spaces.
     */
    public static String unmask(String s) {
        return s.replaceAll("[.\\-/() ]", "");
    }

    /**
     * Fills each # of the mask with the next character of the unmasked value and copies the
     * mask's other characters, stopping when the value runs out: "5299" with "###.###.###-##"
     * gives "529.9".
     */
    public static String format(String value, String mask) {
        String str = unmask(value);
        StringBuilder masked = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            if (i >= str.length())
                break;
            masked.append(m == '#' ? str.charAt(i++) : m);
        }
        return masked.toString();
    }
}
