/*
 * Lists a user's orders between two optional dates and lets the list be searched by order code.
 * onCreateView restores the saved dates, wires the date rows, pickers and search box, and calls
 * get. get stores the dates in preferences and posts them to the server; its listener fills the
 * totals, keeps the result in itens_full and refreshes the adapter. Picking or clearing a date
 * calls get again, the search watcher filters itens_full locally, and tapping a row opens
 * PedidosItensFragment with that order.
 */
package br.com.cylalio.vidrobensandroid.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cylalio.vidrobensandroid.App;
import br.com.cylalio.vidrobensandroid.R;
import br.com.cylalio.vidrobensandroid.adapter.PedidoAdapter;
import br.com.cylalio.vidrobensandroid.util.Util;
import br.com.cylalio.vidrobensandroid.volley.VolleyRequest;

import com.android.volley.Response;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.gson.JsonElement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedidosFragment extends ParentFragment implements AdapterView.OnItemClickListener {

    private ListView lst_pedidos;
    private EditText edt_data_inicio;
    private EditText edt_data_fim;
    private EditText edt_pesquisar;
    private TextView txv_empty;
    private TextView txv_total_pedidos;
    private TextView txv_total_itens;
    private TextView txv_valor_total;
    private ImageView imv_data_inicio;
    private ImageView imv_data_fim;
    private PedidoAdapter adapter;
    /**
     * Holds the last list from the server; the search filters this array and shows it again when
     * cleared.
     */
    private JSONArray itens_full;
    /**
     * Last date chosen in each picker, reused as its preselected date; the month is the picker's
     * zero-based value, and all six fields stay 0 until a date is picked in this instance.
     */
    int year_inicio;
    int month_inicio;
    int day_inicio;
    int year_fim;
    int month_fim;
    int day_fim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_pedidos, container, false);

        lst_pedidos = v.findViewById(R.id.lst_pedidos);
        txv_empty = v.findViewById( R.id.txv_empty );
        txv_total_pedidos = v.findViewById( R.id.txv_pedidos_total_pedidos );
        txv_total_itens = v.findViewById( R.id.txv_pedidos_total_itens );
        txv_valor_total = v.findViewById( R.id.txv_pedidos_valor_total );
        edt_data_inicio = v.findViewById(R.id.edt_data_inicio);
        edt_data_fim = v.findViewById(R.id.edt_data_fim);
        edt_pesquisar = v.findViewById(R.id.edt_pesquisar);

        lst_pedidos.setOnItemClickListener(this);

        LinearLayout ln_data_inicio = v.findViewById(R.id.ln_data_inicio);
        LinearLayout ln_data_fim = v.findViewById(R.id.ln_data_fim);
        imv_data_inicio = v.findViewById(R.id.imv_data_inicio);
        imv_data_fim = v.findViewById(R.id.imv_data_fim);

        // Dates saved by the last get call are restored, so the range survives leaving and
        // returning; an empty string means no date and keeps the calendar icon.
        String data_inicio = App.getPrefs().getString("data_inicio", "");
        String data_fim = App.getPrefs().getString("data_fim", "");

        // The close icon marks a filled date; the row listeners below decide from the field text,
        // not from the icon.
        if ( !data_inicio.isEmpty() ) { imv_data_inicio.setImageResource(R.drawable.icon_close); }
        if ( !data_fim.isEmpty() ) { imv_data_fim.setImageResource(R.drawable.icon_close); }

        edt_data_inicio.setText( data_inicio );
        edt_data_fim.setText( data_fim );

        // Crio o método de click dos botões de data
        // Se estiver preenchido apaga a data e recarrega a lista
        ln_data_inicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click only clears an existing date and reloads; with the field already empty
                // it does nothing.
                if (!edt_data_inicio.getText().toString().isEmpty()){
                    imv_data_inicio.setImageResource(R.drawable.icon_calendar);
                    edt_data_inicio.setText("");
                    get();
                }
            }
        });
        ln_data_fim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!edt_data_fim.getText().toString().isEmpty()){
                    imv_data_fim.setImageResource(R.drawable.icon_calendar);
                    edt_data_fim.setText("");
                    get();
                }
            }
        });

        // Ao clicar no EditText de Data abre o date picker
        edt_data_inicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored year, month and day are read at click time and passed as the picker's
                // preselected date.
                picker( edt_data_inicio, year_inicio, month_inicio, day_inicio, true, "Selecione a data Início" );
            }
        });
        edt_data_fim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker( edt_data_fim, year_fim, month_fim, day_fim, false, "Selecione a data Final" );
            }
        });


        edt_pesquisar.addTextChangedListener( watcher );

        // Starts empty so the adapter and the search have a list before the first response
        // arrives.
        itens_full = new JSONArray();
        adapter = new PedidoAdapter(ctx, itens_full);
        lst_pedidos.setAdapter( adapter );

        get();

        return v;

    }

    /**
     *  Faço o post com as datas, se for vazio é enviada vazio mesmo
     */

    private void get(){

        try {

            // The text is either empty or in the day/month/year form written by picker or restored
            // from preferences.
            String data_inicio = edt_data_inicio.getText().toString();
            String data_fim = edt_data_fim.getText().toString();

            // Saved before the request, so onCreateView restores the same range even if the
            // request fails.
            SharedPreferences.Editor edit = App.getPrefs().edit();
            edit.putString("data_inicio", data_inicio);
            edit.putString("data_fim", data_fim );
            edit.apply();

            HashMap<String,String> params = new HashMap<String,String>();

            params.put("data_inicio", data_inicio);
            params.put("data_fim", data_fim);

            Response.Listener<JsonElement> listener = new Response.Listener<JsonElement>() {

                @Override
                public void onResponse(JsonElement response) {

                    try {
                        // The Gson element is parsed again as org.json to read status and
                        // retorno.dados; a missing key throws JSONException, caught below, which
                        // leaves the shown list as it was.
                        JSONObject r = new JSONObject(response.toString());
                        boolean status = r.getBoolean("status");
                        if (status){
                            JSONObject retorno = r.getJSONObject("retorno");
                            JSONArray itens = retorno.getJSONArray("dados");
                            // The order count is the array length, while the item total and the
                            // value come from the server's totals.
                            txv_total_pedidos.setText( String.valueOf( itens.length() ) );
                            txv_total_itens.setText( Util.jsStrT( retorno, "total_itens" ) );
                            txv_valor_total.setText( Util.jsStrT( retorno, "valor_total" ) );
                            // Replaced on every result, so the search works on the latest list.
                            itens_full = itens;
                            // updateAdapter hides txv_empty, so the empty message has to be shown
                            // after it, as the next lines do for zero rows.
                            updateAdapter(itens);
                            if (itens.length() == 0){
                                txv_empty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A false status clears both the stored list and the shown list, so a
                            // search then finds nothing.
                            itens_full = new JSONArray();
                            updateAdapter(itens_full);
                            txv_empty.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            };

            // The user id saved under usuario is appended to the path, with 0 when none is stored.
            VolleyRequest<JsonElement> request = new VolleyRequest<>( App.getHost() + "Pedidos/Listar/" + App.getPrefs().getString("usuario", "0"), params, JsonElement.class, actv.getProgress(), 1, ctx, listener );
            actv.getVs().addToRequestQueue(request);

        } catch (Exception e){

            e.printStackTrace();
        }

    }

    /**
     * t is the field that receives the text, and inicio selects which set of date fields and which
     * icon are updated.
     */
    private void picker( TextView t, int year, int month, int day, final boolean inicio, String title ) {

        CalendarDatePickerDialogFragment bp = new CalendarDatePickerDialogFragment(false).setTitle(title).setPreselectedDate(year, month, day).setThemeCustom(R.style.MyCustomBetterPickersDialogs);
        bp.setOnDateSetListener( new CalendarDatePickerDialogFragment.OnDateSetListener() {

            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {

                if ( inicio ) {
                    setYear_inicio( year );
                    setMonth_inicio( monthOfYear );
                    setDay_inicio( dayOfMonth );
                    imv_data_inicio.setImageResource(R.drawable.icon_close);
                } else {
                    setYear_fim( year );
                    setMonth_fim( monthOfYear );
                    setDay_fim( dayOfMonth );
                    imv_data_fim.setImageResource(R.drawable.icon_close);
                }

                // monthOfYear starts at 0, so one is added, and day and month are padded to two
                // digits; for example, day 5 and monthOfYear 2 give 05/03/ followed by the year.
                int i = monthOfYear + 1;

                String day = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf( dayOfMonth );
                String month = i < 10 ? "0" + i : String.valueOf( i );
                String data = day + "/" + month + "/" + year;
                // Setting the text does not reload anything by itself, so get is called next to
                // post the new range.
                t.setText( data );

                get();

            }

        });

        // Aplico a picker na tela
        bp.show( getFragmentManager(), "bp" );

    }

    /**
     * The row's JSONObject is passed as a string under the pedido key, which PedidosItensFragment
     * parses back.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Bundle b = new Bundle();
        JSONObject pedido = (JSONObject) parent.getItemAtPosition(position);
        b.putString("pedido", pedido.toString());
        actv.putFragment( new PedidosItensFragment(), b );

    }

    /**
     * Shows the message without changing the adapter, so the rows from the last update stay in the
     * list.
     */
    private void setEmptyFiltro( String msg ){
        txv_empty.setText(msg);
        txv_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the empty message first; callers that need it show it again after this call.
     */
    private void updateAdapter( JSONArray itens ){
        txv_empty.setVisibility(View.GONE);
        adapter.setItens(itens);
        adapter.notifyDataSetChanged();
    }

    // Filtra a lista pelo código do Pedido digitado
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {

            // Matching is a case-insensitive substring test on each item's Pedido field; for
            // example, typing ab keeps an order coded XAB1.
            final String filtro = s.toString();

            // Filtering needs both typed text and a non-empty stored list; otherwise the branches
            // below decide what to show.
            if ( !filtro.isEmpty() && itens_full.length() > 0 ){

                JSONArray itens_filter = new JSONArray();

                for ( int i = 0; i < itens_full.length(); i++ ){
                    try {
                        JSONObject obj = itens_full.getJSONObject( i );
                        String filtro_lower = filtro.toLowerCase();
                        if ( Util.jsStr(obj, "Pedido").toLowerCase().contains( filtro_lower )  ) {
                            itens_filter.put( obj );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if ( itens_filter.length() > 0 ){
                    updateAdapter( itens_filter );
                } else {
                    setEmptyFiltro("Informe o código do Pedido que deseja.");
                }

            } else if ( itens_full.length() > 0 ) {

                // An empty search restores the full list from the last response.
                updateAdapter( itens_full );

            } else {

                // Reached whenever itens_full is empty, whatever was typed.
                setEmptyFiltro("Nenhum pedido encontrado");

            }

        }

    };

    /**
     * Plain accessors for the six date fields; picker writes them through the setters.
     */
    public int getYear_inicio() {
        return year_inicio;
    }

    public void setYear_inicio(int year_inicio) {
        this.year_inicio = year_inicio;
    }

    public int getMonth_inicio() {
        return month_inicio;
    }

    public void setMonth_inicio(int month_inicio) {
        this.month_inicio = month_inicio;
    }

    public int getDay_inicio() {
        return day_inicio;
    }

    public void setDay_inicio(int day_inicio) {
        this.day_inicio = day_inicio;
    }

    public int getYear_fim() {
        return year_fim;
    }

    public void setYear_fim(int year_fim) {
        this.year_fim = year_fim;
    }

    public int getMonth_fim() {
        return month_fim;
    }

    public void setMonth_fim(int month_fim) {
        this.month_fim = month_fim;
    }

    public int getDay_fim() {
        return day_fim;
    }

    public void setDay_fim(int day_fim) {
        this.day_fim = day_fim;
    }

}
