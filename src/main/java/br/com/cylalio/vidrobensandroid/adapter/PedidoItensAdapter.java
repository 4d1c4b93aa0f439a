/*
 * Binds a JSONArray of order item objects (item, product, description, quantity, height, width,
 * area, value) to list rows. The array passed to the constructor is read by getCount and getView,
 * so it must be non-null. Each row is inflated once, its TextViews cached in a ViewHolder set as
 * the view tag, and recycled rows are refilled from the JSON object at their position.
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

public class PedidoItensAdapter extends BaseAdapter{
    private Context ctx;
    public static final String TAG =PedidoItensAdapter.class.getSimpleName();
    public JSONArray itens;
    /**
     * No setter exists; the public itens field is what getCount and getView read on each call.
     */
    public PedidoItensAdapter(Context ctx, JSONArray itens){
        this.itens =itens;
        this.ctx =ctx;
    }

    @Override
    public int getCount(){
        return this.itens.length();
    }

    @Override
    public Object getItem(int position){
        Object o;
        try{
            // JSONArray.get throws for an index with no value; the trace is printed and null
            // returned.
            o =this.itens.get(position);
        }catch(Exception e){
            o =null;
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public long getItemId(int position){
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent){
        try{
            ViewHolder holder;
            if(v==null){
                // Inflated only when no view is offered for reuse; attachToRoot is false because
                // the list attaches the row itself.
                v =((LayoutInflater)
                        this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.adapter_pedido_itens,
                                parent,
                                false);

                holder =new ViewHolder();
                assert v!=null;
                holder.txv_item = v.findViewById(R.id.txv_adapter_pedido_itens_item);
                holder.txv_codigo = v.findViewById(R.id.txv_adapter_pedido_itens_codigo);
                holder.txv_descricao = v.findViewById(R.id.txv_adapter_pedido_itens_descricao);
                holder.txv_qtd = v.findViewById(R.id.txv_adapter_pedido_itens_qtd);
                holder.txv_alt = v.findViewById(R.id.txv_adapter_pedido_itens_alt);
                holder.txv_lar = v.findViewById(R.id.txv_adapter_pedido_itens_lar);
                holder.txv_area = v.findViewById(R.id.txv_adapter_pedido_itens_area);
                holder.txv_valor = v.findViewById(R.id.txv_adapter_pedido_itens_valor);
                // Storing the holder here is what makes the later getTag cast valid for recycled
                // rows.
                v.setTag(holder);
            }else{
                holder =(ViewHolder) v.getTag();
            }
            //Carrego o JSON
            JSONObject obj = this.itens.getJSONObject(position);
            holder.txv_item.setText(Util.jsStrT(obj,"Item"));
            holder.txv_codigo.setText(Util.jsStrT(obj,"Produto"));
            holder.txv_descricao.setText(Util.jsStrT(obj,"Descricao"));
            holder.txv_qtd.setText(Util.jsStrT(obj,"Qtd"));
            holder.txv_alt.setText(Util.jsStrT(obj,"Alt"));
            holder.txv_lar.setText(Util.jsStrT(obj,"Lar"));
            holder.txv_area.setText(Util.jsStrT(obj,"Area"));
            // Dots become commas, so a value of 25.90 shows as R$ 25,90.
            holder.txv_valor.setText("R$ " + Util.jsStrT(obj,"Valor").replace(".",","));

        }catch(Exception e){
            // Errors are logged and the view is returned anyway, possibly with text left from a
            // previous binding.
            Log.e(TAG,"Erro set itens", e);
        }
        return v;
    }

    /**
     * Caches one row's TextViews so rebinding avoids repeated lookups.
     */
    private static class ViewHolder{
        public TextView txv_item;
        public TextView txv_codigo;
        public TextView txv_descricao;
        public TextView txv_qtd;
        public TextView txv_alt;
        public TextView txv_lar;
        public TextView txv_area;
        public TextView txv_valor;
    }

}
