/*
 * Shows one order's header and its items. onCreateView parses the order passed as a JSON string
 * under pedido, fills the header fields from it, then requests the items by the order's ID. The
 * response listener fills the totals from the first row, sets the item adapter and scrolls back to
 * the top. The back row replaces this screen with a fresh PedidosFragment, which reloads the list
 * using the dates kept in preferences.
 */
package br.com.cylalio.vidrobensandroid.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.cylalio.vidrobensandroid.App;
import br.com.cylalio.vidrobensandroid.R;
import br.com.cylalio.vidrobensandroid.adapter.PedidoItensAdapter;
import br.com.cylalio.vidrobensandroid.util.Util;
import br.com.cylalio.vidrobensandroid.volley.VolleyRequest;

import com.android.volley.Response;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedidosItensFragment extends ParentFragment {

    /**
     * Parsed from the arguments; it becomes an empty object when parsing fails.
     */
    private JSONObject pedido;
    private ScrollView scv_pedido_itens;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_pedidos_itens, container, false);

        scv_pedido_itens = v.findViewById( R.id.scv_pedido_itens );

        // Declared final because the response listener below writes to these views.
        final ListView lst_pedidos = v.findViewById(R.id.lst_pedidos_itens);
        TextView txv_empty = v.findViewById( R.id.txv_empty );
        final TextView txv_total_itens = v.findViewById( R.id.txv_itens_total );
        final TextView txv_total_area = v.findViewById( R.id.txv_itens_area_total );
        final TextView txv_valor_total = v.findViewById( R.id.txv_itens_valor_total );
        TextView txv_ofos = v.findViewById( R.id.ofos );
        TextView txv_pedido = v.findViewById( R.id.pedido );
        TextView txv_entrada = v.findViewById( R.id.entrada );
        TextView txv_status = v.findViewById( R.id.status );
        TextView txv_cliente = v.findViewById( R.id.cliente );
        TextView txv_cod_pedido = v.findViewById( R.id.codigo_pedido );
        TextView txv_cnpj = v.findViewById( R.id.cnpj );
        TextView txv_ie = v.findViewById( R.id.ie );
        TextView txv_endereco = v.findViewById( R.id.endereco );
        TextView txv_uf = v.findViewById( R.id.uf );
        TextView txv_bairro = v.findViewById( R.id.bairro );
        TextView txv_cidade = v.findViewById( R.id.cidade );
        TextView txv_contato = v.findViewById( R.id.contato );
        TextView txv_cep = v.findViewById( R.id.cep );
        TextView txv_telefone = v.findViewById( R.id.telefone );
        TextView txv_email = v.findViewById( R.id.email );
        TextView txv_vendedor = v.findViewById( R.id.vendedor );

        View ln_voltar = v.findViewById( R.id.ln_voltar );
        ln_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new PedidosFragment is built, so its list is fetched again instead of being
                // restored.
                actv.putFragment( new PedidosFragment(), true );
            }
        });

        try {

            // Needs an arguments bundle with pedido set, as PedidosFragment.onItemClick provides.
            pedido = new JSONObject( getArguments().getString("pedido") );

            // Shows the phase name followed by its date in parentheses, both dates going through
            // Util.toDateBR.
            txv_status.setText( Util.jsStrT( pedido, "Nome_Fase") + " (" + Util.toDateBR( Util.jsStrT( pedido, "Data_Fase")) + ")" );
            txv_entrada.setText( Util.toDateBR( Util.jsStrT( pedido, "Data_ped") ) );
            txv_ofos.setText( "#" + Util.jsStrT( pedido, "ID") );
            txv_pedido.setText( "Pedido: " + Util.jsStrT( pedido, "Pedido") );
            txv_cliente.setText( Util.jsStrT( pedido, "Cliente" ) );
            txv_cod_pedido.setText( Util.jsStrT( pedido, "COD_PEDIDO") );
            txv_cnpj.setText( Util.jsStrT( pedido, "Cnpj_Cpf") );
            txv_ie.setText( Util.jsStrT( pedido, "IE_RG") );
            txv_endereco.setText( Util.jsStrT( pedido, "Endereco" ) );
            txv_uf.setText( Util.jsStrT( pedido, "Uf") );
            txv_bairro.setText( Util.jsStrT( pedido, "Bairro" ) );
            txv_cidade.setText( Util.jsStrT( pedido, "Cidade" ) );
            txv_contato.setText( Util.jsStrT( pedido, "Contato") );
            txv_cep.setText( Util.jsStrT( pedido, "CEP") );
            txv_telefone.setText( Util.jsStrT( pedido, "Telefone") );
            txv_email.setText( Util.jsStrT( pedido, "Email") );
            txv_vendedor.setText( Util.jsStrT( pedido, "Vendedor") );

        } catch (JSONException e) {

            e.printStackTrace();
            // With an empty object, pedido.getString("ID") below throws JSONException, caught by
            // the outer catch, so no item request is sent and the totals are not filled.
            pedido = new JSONObject();

        }

        try {

            Response.Listener<JsonElement> listener = new Response.Listener<JsonElement>() {

                @Override
                public void onResponse(JsonElement response) {

                    try {

                        JSONObject r = new JSONObject(response.toString());
                        // A false status or a missing retorno.dados leaves the screen filled only
                        // from the order itself.
                        boolean status = r.getBoolean("status");

                        if (status){

                            JSONObject retorno = r.getJSONObject("retorno");
                            JSONArray itens = retorno.getJSONArray("dados");

                            // With no rows, the totals and the list are left unfilled.
                            if ( itens.length() > 0 ) {

                                // This local pedido shadows the field; the totals are read from
                                // the first item row.
                                JSONObject pedido = itens.getJSONObject(0);

                                txv_total_itens.setText( Util.jsStrT( pedido, "Qtd") );
                                txv_total_area.setText( Util.jsStrT( pedido, "Area") );
                                // Every dot becomes a comma; for example, Valor 1234.5 shows as R$
                                // 1234,5.
                                txv_valor_total.setText( "R$ " + Util.jsStrT( pedido, "Valor").replace(".",",") );

                                PedidoItensAdapter adapter = new PedidoItensAdapter(ctx, itens);

                                lst_pedidos.setAdapter( adapter );

                                // Scrolls the outer ScrollView back to the top 250 ms later, after
                                // the list has taken its new rows.
                                new Handler().postDelayed(new Runnable() {
                                    @Override public void run() { scv_pedido_itens.scrollTo(0,0); }
                                }, 250 );

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            };

            // The order's ID is appended to the path, and no parameters are sent.
            VolleyRequest<JsonElement> request = new VolleyRequest<>( App.getHost() + "Pedidos/itens/" + pedido.getString("ID"), null, JsonElement.class, actv.getProgress(), 1, ctx, listener );
            actv.getVs().addToRequestQueue(request);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return v;

    }

}
