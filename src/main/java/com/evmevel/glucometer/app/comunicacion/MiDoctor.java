/*
 * Lets a patient manage the link to their doctor, choosing one of three screens from the
 * "estadoconexion" preference. "conectado" shows the linked doctor and a way to drop the link,
 * "pendiente" shows the sent request and a button to withdraw it, and any other value shows a form
 * to request a link. Each action updates the "Home" shared preferences and calls
 * ShareExternalServer on a background task. When the task finishes, a toast is shown and the
 * activity restarts itself, so onCreate picks the screen for the new state. The legal and about
 * links and the options menu work the same in all three states.
 */
package com.evmevel.glucometer.app.comunicacion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.gestionGlucosa.Historial;
import com.evmevel.glucometer.app.gestionGlucosa.Medicion;
import com.evmevel.glucometer.app.gestionUsuarios.Home;
import com.evmevel.glucometer.app.gestionUsuarios.MiCuenta;
import com.evmevel.glucometer.app.servidor.ShareExternalServer;

public class MiDoctor extends Activity {

	/**
	 * This activity, set in onCreate before any listener exists; the dialog builder needs it as
	 * context and the background callbacks use it to finish the screen.
	 */
	private MiDoctor activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = this.getSharedPreferences(
				Home.class.getSimpleName(), Context.MODE_PRIVATE);
		activity = this;
		// A missing state defaults to "desconectado", which falls through to the invitation form
		// branch.
		final String estado = prefs.getString("estadoconexion", "desconectado");
		if (estado.contentEquals("conectado")) {
			this.setContentView(R.layout.lay_midoctor);
			TextView descripcion = (TextView) findViewById(R.id.txt_solicitudaceptada);
			// The layout text holds the placeholder NOMBREDOCTOR, which is replaced with the
			// stored doctor name.
			descripcion.setText(String.valueOf(descripcion.getText()).replace(
					"NOMBREDOCTOR", prefs.getString("doctornombre", "")));
			Button btnBaja = (Button) findViewById(R.id.btn_dardebaja);
			btnBaja.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialogo1 = new AlertDialog.Builder(
							activity);
					dialogo1.setTitle(getString(R.string.tituloDialogoBajaConexion));
					dialogo1.setMessage(getString(R.string.mensajeDialogoBorrarConexion));
					// Not cancelable, so the dialog closes only through one of its two buttons.
					dialogo1.setCancelable(false);
					dialogo1.setPositiveButton(
							getString(R.string.botonAfirmativo),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogo1,
										int id) {
									final ShareExternalServer shareExternalServer = new ShareExternalServer();
									// The server call runs off the main thread; preferences change
									// only in onPostExecute, after the call returns, whatever
									// string it returned.
									new AsyncTask<Void, Void, String>() {

										@Override
										protected String doInBackground(
												Void... arg0) {
											return shareExternalServer
													.eliminarPeticionConexion(
															prefs.getString(
																	"telefono",
																	""),
															prefs.getString(
																	"doctortelefono",
																	""));
										}

										@Override
										protected void onPostExecute(
												String result) {
											if (getApplicationContext() != null) {
												Toast.makeText(
														getApplicationContext(),
														getString(R.string.peticionEliminada),
														Toast.LENGTH_LONG)
														.show();
											}
											// Only the state is reset here, the stored doctor keys
											// stay; with "desconectado" the restarted activity
											// shows the invitation form.
											SharedPreferences.Editor editor = prefs.edit();
											editor.putString(
													"estadoconexion",
													"desconectado");
											editor.apply();
											Intent i = new Intent(
													getApplicationContext(),
													MiDoctor.class);
											startActivity(i);
											activity.finish();
										}
									}.execute(null, null, null);
								}
							});
					dialogo1.setNegativeButton(
							getString(R.string.botonNegativo),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogo1,
										int id) {
									dialogo1.cancel();
								}
							});
					dialogo1.show();
				}
			});
		} else if (estado.contentEquals("pendiente")) {
			this.setContentView(R.layout.lay_invitacionenviada);
			Button btnBorrarInvitacion = (Button) findViewById(R.id.btn_borrarinvitacion);
			TextView descripcion = (TextView) findViewById(R.id.txt_graciasporinvitar);
			descripcion.setText(String.valueOf(descripcion.getText()).replace(
					"NOMBREDOCTOR", prefs.getString("doctornombre", "")));
			btnBorrarInvitacion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Se lee antes de borrarlo de las preferencias
					final String doctorTelefono = prefs.getString("doctortelefono", "");
					// Unlike the drop-link path, preferences are cleared before the server call,
					// which is why the number was read into a local first; the state becomes
					// "desconectado" at once even if the request later fails.
					SharedPreferences.Editor editor = prefs.edit();
					editor.remove("doctornombre");
					editor.remove("doctorapellidos");
					editor.remove("doctortelefono");
					editor.remove("doctoremail");
					editor.putString("estadoconexion", "desconectado");
					editor.apply();

					final ShareExternalServer shareExternalServer = new ShareExternalServer();
					new AsyncTask<Void, Void, String>() {

						@Override
						protected String doInBackground(Void... arg0) {
							// Uses the captured doctorTelefono because that preference has already
							// been removed; the patient's own "telefono" is still stored.
							return shareExternalServer
									.eliminarPeticionConexion(
											prefs.getString("telefono", ""),
											doctorTelefono);
						}

						@Override
						protected void onPostExecute(String result) {
							if (getApplicationContext() != null) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.peticionEliminada),
										Toast.LENGTH_LONG).show();
							}
							// Restarting with state "desconectado" makes onCreate show the
							// invitation form.
							Intent i = new Intent(getApplicationContext(),
									MiDoctor.class);
							startActivity(i);
							activity.finish();
						}
					}.execute(null, null, null);
				}
			});
		} else {
			this.setContentView(R.layout.lay_invitardoctor);

			Button btnConectar = (Button) findViewById(R.id.btn_conectar);
			btnConectar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final EditText edtNombreDoctor = (EditText) findViewById(R.id.edt_nombredoc);
					final EditText edtApellidosDoctor = (EditText) findViewById(R.id.edt_apellidosdoc);
					final EditText edtTlfDoctor = (EditText) findViewById(R.id.edt_phone);
					final EditText edtEmailDoctor = (EditText) findViewById(R.id.edt_email);

					// The entered doctor data is saved and the state set to "pendiente" before the
					// request is sent, so the restarted screen shows the pending view whatever the
					// server answers.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("doctornombre",
							String.valueOf(edtNombreDoctor.getText()));
					editor.putString("doctorapellidos",
							String.valueOf(edtApellidosDoctor.getText()));
					// Normalises the number: "+34600111222" loses the plus to give "34600111222",
					// "600111222" gets "34" prepended to give the same, input already starting
					// with "34" is kept, and empty input becomes "34".
					String phoneStr = String.valueOf(edtTlfDoctor.getText());
					if (phoneStr.startsWith("+34")) {
						phoneStr = phoneStr.substring(1);
					} else if (!phoneStr.startsWith("34")) {
						phoneStr = "34".concat(phoneStr);
					}
					editor.putString("doctortelefono", phoneStr);
					editor.putString("doctoremail",
							String.valueOf(edtEmailDoctor.getText()));
					editor.putString("estadoconexion", "pendiente");
					editor.apply();

					final ShareExternalServer shareExternalServer = new ShareExternalServer();

					// Final copy for the anonymous task, which can only capture effectively final
					// locals while phoneStr is reassigned above.
					final String finalPhoneStr = phoneStr;
					new AsyncTask<Void, Void, String>() {

						@Override
						protected String doInBackground(Void... arg0) {
							// The patient's stored "nombre" is passed twice, as datos and as the
							// last argument; the email is read from its field when the task runs.
							String datos = prefs.getString("nombre", "");
							return shareExternalServer
									.conectarConDoctor(
											prefs.getString("telefono", ""),
											datos, finalPhoneStr,
											String.valueOf(edtEmailDoctor
													.getText()),
											prefs.getString("nombre", ""));
						}

						@Override
						protected void onPostExecute(String result) {
							if (getApplicationContext() != null) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.envioExitoso),
										Toast.LENGTH_LONG).show();
							}
							// Restarting with state "pendiente" shows the request-sent view.
							Intent i = new Intent(getApplicationContext(),
									MiDoctor.class);
							startActivity(i);
							activity.finish();
						}
					}.execute(null, null, null);
				}
			});
		}
		// Each of the three layouts must contain txt_legal and txt_about, as these lookups run
		// after whichever setContentView was chosen.
		TextView tv_legal = (TextView) this.findViewById(R.id.txt_legal);
		tv_legal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the privacy policy page through ACTION_VIEW, which is handled by whatever
				// app takes web links.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.developer.example/politica-de-privacidad/"));
				startActivity(browserIntent);
			}

		});

		TextView tv_app = (TextView) this.findViewById(R.id.txt_about);
		tv_app.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://www.developer.example/condiciones-de-uso-de-glucometer/"));
				startActivity(browserIntent);
			}

		});
	}

	/**
	 * Nothing is refreshed here; the screen changes only when the activity restarts itself.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Always inflates the patient menu, whatever role is stored.
		getMenuInflater().inflate(R.menu.global, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
		// Choosing the current screen only consumes the event.
		case R.id.action_midoctor:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
