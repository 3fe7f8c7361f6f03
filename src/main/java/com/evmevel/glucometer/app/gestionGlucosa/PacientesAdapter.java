/*
 * Turns a list of ObjetoPaciente into rows for the doctor's patient list, each showing name, sugar
 * level, age and stored photo. Rows are inflated once and reused through a tag that holds their
 * views. Each binding attaches fresh listeners: the message icon opens MensajesEnviarRecibir and
 * the photo opens PacienteParticular, both with the patient's phone as the 'telefono' extra.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.comunicacion.MensajesEnviarRecibir;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;

import java.util.ArrayList;

/**
 * Clase para la lista de mis pacientes
 */
public class PacientesAdapter extends BaseAdapter {

    /**
     * Per adapter, so it is released with the activity that created it.
     */
    private LayoutInflater Inflate = null;
    /**
     * Kept as the list passed in; getCount, getItem and getView read it directly.
     */
    private ArrayList<ObjetoPaciente> listadoPacientes;
    /**
     * Used to start each row's screens and to reach the application context.
     */
    private final Activity activity;


    public PacientesAdapter(Activity activity, ArrayList<ObjetoPaciente> listadoPacientes) {
        this.listadoPacientes = listadoPacientes;
        this.activity = activity;
        // Obtained once here and reused for every new row.
        Inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return listadoPacientes.size();
    }
	@Override
	public Object getItem(int i) {

		return listadoPacientes.get(i);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


    /**
     * View holder stored as the row's tag, so recycled rows skip the findViewById lookups.
     */
    public class ContenedorView
    {
        TextView nombre;
        TextView nivelGlucosa;
        TextView edad;
        ImageView sobre;
        ImageView perfil;

    }

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {

        View vi =convertView;
        ContenedorView holder;
        // A null convertView means there is no row to reuse; otherwise the holder comes back from
        // the row's tag.
        if (convertView == null) {
            vi = Inflate.inflate(R.layout.lay_mispacientes_item, null);
            holder=new ContenedorView();
            if(vi != null) {
                holder.nombre = (TextView) vi.findViewById(R.id.txt_nombrecontacto);
                holder.nivelGlucosa= (TextView) vi.findViewById(R.id.txt_nivel);
                holder.edad= (TextView) vi.findViewById(R.id.txt_edad);
                holder.sobre= (ImageView) vi.findViewById(R.id.btn_enviarsms);
                holder.perfil= (ImageView) vi.findViewById(R.id.imgcontacto);


                vi.setTag(holder);
            }

        } else {
            holder = (ContenedorView) vi.getTag();
        }


        final ObjetoPaciente paciente =  listadoPacientes.get(position);
		holder.nombre.setText(paciente.getNombre());
		holder.nivelGlucosa.setText(String.valueOf(paciente.getNivelAzucar()));
		holder.edad.setText(paciente.getEdadToString());
		// Listeners are set on every bind, so a recycled row always acts on the patient it now
		// shows.
		holder.sobre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent i= new Intent(activity.getApplicationContext(), MensajesEnviarRecibir.class);
                i.putExtra("telefono",paciente.getTelefono());
                activity.startActivity(i);
			}
		});

		holder.perfil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(activity.getApplicationContext(), PacienteParticular.class);
				// PacienteParticular reads this extra in its doctor branch to load the patient.
				i.putExtra("telefono",paciente.getTelefono());
				activity.startActivity(i);
			}
		});

        // A row with no stored image has the bitmap of its recycled view cleared.
        if(ControladorPersistencia.getInstance(activity.getApplicationContext()).getImage(paciente.getTelefono())!=null) {
            Bitmap bm = ControladorPersistencia.getInstance(activity.getApplicationContext()).getImage(paciente.getTelefono());
            if (bm != null) {
                holder.perfil.setImageBitmap(bm);
            }
        } else {
            holder.perfil.setImageDrawable(null);
        }


return vi;
	}
}
