/*
 * Binds a JSONArray of order objects to the rows of an Android list. getCount and getView both
 * read the shared itens array, so it must be non-null before the list asks for rows, and setItens
 * can swap it later. Each row view is inflated once and its TextViews are cached in a ViewHolder
 * kept as the view's tag. Recycled rows reuse that holder and are refilled from the JSON object at
 * their position.
 */
package br.com.cylalio.vidrobensandroid.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cylalio.vidrobensandroid.R;
import br.com.cylalio.vidrobensandroid.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class PedidoAdapter extends BaseAdapter{
    private Context ctx;
    public static final String TAG = PedidoAdapter.class.getSimpleName();
    public JSONArray itens;

    /**
     * Replaces the backing array and returns it; the list only redraws with the new data after
     * notifyDataSetChanged is called on this adapter.
     */
    public JSONArray setItens(JSONArray i){
        this.itens =i;
        return this.itens;
    }

    public PedidoAdapter(Context ctx, JSONArray itens){
        this.itens =itens;
        this.ctx =ctx;
    }

    @Override
    public int getCount(){
        return this.itens.length();
    }

    @Override
    public Object getItem(int position){
        // An index with no value makes JSONArray.get throw, so the trace is printed and null is
        // returned instead of propagating the error.
        Object o;
        try{
            o =this.itens.get(position);
        }catch(Exception e){
            o =null;
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public long getItemId(int position){
        // Every row reports id 0, so ids never tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent){
        try{
            ViewHolder holder;
            // A null view means no recycled row is available, so one is inflated with attachToRoot
            // false, leaving the list to attach it.
            if(v==null){
                v =((LayoutInflater)
                        this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.adapter_pedido,
                                parent,
                                false);

                holder =new ViewHolder();
                assert v!=null;
                holder.txv_nome = v.findViewById(R.id.txv_adapter_pedido_nome);
                holder.txv_entrada = v.findViewById(R.id.txv_adapter_pedido_entrada);
                holder.txv_codigo = v.findViewById(R.id.txv_adapter_pedido_codigo);
                holder.txv_ofos = v.findViewById(R.id.txv_adapter_pedido_ofos);
                holder.txv_nf = v.findViewById(R.id.txv_adapter_pedido_nf);
                holder.txv_peso = v.findViewById(R.id.txv_adapter_pedido_peso);
                holder.txv_pecas = v.findViewById(R.id.txv_adapter_pedido_pecas);
                holder.txv_lib_financeira = v.findViewById(R.id.txv_adapter_pedido_lib_financeira);
                holder.txv_status = v.findViewById(R.id.txv_adapter_pedido_status);
                holder.txv_valor_total = v.findViewById(R.id.txv_adapter_pedido_valor_total);
                // The tag is what lets the else branch cast getTag back to a ViewHolder; this
                // relies on every recycled row having been inflated by this method.
                v.setTag(holder);
            }else{
                holder =(ViewHolder) v.getTag();
            }
            //Carrego o JSON
            JSONObject obj = this.itens.getJSONObject(position);
            holder.txv_nome.setText(Util.jsStrT(obj,"Pedido"));
            holder.txv_entrada.setText(Util.toDateBR(Util.jsStrT(obj,"Data_ped")));
            holder.txv_codigo.setText(Util.jsStrT(obj,"COD_PEDIDO"));
            holder.txv_ofos.setText(Util.jsStrT(obj,"ID"));
            holder.txv_nf.setText(Util.jsStrT(obj,"NF"));
            holder.txv_peso.setText(Util.jsStrT(obj,"Peso"));
            holder.txv_pecas.setText(Util.jsStrT(obj,"Pecas"));
            holder.txv_lib_financeira.setText(Util.toDateBR(Util.jsStrT(obj,"Data_lib")));
            // Status joins the phase name and its converted date, so a name X and date D show as
            // "X (D)".
            holder.txv_status.setText(Util.jsStrT(obj,"Nome_Fase") + " (" + Util.toDateBR(Util.jsStrT(obj,"Data_Fase")) + ")");
            // Only dots are swapped for commas, so a total of 1234.50 shows as R$ 1234,50 with no
            // thousands grouping added.
            holder.txv_valor_total.setText("R$ " + Util.jsStrT(obj,"Total").replace(".",","));


        }catch(Exception e){
            // Any failure, such as a position holding a non-object, is only logged; the view is
            // still returned, possibly keeping text from the row it was recycled from.
            Log.e(TAG,"Erro set itens", e);
        }
        return v;
    }

    /**
     * Holds the looked-up TextViews of one inflated row so rebinding skips findViewById.
     */
    private static class ViewHolder{
        TextView txv_nome,
                txv_entrada,
                txv_codigo,
                txv_ofos,
                txv_nf,
                txv_peso,
                txv_pecas,
                txv_lib_financeira,
                txv_status,
                txv_valor_total;
    }
}
