/*
 * Shows a list of strings, such as medication names, one per item_simple row in a list widget.
 * getView reuses recycled rows through a holder kept in the view tag, so the TextView lookup
 * happens once per row. setData swaps the backing list and tells the widget to redraw.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevel.glucometer.app.R;

import java.util.ArrayList;

public class AdaptadorAuxiliar extends BaseAdapter {

    private ArrayList<String> list;
    /**
     * Per adapter, so it is released with the activity that created it.
     */
    private LayoutInflater lInflater = null;


    public class ContenedorView {
        TextView etiqueta;


    }


    public AdaptadorAuxiliar(Activity activity, ArrayList<String> arrayMedicamentos) {

        list = arrayMedicamentos;
        lInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int posicion) {

        return list.get(posicion);
    }

    @Override
    public long getItemId(int posicion) {

        // Positions double as ids, so an item's id changes when the list changes.
        return posicion;
    }

    @Override
    public View getView(int posicion, View view, ViewGroup viewGroup) {
        View vi = view;
        ContenedorView holder;


        if (vi == null) {
            holder = new ContenedorView();


            // Inflated with a null parent, so layout parameters on the row's root element are not
            // applied.
            vi = lInflater.inflate(R.layout.item_simple, null);

            if (vi != null) {
                holder.etiqueta = (TextView) vi.findViewById(R.id.textViewInfoSimpleItem);

                vi.setTag(holder);
            }

        } else {
            holder = (ContenedorView) vi.getTag();
        }
        String str = list.get(posicion);
        holder.etiqueta.setText(str);

        return vi;
    }

    public void setData(ArrayList<String> medicamentosArrayList) {
        list = medicamentosArrayList;
        notifyDataSetChanged();
    }
}
