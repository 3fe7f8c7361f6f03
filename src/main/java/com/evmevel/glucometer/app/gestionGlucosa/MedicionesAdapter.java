package com.evmevel.glucometer.app.gestionGlucosa;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionUsuarios.Config;
import com.evmevel.glucometer.app.gestionUsuarios.Home;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * List adapter for the reading history, one row per ObjetoMedicion, with the glucose bar and the
 * recommended-level marker.
 */
public class MedicionesAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<ObjetoMedicion> listadoMediciones;
    /**
     * Per adapter, so it is released with the activity that created it.
     */
    private LayoutInflater Inflate = null;

    public MedicionesAdapter(Activity a, ArrayList<ObjetoMedicion> listadoMediciones) {

        activity = a;
        this.listadoMediciones = listadoMediciones;
        Inflate = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listadoMediciones.size();
    }

    @Override
    public Object getItem(int i) {
        return listadoMediciones.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows report id 0, so the list cannot tell items apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ContenedorView holder;
        if (convertView == null) {
            vi = Inflate.inflate(R.layout.lay_historial_item, null);
            holder = new ContenedorView();
            // If inflation gave null the holder is never filled and the holder accesses below
            // would throw.
            if (vi != null) {
                holder.fecha = (TextView) vi.findViewById(R.id.txt_dd);
                holder.nivelGlucosa = (TextView) vi.findViewById(R.id.textView2);
                holder.barraMedicion = (ProgressBar) vi.findViewById(R.id.medicion);
                holder.secondary = (ProgressBar) vi.findViewById(R.id.progressasignado);
                vi.setTag(holder);
            }
        } else {
            holder = (ContenedorView) vi.getTag();
        }

        ObjetoMedicion medicion = listadoMediciones.get(position);

        SimpleDateFormat sdf = new SimpleDateFormat("dd '-' hh:mm a");
        Date resultdate = new Date(Long.parseLong(medicion.getFecha()));
        String formatfecha = sdf.format(resultdate);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(medicion.getFecha()));

        // No vale el numero de día tal cual para mi. Tengo que meter corrector de -1

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0-6;
        // diasSemana_array must therefore start on Sunday and have seven entries.
        dayOfWeek = dayOfWeek - 1; // si es domingo me devolveria 1, estando en la posicion 0 del array.
        Log.d("Day of wek que devuelvo", String.valueOf(dayOfWeek));

        String[] strings = activity.getResources().getStringArray(R.array.diasSemana_array);

        formatfecha = formatfecha.concat(" " + strings[dayOfWeek]);

        holder.fecha.setText(formatfecha);

        holder.nivelGlucosa.setText(medicion.getNivelGlucosa());

        // Dejamos el control de la visualizacion solo a la vista.
        // La escala es de 0 a 220
        if (Integer.valueOf(medicion.getNivelGlucosa()) <= Config.LIMITEPROGRESSBAR) {
            // Same 0-220 scale as the detail screen, e.g. 154 * 100 / 220 = 70.
            int valorProgressBar = Integer.valueOf(medicion.getNivelGlucosa()) * 100 / Config.LIMITEPROGRESSBAR;
            holder.barraMedicion.setProgress(valorProgressBar);
        }
        else
            holder.barraMedicion.setProgress(100);

        // Obtenemos el nivel recomendado por el doctor o el paciente y se lo pasamos
        int nivel = 0;
        // Role is reread for every row; a doctor uses each reading's own patient, a patient their
        // own stored level.
        final SharedPreferences prefs= activity.getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
        if(prefs.getString("rol", " ").equals("doctor")) {
            ObjetoPaciente paciente = ControladorPersistencia.getInstance().getPaciente(medicion.getTelefonoPaciente());
            nivel = paciente.getNivelRecomendado();
        }
        else
            nivel = Integer.parseInt(prefs.getString("nivelrecomendado", "0"));

        // 0 is both the default and "no recommended level", and then the marker is hidden.
        // A recycled row that was hidden is made visible again when the level is set.
        if(nivel != 0) {
            holder.secondary.setVisibility(View.VISIBLE);
            int valorRecomendado = nivel * 100 / Config.LIMITEPROGRESSBAR;
            holder.secondary.setProgress(valorRecomendado);
            // The secondary bar sits 2 points beyond the primary, drawing a thin band that marks
            // the level, e.g. 120 gives 54 and 56.
            holder.secondary.setSecondaryProgress(valorRecomendado + 2);
        }
        else
            holder.secondary.setVisibility(View.INVISIBLE);

        return vi;

    }

    /**
     * Swaps the list and redraws it; the list passed in is kept, not copied.
     */
    public void setData(ArrayList<ObjetoMedicion> medicionesList) {
        listadoMediciones = medicionesList;
        notifyDataSetChanged();
    }

    public class ContenedorView {
        TextView fecha;
        TextView nivelGlucosa;
        ProgressBar barraMedicion;
        ProgressBar secondary;
    }

}
