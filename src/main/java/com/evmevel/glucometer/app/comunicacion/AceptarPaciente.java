/*
 * Screen where a doctor answers one patient's link request. It reads the patient's name and phone
 * from the launching intent and fills them into two template texts. Accepting stores a new patient
 * record locally, removes the pending alert and tells the server on a background thread. Rejecting
 * only removes the alert and tells the server. Both paths show a toast, open Home and finish this
 * screen.
 */
package com.evmevel.glucometer.app.comunicacion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoPaciente;
import com.evmevel.glucometer.app.gestionUsuarios.Home;
import com.evmevel.glucometer.app.servidor.ShareExternalServer;

public class AceptarPaciente extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_eldoctor);
		
		Intent i =  getIntent();
		// Alertas puts both extras under these exact keys. The name must be present, because
		// String.replace below throws NullPointerException when the replacement is null.
		final String nombrePaciente = i.getStringExtra("NombrePaciente");
		final String telefonoPaciente = i.getStringExtra("TelefonoPaciente");
		
		// The preferences file is named after the Home class. Its "nombre" value replaces DOCTOR
		// and its "telefono" value is sent as the doctor's side of the server calls. Both are read
		// with empty-string defaults.
		final SharedPreferences prefs = getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);

		TextView txt1 = (TextView) findViewById(R.id.txt_paciente);
		TextView txt2 = (TextView) findViewById(R.id.txt_aplicacion);
		
		// The layout texts carry NOMBRE and DOCTOR tokens that are replaced at runtime. For
		// example, a text "Hola NOMBRE" with a name extra of "Ana" becomes "Hola Ana".
		String newtxt1 = String.valueOf(txt1.getText());
		newtxt1 = newtxt1.replace("NOMBRE", nombrePaciente);
		txt1.setText(newtxt1);
		
		String newtxt2 = String.valueOf(txt2.getText());
		newtxt2 = newtxt2.replace("NOMBRE", nombrePaciente);
		newtxt2 = newtxt2.replace("DOCTOR", prefs.getString("nombre", ""));
		
		txt2.setText(newtxt2);
		

		Button btnAceptar = (Button) findViewById(R.id.btn_aceptainvitacion);
		Button btnRechazar = (Button) findViewById(R.id.btn_rechazainvitacion);
	
		// One server helper is shared by both buttons. Each click makes its network call inside
		// its own AsyncTask, because Android forbids network access on the main thread.
		final ShareExternalServer share = new ShareExternalServer();
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the name and phone come from the request; every other field gets a fixed
				// placeholder value.
				ObjetoPaciente paciente = new ObjetoPaciente(
						nombrePaciente, 0, 0, "enfermedades", "objervaciones",
						0, 0, "??", telefonoPaciente, " ", "direccion", "poblacion", "pais");

				ControladorPersistencia.getInstance(getApplicationContext()).putPaciente(paciente);

				// Removing the alert by phone stops this request from being listed again in
				// Alertas.
				ControladorPersistencia.getInstance(getApplicationContext()).rmAlerta(telefonoPaciente);
				
				// The server's reply string is returned but has no onPostExecute, so it is
				// dropped. The toast and navigation below run at once, without waiting for the
				// call to finish.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... voids) {
						return share.aceptarPaciente(prefs.getString("telefono", ""), telefonoPaciente);
					}
				}.execute(null, null, null);

				if (getApplicationContext() != null)
					Toast.makeText(getApplicationContext(),
							getString(R.string.peticionAceptada),
							Toast.LENGTH_LONG).show();
				
				// Finishing after starting Home keeps Back from returning to a request that has
				// already been answered.
				Intent i = new Intent(getApplicationContext(),Home.class);
				startActivity(i);
				finish();

			}
		});

		btnRechazar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A rejection stores no patient; it only notifies the server and clears the alert
				// below.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... voids) {
						return share.rechazarPaciente(prefs.getString("telefono", ""), telefonoPaciente);
					}
				}.execute(null, null, null);

				ControladorPersistencia.getInstance(getApplicationContext()).rmAlerta(telefonoPaciente);					

				if (getApplicationContext() != null)
					Toast.makeText(getApplicationContext(),
							getString(R.string.peticionRechazada),
							Toast.LENGTH_LONG).show();

				Intent i = new Intent(getApplicationContext(),Home.class);
				startActivity(i);
				finish();
				
			}
		});
		
		// Tapping the legal text opens the privacy page in a browser through an ACTION_VIEW
		// intent.
		TextView tv_legal = (TextView) findViewById(R.id.txt_legal);
		tv_legal.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/politica-de-privacidad/"));
				startActivity(browserIntent);	
			}
		});

		// Tapping the about text opens the terms-of-use page the same way.
		TextView tv_app = (TextView) findViewById(R.id.txt_about);
		tv_app.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/condiciones-de-uso-de-glucometer/"));
				startActivity(browserIntent);
			}
		});

	}

}
