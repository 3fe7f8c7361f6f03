package com.evmevel.glucometer.app.comunicacion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoPaciente;

import java.util.ArrayList;

/**
 * List adapter for the doctor's patient list in Comunicacion: one row per patient with name,
 * glucose level, age and avatar.
 */
public class PacientesMensajesAdapter extends BaseAdapter {

	private ArrayList<ObjetoPaciente> listadoPacientes = null;
	/**
	 * Per adapter, so it is released with the activity that created it.
	 */
	private LayoutInflater Inflate = null;
	private Activity activity;

	public PacientesMensajesAdapter(Comunicacion comunicacion,
			ArrayList<ObjetoPaciente> listadoObjetos) {
		listadoPacientes = listadoObjetos;

		Inflate = (LayoutInflater) comunicacion
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		activity = comunicacion;
	}

	@Override
	public int getCount() {
		return listadoPacientes.size();
	}

	@Override
	public Object getItem(int position) {
		return listadoPacientes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell patients apart.
		return 0;
	}

	// Rellena las diferentes filas (cada uno de los contactos de la lista
	// general de contactos) con los datos del contacto
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ContenedorView holder;

		if (convertView == null) {
			// Inflated with a null parent, so the row root's layout parameters from XML are
			// ignored.
			vi = Inflate.inflate(R.layout.lay_mispacientes_item, null);

			holder = new ContenedorView();
			if (vi != null) {
				holder.nombre = (TextView) vi.findViewById(R.id.txt_nombrecontacto);
				holder.nivelGlucosa = (TextView) vi.findViewById(R.id.txt_nivel);
				holder.edad = (TextView) vi.findViewById(R.id.txt_edad);
				holder.img = (ImageView) vi.findViewById(R.id.imgcontacto);
				vi.setTag(holder);
			}
		} else {
			// Recycled rows reuse the holder stored in their tag to skip repeated findViewById
			// calls.
			holder = (ContenedorView) vi.getTag();
		}

		ObjetoPaciente paciente = listadoPacientes.get(position);

		// Nombre del paciente
		holder.nombre.setText(paciente.getNombre());

		// Nivel de glucosa
		holder.nivelGlucosa.setText(String.valueOf(paciente.getNivelAzucar()));

		// Edad del paciente
		holder.edad.setText(paciente
				.getEdadToString() + activity.getString(R.string.anyos));

		// Imagen de avatar del paciente
		if (ControladorPersistencia.getInstance(activity.getApplicationContext())
				.getImage(paciente.getTelefono()) != null) {
			Bitmap bm = ControladorPersistencia.getInstance(
					activity.getApplicationContext()).getImage(
							paciente.getTelefono());
			if (bm != null) {
				holder.img.setImageBitmap(bm);
			}
		} else {
			// Sin imagen guardada se quita la de la fila reciclada
			holder.img.setImageDrawable(null);
		}

		return vi;
	}

	// Contenedor de la fila de la lista de contactos
	public class ContenedorView {
		TextView nombre;
		TextView nivelGlucosa;
		TextView edad;
		ImageView img;
	}
}
