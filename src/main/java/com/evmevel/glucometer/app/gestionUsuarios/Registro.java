/*
 * Registers a new user. The register button validates name, password, phone, email and role,
 * showing a toast for each failed check, and normalises the phone so it starts with the 34 prefix.
 * When every check passes it stores the profile and role in the preferences file named after Home,
 * which MiCuenta later reads. It then starts a background task that gets a GCM registration id,
 * saves it and sends it with the user data to the server through ShareExternalServer. Without
 * waiting for that task it creates the local database and finishes the activity, so the task's
 * outcome appears only as later toasts.
 */
package com.evmevel.glucometer.app.gestionUsuarios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.servidor.ShareExternalServer;

import java.io.IOException;

/**
 * Clase para la gestión de Registro, que es la actividad que gestiona el registro de
 * un nuevo usuario en el sistema.
 */
public class Registro extends Activity {
    // GoogleCloudMessaging
    private GoogleCloudMessaging gcm;

    // Id obtenido del servidor
    private String regId;

    // contexto
    private Context context;

    // compartir Id regGCM
    private ShareExternalServer shareServer;

    /**
     * Held in a field so the activity references the task started from the click handler; a new
     * one is created on each valid registration.
     */
    AsyncTask<Void, Void, String> shareRegidTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_registro);

        // The application context outlives this activity, which matters because the background
        // task below keeps using it after finish() has run.
        context = getApplicationContext();

        // Texto clickable política de privacidad
        TextView tv_legal = (TextView) findViewById(R.id.txt_legal);
        // Opens the privacy policy page in whatever app handles a view intent for a web address.
        tv_legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.devstudio.example/politica-de-privacidad/"));
                startActivity(browserIntent);
            }
        });

        // Texto clickable acerca de
        TextView tv_app = (TextView) findViewById(R.id.txt_about);
        // Opens the terms of use page the same way as the privacy text above.
        tv_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.devstudio.example/condiciones-de-uso-de-glucometer/"));
                startActivity(browserIntent);
            }
        });

        // listener para el boton Registrar
        Button btnRegistrar = (Button) findViewById(R.id.btn_registrar);
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // validar los datos introducidos
                EditText editext = (EditText) findViewById(R.id.edt_nombre);
                // All inputs are read afresh on each click; the final locals are captured later by
                // the background task.
                final String nameStr = String.valueOf(editext.getText());
                editext = (EditText) findViewById(R.id.edt_password);
                final String passwordStr = String.valueOf(editext.getText());
                editext = (EditText) findViewById(R.id.edt_email);
                final String emailStr = String.valueOf(editext.getText());
                editext = (EditText) findViewById(R.id.edt_phone);
                String phoneStr = String.valueOf(editext.getText());

                RadioButton rb_paciente = (RadioButton) findViewById(R.id.rb_paciente);
                final RadioButton rb_doctor = (RadioButton) findViewById(R.id.rb_doctor);

                // Validation does not stop at the first failure: every check runs and each failing
                // one shows its own toast, while isValid only decides whether to register.
                boolean isValid = true;

                if (TextUtils.isEmpty(nameStr)) {
                    // The context check wraps the flag as well as the toast, so isValid is cleared
                    // only when that check passes.
                    if (getApplicationContext() != null) {
                        isValid = false;
                        Toast.makeText(getApplicationContext(), getString(R.string.nombreValido), Toast.LENGTH_LONG).show();
                    }
                }

                if (TextUtils.isEmpty(passwordStr)) {
                    if (getApplicationContext() != null) {
                        isValid = false;
                        Toast.makeText(getApplicationContext(), getString(R.string.avisoPassword), Toast.LENGTH_LONG).show();
                    }
                }

                if (TextUtils.isEmpty(phoneStr)) {
                    if (getApplicationContext() != null) {
                        isValid = false;
                        Toast.makeText(getApplicationContext(), getString(R.string.avisoEmail), Toast.LENGTH_LONG).show();
                    }
                }

                if (TextUtils.isEmpty(emailStr)) {
                    if (getApplicationContext() != null) {
                        isValid = false;
                        Toast.makeText(getApplicationContext(), getString(R.string.avisoEmailValido), Toast.LENGTH_LONG).show();
                    }
                } else {
                    int pos = emailStr.indexOf("@");
                    if (pos == -1) {
                        isValid = false;
                        Toast.makeText(context, getString(R.string.avisoEmailValido), Toast.LENGTH_LONG).show();
                    } else {
                        if (!emailStr.substring(pos).contains(".")) {
                            isValid = false;
                            Toast.makeText(getApplicationContext(), getString(R.string.avisoEmailValido), Toast.LENGTH_LONG).show();
                        }
                    }

                }

                // eliminar el + del prefijo del telefono
                if (phoneStr.startsWith("+34")) {
                    // Worked cases: +34600111222 becomes 34600111222, 34600111222 is kept as is,
                    // and 600111222 becomes 34600111222. An empty phone becomes 34, but it has
                    // already failed validation above.
                    phoneStr = phoneStr.substring(1);
                } else if (!phoneStr.startsWith("34")) {
                    // si el campo de telefono no empieza por 34 se añade dicho prefijo
                    phoneStr = "34".concat(phoneStr);
                }

                // comprobar que se ha seleccionado un rol
                final String rolStr;
                // Doctor is tested first, so it wins if both buttons report checked. With neither
                // checked, registration fails and rolStr is set to empty only so the final
                // variable is assigned on every path.
                if (rb_doctor.isChecked()) {
                    rolStr = "doctor";
                } else if (rb_paciente.isChecked()) {
                    rolStr = "paciente";
                } else {
                    isValid = false;
                    Toast.makeText(context, getString(R.string.avisoRegistroRol),
                            Toast.LENGTH_LONG).show();

                    rolStr = "";
                }

                // Only a fully valid form reaches storage and the network; otherwise the toasts
                // above are the whole outcome of the click.
                if (isValid) {
                    // recojo el valor del campo telefono
                    final String phoneNotificacion = phoneStr;

                    // guardo los datos del usuario en preferencias
                    final SharedPreferences prefs = getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
                    // The editor is final so the background task can reuse it to add the
                    // registration id after this first apply.
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("nombre", nameStr);
                    editor.putString("pwd", passwordStr);
                    editor.putString("email", emailStr);
                    editor.putString("telefono", phoneNotificacion);
                    editor.putString("rol", rolStr);
                    editor.apply();

                    // intento compartir el identificador regId del registro recibido por GCM
                    // mediante ShareExternalServer
                    shareServer = new ShareExternalServer();

                    // The work runs off the main thread because GCM registration and the server
                    // share both block on the network. msg starts as a single space and is
                    // replaced only when the share runs.
                    shareRegidTask = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            String msg = " ";
                            try {
                                // gcm is created on first use and then reused by later
                                // registrations on this activity instance.
                                if (gcm == null) {
                                    gcm = GoogleCloudMessaging.getInstance(context);
                                }
                                // On IOException, regId keeps whatever it held before, which is
                                // null on a first attempt, and no retry is made.
                                regId = gcm.register("YOUR_GCM_SENDER_ID");
                            } catch (IOException ex) {
                                // si hay un error no se reintenta el registro
                            }

                            if (regId == null) {
                                // no se ha obtenido el identificador; el aviso se muestra en el hilo principal
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getApplicationContext() != null) {
                                            Toast.makeText(getApplicationContext(), getString(R.string.errorInServer), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                // guardo el GCMId
                                editor.putString("regid", regId);
                                // This second apply adds regid to the same file written before the
                                // task started.
                                editor.apply();
                                // comparto el Id del dispositivo con el servidor
                                msg = shareServer.shareRegIdWithAppServer(regId, nameStr, emailStr, phoneNotificacion, rolStr, passwordStr);
                            }
                            return msg;
                        }

                        @Override
                        protected void onPostExecute(String msg) {
                            // onPostExecute runs on the main thread; dropping the helper means the
                            // next registration builds a fresh one.
                            shareServer = null;
                            // informo al usuario del registro exitoso, o del fallo si el servidor no responde
                            if (regId != null) {
                                // compruebo que el contexto sigue siendo válido
                                if (getApplicationContext() != null) {
                                    // An empty reply from the share reads as a server error, and
                                    // anything else as success. When regId is null, the error
                                    // toast was already posted from the background step, so
                                    // nothing more is shown.
                                    Toast.makeText(getApplicationContext(), getString(msg.isEmpty() ? R.string.errorInServer : R.string.registroExitoso), Toast.LENGTH_LONG).show();

                                }
                            }
                        }
                    }.execute(null, null, null);

                    // creo la base de datos que se encargará de almancenar todos mis datos
                    // de glucosa, alertas y configuración
                    ControladorPersistencia con = ControladorPersistencia.getInstance(getApplicationContext());
                    // The database is created right away, alongside the background task, not after
                    // the server answers. The activity then finishes without waiting for the task,
                    // whose toasts rely on the application context.
                    con.CrearBD();

                    // Una vez se ha registrado el nuevo usuario se cierra la actividad
                    finish();
                }
            }
        });

    }
}
