/*
 * Adapter that shows each pending alert as a row with the patient's name and accept and reject
 * buttons. Accepting stores a placeholder patient on the main thread, then notifies the server and
 * deletes the stored alert on a background thread. Rejecting does only the background part. Both
 * buttons remove the item from the in-memory list and refresh at once. Row views are recycled, and
 * their child views are cached in a ContenedorView held in the view's tag.
 */
package com.evmevel.glucometer.app.comunicacion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.alertas.ObjetoAlerta;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoPaciente;
import com.evmevel.glucometer.app.gestionUsuarios.Home;
import com.evmevel.glucometer.app.servidor.ShareExternalServer;

import java.util.ArrayList;

public class AlertasAdapter extends BaseAdapter{

	/**
	 * This is the same list instance that Alertas holds, so removals made here are visible to the
	 * activity's item-click listener.
	 */
	private ArrayList<ObjetoAlerta> listadoAlertas;
	/**
	 * Per adapter, so it is released with the activity that created it.
	 */
	private LayoutInflater Inflate = null;
	/**
	 * Supplies the inflater service, the preferences and the application context used by the
	 * button handlers.
	 */
	private Alertas activity;

	public AlertasAdapter(Alertas res,ArrayList<ObjetoAlerta>_listadoAlertas) {
		activity = res;
		listadoAlertas = _listadoAlertas;
		Inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listadoAlertas.size();
	}

	@Override
	public Object getItem(int i) {
		return listadoAlertas.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids are not used; every row reports 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int i, View vi, ViewGroup viewGroup) {
		
		final ObjetoAlerta alerta = listadoAlertas.get(i);
		
		ContenedorView contenedor;
		
		// A new row is inflated only when no recycled view is offered. Otherwise the cached holder
		// is reused, which avoids repeated findViewById calls.
		if(vi == null) {
			
			vi = Inflate.inflate(R.layout.lay_item_alertas, null);
			contenedor = new ContenedorView();
			if(vi != null){
				
				contenedor.nombre = (TextView) vi.findViewById(R.id.txt_nombrecontacto);

				contenedor.aceptar = (Button) vi.findViewById(R.id.btn_acepta);
				contenedor.rechazar = (Button) vi.findViewById(R.id.btn_noaceptar);

				vi.setTag(contenedor);
			}
			
		}else{
			contenedor = (ContenedorView) vi.getTag();
		}
		
		contenedor.nombre.setText(alerta.getNombre());

		// The listeners are attached again on every call, because a recycled row may now show a
		// different alert. Each listener captures this call's alerta and position i.
		contenedor.aceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				ObjetoPaciente paciente = new ObjetoPaciente(
						alerta.getNombre(), 0, 0, "enfermedades", "objervaciones",
						0, 0, "??", alerta.getTelefono(), " ", "direccion", "poblacion", "pais");

				// The patient is stored before the server is told, whether or not the server call
				// later succeeds.
				ControladorPersistencia.getInstance(activity.getApplicationContext()).putPaciente(paciente); 
				
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... voids) {
						ShareExternalServer share = new ShareExternalServer();

						SharedPreferences prefs = activity.getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
						String rs = share.aceptarPaciente(prefs.getString("telefono", ""), String.valueOf(alerta.getTelefono()));

						// In this path the stored alert is deleted on the background thread, after
						// the server call returns.
						ControladorPersistencia.getInstance(activity.getApplicationContext()).rmAlerta(alerta.getTelefono());
						
						return rs;
					}
				}.execute(null, null, null);
				
				
				if(activity.getApplicationContext() != null)
					Toast.makeText(activity.getApplicationContext(), "Petición aceptada", Toast.LENGTH_LONG).show();
				
				// The row disappears without waiting for the task. For example, with three alerts,
				// accepting position 1 leaves a count of 2, and the former position 2 moves to 1.
				listadoAlertas.remove(i);
				notifyDataSetChanged();
				
			}
		});

		contenedor.rechazar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... voids) {
						// This is the same background sequence as acceptance, but it calls
						// rechazarPaciente and creates no patient record.
						ShareExternalServer share = new ShareExternalServer();
						SharedPreferences prefs = activity.getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
						String rs = share.rechazarPaciente(prefs.getString("telefono", ""), String.valueOf(alerta.getTelefono()));
						
						ControladorPersistencia.getInstance(activity.getApplicationContext()).rmAlerta(alerta.getTelefono());
						
						return rs;
					}
				}.execute(null, null, null);
				
				
				if(activity.getApplicationContext() != null)
					Toast.makeText(activity.getApplicationContext(), 
							activity.getString(R.string.peticionEliminada), Toast.LENGTH_LONG).show();
				listadoAlertas.remove(i);
				notifyDataSetChanged();
			}
		});
		
		return vi;
		
	}
	
	/**
	 * Holds the row's child views so that a recycled row does not need to look them up again.
	 */
	public class ContenedorView{
		
		TextView nombre;

		Button aceptar;
		Button rechazar;
		
	}	
	
}
