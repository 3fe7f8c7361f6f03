/*
 * Shows the message thread between one doctor and one patient and lets the signed-in user send new
 * messages. onCreate reads the role stored in the "Home" shared preferences to decide where the
 * doctor's and the patient's phone numbers come from. It then loads the stored messages for that
 * pair through ControladorPersistencia and binds them to the list through MensajesAdapter. Sending
 * saves the message locally, posts it to the server on a background task, then appends it to the
 * shown list. The role set in onCreate also picks the options menu, so onCreateOptionsMenu relies
 * on onCreate having run first.
 */
package com.evmevel.glucometer.app.comunicacion;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionGlucosa.Historial;
import com.evmevel.glucometer.app.gestionGlucosa.ListadoPacientes;
import com.evmevel.glucometer.app.gestionGlucosa.Medicion;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoPaciente;
import com.evmevel.glucometer.app.gestionUsuarios.Home;
import com.evmevel.glucometer.app.gestionUsuarios.MiCuenta;
import com.evmevel.glucometer.app.servidor.ShareExternalServer;

import java.util.ArrayList;

public class MensajesEnviarRecibir extends ListActivity {

	/**
	 * The two phone numbers of the thread and the role from preferences; all are set in onCreate
	 * and read later by the send handler and the menu code.
	 */
	private String paciente;
	private String doctor;
	private String rol;
	/**
	 * Backing list shared with the adapter; sent messages are appended here so they appear without
	 * reloading from storage.
	 */
	private ArrayList<Mensaje> listadoMensajes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Accesible a los ids de los elementos de la interfaz grafica */
		setContentView(R.layout.lay_mensajes_enviarrecibir);

		ListView lv = getListView();

		SharedPreferences prefs = this.getSharedPreferences(
				Home.class.getSimpleName(), Context.MODE_PRIVATE);
		// For a doctor, the patient's number comes from the launching intent's "telefono" extra
		// and the doctor's own number from preferences; this view also shows the patient's name
		// and a link to that patient's history.
		if (prefs.getString("rol", " ").equals("doctor")) {
			rol = "doctor";
			paciente = this.getIntent().getStringExtra("telefono");
			doctor = prefs.getString("telefono", "");
			listadoMensajes = ControladorPersistencia.getInstance(
					getApplicationContext()).getMensajes(
							doctor, paciente);
			ObjetoPaciente objPaciente = ControladorPersistencia
					.getInstance(getApplicationContext()).getPaciente(
							paciente);
			TextView txtNombre = (TextView) this
					.findViewById(R.id.txt_nombrecontacto);
			txtNombre.setText(objPaciente.getNombre());
			TextView txtHistorial = (TextView) this
					.findViewById(R.id.txt_historial);
			// Opens Historial for this patient by passing the same phone number on as the
			// "telefono" extra.
			txtHistorial.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(),
							Historial.class);
					i.putExtra("telefono", paciente);
					startActivity(i);
				}
			});

		} else if (prefs.getString("rol", " ").equals("paciente")) {
			rol = "paciente";
			doctor = prefs.getString("doctortelefono", "");
			paciente = prefs.getString("telefono", "");
			TextView txtNombre = (TextView) this
					.findViewById(R.id.txt_nombrecontacto);
			txtNombre.setText(prefs.getString("doctornombre", ""));
			listadoMensajes = ControladorPersistencia.getInstance(
					getApplicationContext()).getMensajes(
							doctor, paciente);
		}

		MensajesAdapter adapter = new MensajesAdapter(this,
				listadoMensajes);

		lv.setAdapter(adapter);

		Button btnEnviar = (Button) this
				.findViewById(R.id.btn_enviar);
		btnEnviar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText edt_mensaje = (EditText) findViewById(R.id.et_aenviar);
				String str_mensaje = String.valueOf(edt_mensaje.getText());
				// Empty text sends nothing, but whitespace-only text counts as non-empty and is
				// sent.
				if(!TextUtils.isEmpty(str_mensaje)){
					long now = System.currentTimeMillis();
					// The send time in milliseconds, as a string, is the message timestamp; doctor
					// and patient are given in the same order as in getMensajes.
					final Mensaje mensajeEnviado = new Mensaje(doctor, paciente,
							String.valueOf(now), str_mensaje, "enviado");
					// Stored locally before the network call, so the message is kept whatever the
					// upload does; the string returned by doInBackground is not used.
					ControladorPersistencia.getInstance(getApplicationContext())
							.putMensaje(mensajeEnviado);

					final ShareExternalServer share = new ShareExternalServer();

					new AsyncTask<Void, Void, String>() {

						@Override
						protected String doInBackground(Void... arg0) {
							return share.enviarMensaje(mensajeEnviado, rol);
						}

					}.execute(null, null, null);
					// This runs right after execute returns, without waiting for the upload, so
					// the message shows at once.
					listadoMensajes.add(mensajeEnviado);
					adapter.setData(listadoMensajes);

					edt_mensaje.setText("");
				}
			}
		});

		ImageView imgContacto = (ImageView) this.findViewById(R.id.imgcontacto);
		// The avatar is looked up by the patient's phone number in both roles; with no stored
		// image the layout's own image stays.
		if (ControladorPersistencia.getInstance(this.getApplicationContext())
				.getImage(paciente) != null) {
			Bitmap bm = ControladorPersistencia.getInstance(
					this.getApplicationContext()).getImage(paciente);
			if (bm != null) {
				imgContacto.setImageBitmap(bm);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Patients get the global menu and doctors the doctor menu; any other role leaves the menu
		// empty.
		if (rol.equals("paciente")) {
			getMenuInflater().inflate(R.menu.global, menu);
		} else if (rol.equals("doctor")) {
			getMenuInflater().inflate(R.menu.global_doctor, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each entry starts its screen and finishes this one, so going back does not return to
		// this thread; unknown ids go to the superclass.
		switch (item.getItemId()) {
		case R.id.action_home:
			Intent i = new Intent(getApplicationContext(), Home.class);
			startActivity(i);
			this.finish();
			return true;
		case R.id.action_micuenta:
			Intent i2 = new Intent(getApplicationContext(), MiCuenta.class);
			startActivity(i2);
			this.finish();
			return true;
		case R.id.action_historial:
			Intent i3 = new Intent(getApplicationContext(), Historial.class);
			startActivity(i3);
			this.finish();
			return true;
		case R.id.action_nueva_medicion:
			Intent i4 = new Intent(getApplicationContext(), Medicion.class);
			startActivity(i4);
			this.finish();
			return true;
		case R.id.action_midoctor:
			Intent i5 = new Intent(getApplicationContext(), MiDoctor.class);
			startActivity(i5);
			this.finish();
			return true;
		case R.id.action_pacientes:
			Intent i6 = new Intent(getApplicationContext(),
					ListadoPacientes.class);
			startActivity(i6);
			this.finish();
			return true;
		case R.id.action_comunicacion:
			Intent i7 = new Intent(getApplicationContext(), Comunicacion.class);
			startActivity(i7);
			this.finish();
			return true;
		case R.id.action_alertas:
			Intent i8 = new Intent(getApplicationContext(), Alertas.class);
			startActivity(i8);
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
