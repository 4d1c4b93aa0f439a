/*
 * Calls CPF_CNPJ and Util directly on fixed values, with no activity or backend. It covers
 * check-digit validation, the mask chosen by length, conversion of ISO dates to dd/MM/yyyy, and
 * reading JSON fields that are missing or empty.
 */
package br.com.cylalio.vidrobensandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.cylalio.vidrobensandroid.util.CPF_CNPJ;
import br.com.cylalio.vidrobensandroid.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs rest on: CPF/CNPJ check digits and masks, dates and JSON text. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void cpfAndCnpjCheckDigits() {
        assertTrue(CPF_CNPJ.isValidCPF("529.982.247-25"));
        assertTrue(CPF_CNPJ.isValidCPF("52998224725"));
        // The first case changes the last check digit and the second changes the one before it.
        // Both are refused.
        assertFalse(CPF_CNPJ.isValidCPF("529.982.247-26"));
        assertFalse(CPF_CNPJ.isValidCPF("529.982.247-15"));
        // A CPF made of one repeated digit is refused.
        assertFalse(CPF_CNPJ.isValidCPF("111.111.111-11"));
        assertFalse(CPF_CNPJ.isValidCPF("5299822472"));
        assertFalse(CPF_CNPJ.isValidCPF(null));
        assertTrue(CPF_CNPJ.isValidCNPJ("11.222.333/0001-81"));
        assertFalse(CPF_CNPJ.isValidCNPJ("11.222.333/0001-82"));
        assertFalse(CPF_CNPJ.isValidCNPJ("11.222.333/0001-71"));
        assertFalse(CPF_CNPJ.isValidCNPJ("00.000.000/0000-00"));
        // A valid CPF is not a valid CNPJ, and a valid CNPJ is not a valid CPF.
        assertFalse(CPF_CNPJ.isValidCNPJ("52998224725"));
        assertFalse(CPF_CNPJ.isValidCPF("11222333000181"));
    }

    @Test
    public void formatPicksTheMaskByLength() {
        assertEquals("529.982.247-25", CPF_CNPJ.format("52998224725"));
        assertEquals("529.982.247-25", CPF_CNPJ.format("529.982.247-25"));
        assertEquals("11.222.333/0001-81", CPF_CNPJ.format("11222333000181"));
        // Thirteen digits get the CNPJ mask cut short. In the last case, 15 digits come back as
        // bare digits with no mask.
        assertEquals("11.222.333/0001-8", CPF_CNPJ.format("1122233300018"));
        assertEquals("112223330001810", CPF_CNPJ.format("11.222.333/0001-810"));
    }

    @Test
    public void toDateBR() {
        // The date part of an ISO value is kept and any time is dropped. Null, empty, "-" and a
        // value already in dd/MM/yyyy all give "-", while "sem-data" comes back unchanged.
        assertEquals("10/01/2026", Util.toDateBR("2026-01-10"));
        assertEquals("10/01/2026", Util.toDateBR("2026-01-10 13:45:00"));
        assertEquals("-", Util.toDateBR(null));
        assertEquals("-", Util.toDateBR(""));
        assertEquals("-", Util.toDateBR("-"));
        assertEquals("-", Util.toDateBR("10/01/2026"));
        assertEquals("sem-data", Util.toDateBR("sem-data"));
    }

    @Test
    public void jsStrTGivesDashForMissingValues() throws Exception {
        JSONObject js = new JSONObject("{\"a\":\"x\",\"n\":12.5,\"nulo\":null,\"vazio\":\"\",\"texto\":\"null\"}");
        // jsStrT gives "-" for a missing key, a JSON null, an empty string or the text "null", and
        // a number comes back as its text. jsStr gives "" for the last two of these.
        assertEquals("x", Util.jsStrT(js, "a"));
        assertEquals("12.5", Util.jsStrT(js, "n"));
        assertEquals("-", Util.jsStrT(js, "falta"));
        assertEquals("-", Util.jsStrT(js, "nulo"));
        assertEquals("-", Util.jsStrT(js, "vazio"));
        assertEquals("-", Util.jsStrT(js, "texto"));
        assertEquals("", Util.jsStr(js, "texto"));
        assertEquals("", Util.jsStr(js, "vazio"));
    }
}
