/*
 * Doctor screen that lists pending patient requests loaded from local persistence. Tapping a row
 * opens AceptarPaciente with that alert's name and phone. The rows' own accept and reject buttons
 * are handled by AlertasAdapter. The options menu is the one shared by the doctor screens. Each
 * menu entry starts its target screen and finishes this one, except the alertas entry, because
 * that is the current screen.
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
import com.evmevel.glucometer.app.alertas.ObjetoAlerta;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionGlucosa.ListadoPacientes;
import com.evmevel.glucometer.app.gestionUsuarios.Home;
import com.evmevel.glucometer.app.gestionUsuarios.MiCuenta;

import java.util.ArrayList;

public class Alertas extends ListActivity {
	
	/**
	  * Called when the activity is first created.
	  */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lay_mensajes);
		
		TextView txt_mensaje = (TextView) findViewById(R.id.txt_mensajes);
		// The layout is shared with Comunicacion, so the header text is set here to the
		// patient-requests title.
		txt_mensaje.setText(getString(R.string.PeticionesPacientes));
		
		ListView lv = getListView();

		// The list is loaded once, in onCreate. The same instance goes to the adapter and to the
		// click listener, so a row removed by the adapter also shifts the positions that the
		// listener reads.
		final ArrayList<ObjetoAlerta> listadoAlertas = ControladorPersistencia.
				getInstance(getApplicationContext()).getAlertas();

		BaseAdapter adapter = new AlertasAdapter(this, listadoAlertas);
	
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {

				Intent in = new Intent(Alertas.this.getApplicationContext(), AceptarPaciente.class);
				
				// String.valueOf turns the phone into a String whatever type getTelefono returns,
				// which matches getStringExtra in AceptarPaciente.
				final String telefono = String.valueOf(listadoAlertas.get(i).getTelefono());
				
				in.putExtra("NombrePaciente", listadoAlertas.get(i).getNombre());
				in.putExtra("TelefonoPaciente", telefono);
				
				Alertas.this.startActivity(in);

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
	 * Returns true for every entry handled here and defers unknown ids to the superclass.
	 * Finishing after each startActivity keeps these screens from piling up on the back stack.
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

		case R.id.action_comunicacion:
			i = new Intent(getApplicationContext(),
					Comunicacion.class);
			startActivity(i);
			finish();
			break;

		// This is already the current screen, so nothing happens, but the event still counts as
		// handled.
		case R.id.action_alertas:
			break;

		default:
			toReturn = super.onOptionsItemSelected(item);
		}

		return toReturn;
	}


}
