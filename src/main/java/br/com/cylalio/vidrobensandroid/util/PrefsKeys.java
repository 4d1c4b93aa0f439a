/*
 * Shared key names for stored preference values, so readers and writers use one spelling.
 */
package br.com.cylalio.vidrobensandroid.util;

public class PrefsKeys {

    public static final String REGISTRATION_ID = "registration_id";
    public static final String TOKEN_REFRESH = "token_refresh";

    public static final String PRODUTOS = "produtos";
    public static final String CATEGORIAS = "categorias";

}
