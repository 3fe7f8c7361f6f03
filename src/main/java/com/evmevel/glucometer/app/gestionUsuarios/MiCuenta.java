/*
 * Shows and edits the logged-in user's profile. On creation it reads the role and the stored
 * profile fields from the preferences file named after Home, which Registro also writes. A
 * doctor's fields are tinted blue, and each field whose key exists is filled. Saving writes all
 * seven fields back to preferences, then sends name, password, email and phone to the server
 * through Conexion, picking the patient or doctor call by role. The role kept in a field also
 * picks which options menu is inflated, and the menu handler opens the chosen screen.
 */
package com.evmevel.glucometer.app.gestionUsuarios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.comunicacion.Alertas;
import com.evmevel.glucometer.app.comunicacion.Comunicacion;
import com.evmevel.glucometer.app.comunicacion.MiDoctor;
import com.evmevel.glucometer.app.gestionGlucosa.Historial;
import com.evmevel.glucometer.app.gestionGlucosa.ListadoPacientes;
import com.evmevel.glucometer.app.gestionGlucosa.Medicion;
import com.evmevel.glucometer.app.servidor.Conexion;

/**
 * Clase para la gestión de Mi Cuenta, que es la actividad que gestiona los datos
 * personales de usuario y su correspondiente actualización.
 */
public class MiCuenta extends Activity {
    // referencia a los valores de mi cuenta
    private EditText edtName;
    private EditText edtPassword;
    private EditText edtEmail;
    private EditText edtPhone;
    private EditText edtAdress;
    private EditText edtCountry;
    private EditText edtCity;
    // botón Guardar
    private Button btnGuardar;
    // contexto
    private Context context;
    // rol del usuario logueado
    private String rol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up before anything else because both the role styling and the
        // preference loading below act on them.
        setContentView(R.layout.lay_micuenta);
        context = getApplicationContext();

        // recupero referencias de lay_micuenta.xml
        edtName = (EditText) findViewById(R.id.edt_nombre);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        edtEmail = (EditText) findViewById(R.id.edt_email);
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtAdress = (EditText) findViewById(R.id.edt_direccion);
        edtCountry = (EditText) findViewById(R.id.edt_pais);
        edtCity = (EditText) findViewById(R.id.edt_poblacion);
        btnGuardar = (Button) findViewById(R.id.btn_guardar);


        // establecer estilo en función del usuario logueado
        // Obtengo el rol del usuario
        final SharedPreferences prefs = getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
        // A missing role reads as a single space, which matches neither branch below, so no role
        // is set here in that case.
        String rolGuardado = prefs.getString("rol", " ");
        // A doctor gets the blue border on every input and the blue save button; a patient keeps
        // the layout's default look.
        if (rolGuardado.equals("doctor")) {
            rol = "doctor";
            edtName.setBackgroundResource(R.drawable.bordeazul);
            edtPassword.setBackgroundResource(R.drawable.bordeazul);
            edtEmail.setBackgroundResource(R.drawable.bordeazul);
            edtPhone.setBackgroundResource(R.drawable.bordeazul);
            edtAdress.setBackgroundResource(R.drawable.bordeazul);
            edtCountry.setBackgroundResource(R.drawable.bordeazul);
            edtCity.setBackgroundResource(R.drawable.bordeazul);
            btnGuardar.setBackgroundResource(R.drawable.botonazul);
        } else if (rolGuardado.equals("paciente")) {
            rol = "paciente";
        }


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

        // recupero los datos de usuario guardados
        if (prefs.contains("nombre")) {
            // Each field is filled only when its key exists, so an unset key leaves the layout's
            // own text rather than the single-space default.
            edtName.setText(prefs.getString("nombre", " "));
        }
        if (prefs.contains("pwd")) {
            edtPassword.setText(prefs.getString("pwd", " "));
        }
        if (prefs.contains("email")) {
            edtEmail.setText(prefs.getString("email", " "));
        }
        if (prefs.contains("telefono")) {
            edtPhone.setText(prefs.getString("telefono", " "));
        }
        if (prefs.contains("direccion")) {
            edtAdress.setText(prefs.getString("direccion", " "));
        }
        if (prefs.contains("pais")) {
            edtCountry.setText(prefs.getString("pais", " "));
        }
        if (prefs.contains("poblacion")) {
            edtCity.setText(prefs.getString("poblacion", " "));
        }

        // listener para el boton guardar que procede a guardar los datos introducidos
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            // The four values that also go to the server are read into locals first; address,
            // country and city are only stored locally.
            public void onClick(View v) {
                String nombre = String.valueOf(edtName.getText());
                String pwd = String.valueOf(edtPassword.getText());
                String email = String.valueOf(edtEmail.getText());
                String tlf = String.valueOf(edtPhone.getText());
                // guardo los datos en preferencias
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("nombre", nombre);
                editor.putString("pwd", pwd);
                editor.putString("email", email);
                editor.putString("telefono", tlf);
                editor.putString("direccion", String.valueOf(edtAdress.getText()));
                editor.putString("pais", String.valueOf(edtCountry.getText()));
                editor.putString("poblacion", String.valueOf(edtCity.getText()));
                // apply updates the in-memory preferences at once and writes the file in the
                // background, so the server call below does not wait on disk.
                editor.apply();

                // Actualizo los datos en el servidor
                Conexion c = new Conexion();
                // Any role other than patient takes the doctor call, because this is a plain
                // if/else on the stored role.
                if (rol.equals("paciente"))
                    // Actualizo para un usuario con rol paciente
                    c.putMiCuentaPaciente(nombre, pwd, email, tlf, context);
                else
                    // Actualizo para un usuario con rol doctor
                    c.putMiCuentaDoctor(nombre, pwd, email, tlf, context);

                // The toast does not depend on the server's reply; no result of the Conexion call
                // is read here.
                Toast.makeText(context, getString(R.string.datosGuardados), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Patients get the global menu and doctors the doctor menu; any other role inflates nothing,
     * yet true is still returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cargo el Menú de opciones en función del usuario logueado
        if (rol.equals("paciente"))
            getMenuInflater().inflate(R.menu.global, menu);
        else if (rol.equals("doctor")) {
            getMenuInflater().inflate(R.menu.global_doctor, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Gestiono el menú de opciones
        switch (item.getItemId()) {

            // Each entry starts its screen and then finishes this one, so it does not stay behind
            // on the back stack; returning true marks the item handled.
            case R.id.action_home:
                Intent i = new Intent(getApplicationContext(), Home.class);
                startActivity(i);
                finish();
                return true;
            case R.id.action_micuenta:
                // Choosing this same screen starts a fresh copy, which reloads every field from
                // preferences, and closes the current one.
                i = new Intent(getApplicationContext(), MiCuenta.class);
                startActivity(i);
                finish();
                return true;
            case R.id.action_historial:
                i = new Intent(getApplicationContext(), Historial.class);
                startActivity(i);
                finish();
                return true;
            case R.id.action_nueva_medicion:
                i = new Intent(getApplicationContext(), Medicion.class);
                startActivity(i);
                finish();
                return true;

            // The doctor screen is the only entry that leaves this activity open, so pressing back
            // returns here.
            case R.id.action_midoctor:
                i = new Intent(getApplicationContext(), MiDoctor.class);
                startActivity(i);
                return true;

            case R.id.action_pacientes:
                i = new Intent(getApplicationContext(), ListadoPacientes.class);
                startActivity(i);
                finish();
                return true;

            case R.id.action_comunicacion:
                i = new Intent(getApplicationContext(), Comunicacion.class);
                startActivity(i);
                finish();
                return true;
            case R.id.action_alertas:
                i = new Intent(getApplicationContext(), Alertas.class);
                startActivity(i);
                finish();
                return true;
            // Items not matched above go to the framework's default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
