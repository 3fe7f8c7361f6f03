/*
 * Doctor screen that lists the patients who have message threads, as returned by persistence,
 * using PacientesMensajesAdapter. Tapping a row opens MensajesEnviarRecibir with that patient's
 * phone under the "telefono" extra. The options menu matches Alertas, but here the comunicacion
 * entry is the one that does nothing. Every other entry starts its target and finishes this
 * screen.
 */
package com.evmevel.glucometer.app.comunicacion;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionGlucosa.ListadoPacientes;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoPaciente;
import com.evmevel.glucometer.app.gestionUsuarios.Home;
import com.evmevel.glucometer.app.gestionUsuarios.MiCuenta;

import java.util.ArrayList;

public class Comunicacion extends ListActivity {
	
	/**
	 * The list is kept as a field so the click listener reads it when a row is tapped; the row
	 * position indexes straight into it.
	 */
	private ArrayList<ObjetoPaciente> listadoPacientes;
	
	/**
  * Called when the activity is first created.
  */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This reuses the layout from Alertas but leaves the header text as the layout defines it.
		setContentView(R.layout.lay_mensajes);
		
		ListView lv = getListView();

		listadoPacientes = ControladorPersistencia.
				getInstance(getApplicationContext()).getListaPacientesMensajes();
		
		BaseAdapter adapter = new PacientesMensajesAdapter(this, listadoPacientes);
	
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {

				Intent in = new Intent(Comunicacion.this.getApplicationContext(), MensajesEnviarRecibir.class);
				
				// The phone is passed as a String, which is the form MensajesEnviarRecibir
				// receives under the "telefono" key.
				final String telefono = String.valueOf(listadoPacientes.get(i).getTelefono());
				
				in.putExtra("telefono", telefono);

				Comunicacion.this.startActivity(in);

			}
			
		});
		
		TextView tv_legal = (TextView) findViewById(R.id.txt_legal);
		tv_legal.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/politica-de-privacidad/"));
				startActivity(browserIntent);	
			}
		});

		TextView tv_app = (TextView) findViewById(R.id.txt_about);
		tv_app.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/condiciones-de-uso-de-glucometer/"));
				startActivity(browserIntent);
			}
		});

		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.global_doctor, menu);
		return true;
	}

	/**
	 * Returns true for every handled entry and defers unknown ids to the superclass. Navigation
	 * finishes this activity so that screens do not stack up.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean toReturn = true;
		
		Intent i;
		switch (item.getItemId()) {
		
		case R.id.action_home:
			i = new Intent(getApplicationContext(),
					Home.class);
			startActivity(i);
			finish();
			break;
			
		case R.id.action_micuenta:
			i = new Intent(getApplicationContext(),
					MiCuenta.class);
			startActivity(i);
			finish();
			break;
			
		case R.id.action_pacientes:
			i = new Intent(getApplicationContext(),
					ListadoPacientes.class);
			startActivity(i);
			finish();
			break;
		// This is already the current screen, so the event is consumed without navigating.
		case R.id.action_comunicacion:
			break;

		case R.id.action_alertas:
			i = new Intent(getApplicationContext(),
					Alertas.class);
			startActivity(i);
			finish();
			break;
			
		default:
			toReturn = super.onOptionsItemSelected(item);
		}

		return toReturn;
	}


}
