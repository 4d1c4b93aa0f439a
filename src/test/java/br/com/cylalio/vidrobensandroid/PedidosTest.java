/*
 * Tests MainActivity's order list for user 1. setUp stores that user's session in prefs, and the
 * list loads from the backend. The helpers find views through activity.current_fragment, so they
 * follow whichever fragment is shown, the list or an order's items. awaitOrders idles the looper
 * until the adapter holds the expected count. Dates are picked in a DatePickerDialog kept in a
 * DialogFragment tagged "bp". They are stored in prefs under data_inicio and data_fim, and they
 * are sent to the backend, which keeps orders whose Data_ped falls between them.
 */
package br.com.cylalio.vidrobensandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cylalio.vidrobensandroid.activity.MainActivity;
import br.com.cylalio.vidrobensandroid.fragment.PedidosFragment;
import br.com.cylalio.vidrobensandroid.fragment.PedidosItensFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MainActivity's orders: the list, its date filter and search, and an order's items. */
@RunWith(RobolectricTestRunner.class)
public class PedidosTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // BackendServer.start reloads backend.json, but prefs persist, so a date filter stored by
        // one test is set again only where a test needs it.
        App.getPrefs().edit().putBoolean("logado", true).putString("usuario", "1").commit();
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View view(int id) {
        return activity.current_fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private ListView list() {
        return (ListView) view(R.id.lst_pedidos);
    }

    private void awaitOrders(int count) throws Exception {
        // list() is called again on each check, so a list that appears after a fragment change is
        // still found.
        TestSupport.await(count + " orders", () -> list().getAdapter().getCount() == count);
    }

    @Test
    public void listsTheUsersOrdersWithTotals() throws Exception {
        open();
        awaitOrders(3);
        // The totals come from the server's answer. The value is its two-decimal plain string with
        // a point, while the row uses R$ and a comma.
        assertEquals("3", text(R.id.txv_pedidos_total_pedidos));
        assertEquals("9", text(R.id.txv_pedidos_total_itens));
        assertEquals("3830.50", text(R.id.txv_pedidos_valor_total));
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("1001", ((TextView) row.findViewById(R.id.txv_adapter_pedido_nome)).getText().toString());
        assertEquals("10/01/2026", ((TextView) row.findViewById(R.id.txv_adapter_pedido_entrada)).getText().toString());
        assertEquals("Entregue (20/01/2026)", ((TextView) row.findViewById(R.id.txv_adapter_pedido_status)).getText().toString());
        assertEquals("R$ 1250,00", ((TextView) row.findViewById(R.id.txv_adapter_pedido_valor_total)).getText().toString());
        assertEquals(View.GONE, view(R.id.txv_empty).getVisibility());
    }

    @Test
    public void rangeWithNoOrdersShowsEmpty() throws Exception {
        // The fragment reads the stored dates when it opens. The 2025 range holds none of this
        // user's orders.
        App.getPrefs().edit().putString("data_inicio", "01/01/2025").putString("data_fim", "31/12/2025").commit();
        open();
        assertEquals("01/01/2025", text(R.id.edt_data_inicio));
        // The empty label appears only after the server's answer, so the test waits for it.
        TestSupport.await("the empty label", () -> view(R.id.txv_empty).getVisibility() == View.VISIBLE);
        assertEquals("0", text(R.id.txv_pedidos_total_pedidos));
        assertEquals(0, list().getAdapter().getCount());
    }

    private DatePickerDialog openPicker(int field) {
        view(field).performClick();
        // The looper is idled so that the picker's fragment transaction is committed before it is
        // looked up by tag.
        shadowOf(activity.getMainLooper()).idle();
        return (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bp")).getDialog();
    }

    private void pick(int field, int year, int month, int day) {
        DatePickerDialog picker = openPicker(field);
        // DatePicker months start at 0. For example, (2026, 1, 1) is 1 February and shows as
        // "01/02/2026".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void pickedDatesFilterAndAreKeptUntilCleared() throws Exception {
        open();
        awaitOrders(3);
        pick(R.id.edt_data_inicio, 2026, 1, 1);
        assertEquals("01/02/2026", text(R.id.edt_data_inicio));
        awaitOrders(2);
        assertEquals("01/02/2026", App.getPrefs().getString("data_inicio", ""));
        // Once a date is set, its icon turns into a close icon that clears the date.
        assertEquals(R.drawable.icon_close, shadowOf(((ImageView) view(R.id.imv_data_inicio)).getDrawable()).getCreatedFromResId());

        pick(R.id.edt_data_fim, 2026, 1, 28);
        awaitOrders(1);
        assertEquals("28/02/2026", App.getPrefs().getString("data_fim", ""));
        // a start after the end: the earlier orders leave the list
        pick(R.id.edt_data_inicio, 2026, 2, 1);
        // The server skips orders dated before 2026-03-01 and orders after 2026-02-28, so no order
        // passes both checks.
        awaitOrders(0);
        assertEquals(View.VISIBLE, view(R.id.txv_empty).getVisibility());
        // the end date's picker opens again on the end date picked
        assertEquals(28, openPicker(R.id.edt_data_fim).getDatePicker().getDayOfMonth());

        // Clearing writes an empty string rather than removing the key, as the "x" default below
        // proves. Only the end date of 28/02 still filters, which leaves two orders.
        view(R.id.ln_data_inicio).performClick();
        assertEquals("", text(R.id.edt_data_inicio));
        awaitOrders(2);
        assertEquals("", App.getPrefs().getString("data_inicio", "x"));
    }

    @Test
    public void searchKeepsMatchingOrders() throws Exception {
        open();
        awaitOrders(3);
        EditText pesquisar = (EditText) view(R.id.edt_pesquisar);
        // The counts are checked without waiting, so the search filters the list already loaded,
        // with no request. "100" matches two of the three codes.
        pesquisar.setText("100");
        assertEquals(2, list().getAdapter().getCount());
        pesquisar.setText("999");
        assertEquals(View.VISIBLE, view(R.id.txv_empty).getVisibility());
        assertEquals("Informe o código do Pedido que deseja.", text(R.id.txv_empty));
        pesquisar.setText("");
        assertEquals(3, list().getAdapter().getCount());
        assertEquals(View.GONE, view(R.id.txv_empty).getVisibility());
    }

    @Test
    public void tapOnOrderOpensItsItemsAndBack() throws Exception {
        open();
        awaitOrders(3);
        // The row view for position 2, the third order, is built for the click.
        list().performItemClick(list().getAdapter().getView(2, null, list()), 2, 0);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.current_fragment instanceof PedidosItensFragment);
        assertEquals("Pedido: 2010", text(R.id.pedido));
        assertEquals("#103", text(R.id.ofos));
        assertEquals("Maria Souza", text(R.id.cliente));
        assertEquals("Corte (22/03/2026)", text(R.id.status));
        ListView itens = (ListView) view(R.id.lst_pedidos_itens);
        // The items list gets its adapter only when the server's answer arrives.
        TestSupport.await("the items", () -> itens.getAdapter() != null);
        assertEquals(2, itens.getAdapter().getCount());
        assertEquals("3", text(R.id.txv_itens_total));
        assertEquals("R$ 1800,00", text(R.id.txv_itens_valor_total));

        // Going back shows the list fragment again, which loads its three orders.
        view(R.id.ln_voltar).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.current_fragment instanceof PedidosFragment);
        awaitOrders(3);
    }
}
