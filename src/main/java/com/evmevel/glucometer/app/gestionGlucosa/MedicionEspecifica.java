/*
 * Shows one stored glucose measurement in read-only form and lets the user go on to the message
 * screen. onCreate picks the record from the "medicionId" intent extra and reads the role saved in
 * shared preferences. It loads the record through ControladorPersistencia and fills the date,
 * time, level bar, meal, symptom, medication and average fields. It then sets up the reply button
 * according to role and connection state. The role is kept in a field that onResume and the
 * options menu read later, so onCreate must run first, and every menu choice opens another screen
 * and closes this one.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.comunicacion.Alertas;
import com.evmevel.glucometer.app.comunicacion.Comunicacion;
import com.evmevel.glucometer.app.comunicacion.MensajesEnviarRecibir;
import com.evmevel.glucometer.app.comunicacion.MiDoctor;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionUsuarios.Config;
import com.evmevel.glucometer.app.gestionUsuarios.Home;
import com.evmevel.glucometer.app.gestionUsuarios.MiCuenta;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MedicionEspecifica extends Activity {

    private Context context;

    private EditText edtComida;
    private EditText edtMedicamento;
    private EditText edtSintoma;
    private EditText edt_horacomida;

    private TextView txtFecha;
    private TextView txtHora;
    private TextView txtNivel;
    private TextView txtMedia;

    /**
     * Set in onCreate to "doctor" or "paciente"; it stays null when the saved role is neither.
     */
    private String rol;

    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_medicion_especifica);

        context = getApplicationContext();

        txtFecha = (TextView) findViewById(R.id.edt_fechamedicion);
        txtHora = (TextView) findViewById(R.id.hora);
        txtNivel = (TextView) findViewById(R.id.txt_medi);
        edtComida = (EditText) findViewById(R.id.edt_comida);
        edtMedicamento = (EditText) findViewById(R.id.edt_medicamentos);
        edtSintoma = (EditText) findViewById(R.id.edt_sintomas);
        txtMedia = (TextView) findViewById(R.id.txt_media);
        edt_horacomida = (EditText) findViewById(R.id.edt_horacomida);

        final ProgressBar medicion = (ProgressBar)findViewById(R.id.medicion);

        String paciente = null;
        // The preferences file is named after Home's simple class name, the same file the list
        // adapter reads for role and recommended level.
        final SharedPreferences prefs= getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
        // The default " " matches neither role, so with no saved role neither branch runs and
        // paciente stays null.
        if(prefs.getString("rol", " ").equals("doctor"))
        {
            rol = "doctor";
            txtNivel.setTextColor(0xFF4AC1F1);

            edtComida.setBackgroundResource(R.drawable.bordeazul);
            edtMedicamento.setBackgroundResource(R.drawable.bordeazul);
            edtSintoma.setBackgroundResource(R.drawable.bordeazul);
            edt_horacomida.setBackgroundResource(R.drawable.bordeazul);

            Intent myIntent = getIntent();
            // A doctor views someone else's measurement, so the patient key comes from the
            // caller's intent rather than from preferences.
            paciente = myIntent.getStringExtra("paciente");

        }
        else if(prefs.getString("rol", " ").equals("paciente"))
        {
            rol = "paciente";
            // For a patient the key is their own saved "telefono", or empty if none was stored.
            paciente = prefs.getString("telefono", "");

        }

        TextView tv_legal = (TextView)findViewById(R.id.txt_legal);
        // Both links only open the external browser with ACTION_VIEW; neither reads or changes
        // this screen's data.
        tv_legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.glucoapp.example/politica-de-privacidad/"));
                startActivity(browserIntent);
            }
        });

        TextView tv_app = (TextView)findViewById(R.id.txt_about);
        tv_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.glucoapp.example/condiciones-de-uso-de-glucometer/"));
                startActivity(browserIntent);
            }
        });

        Intent myIntent = getIntent();
        String medicionId = myIntent.getStringExtra("medicionId");

        // md is dereferenced below with no null check, so the caller must pass the ID of an
        // existing measurement.
        ObjetoMedicion md = ControladorPersistencia.getInstance(getApplicationContext()).getMedicionId(medicionId);

        SimpleDateFormat sdfFecha = new SimpleDateFormat("dd/MM/yyyy");
        // fecha is epoch milliseconds stored as text; the date and the time fields are both
        // formatted from this one Date in the device's default time zone.
        Date resultdate = new Date(Long.parseLong(md.getFecha()));
        // "HH" is the 24-hour clock, so 08:30 and 20:30 stay apart.
        SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm");
        txtFecha.setText(sdfFecha.format(resultdate));
        txtHora.setText(sdfHora.format(resultdate));

        // The level is shown exactly as stored, and the progress bar below parses the same string
        // as an integer, so it must be a whole number.
        txtNivel.setText(md.getNivelGlucosa());

        // Dejamos el control de la visualizacion solo a la vista.
        // La escala es de 0 a 220
        if (Integer.valueOf(md.getNivelGlucosa()) <= Config.LIMITEPROGRESSBAR) {
            // Multiplying before dividing keeps precision, since dividing first would give 0 for
            // every level below the limit; integer division still truncates, so a level of one
            // third of the limit gives 33, and anything above the limit is pinned to 100 by the
            // else branch.
            int valorProgressBar = Integer.valueOf(md.getNivelGlucosa()) * 100 / Config.LIMITEPROGRESSBAR;
            medicion.setProgress(valorProgressBar);
        }
        else
            medicion.setProgress(100);

        // A meal equal to the localized "not recorded" text is treated like an empty one, so a
        // saved placeholder never gets a meal time; the time field is made INVISIBLE, so it keeps
        // its space in the layout.
        if (TextUtils.isEmpty(md.getUltimaComida()) || md.getUltimaComida().equals(getString(R.string.datoNoConsta))) {
            edtComida.setText(getString(R.string.datoNoConsta));
            edt_horacomida.setVisibility(View.INVISIBLE);
        } else {
            edtComida.setText(md.getUltimaComida());

            // Lowercase hh with the a marker is the 12-hour clock with AM/PM, unlike the 24-hour
            // time above; horaUltimaComida must also be epoch milliseconds as text.
            SimpleDateFormat sdfHoraComida = new SimpleDateFormat("hh:mm a");
            Date resultdateHoraComida = new Date(Long.parseLong(md.getHoraUltimaComida()));
            String formatHora = sdfHoraComida.format(resultdateHoraComida);
            edt_horacomida.setText(formatHora);
        }
        // Disabling the fields makes the screen read-only, and nothing here writes values back to
        // storage.
        edtComida.setEnabled(false);

        // TextUtils.isEmpty is true for both null and "", so a missing value also gets the
        // placeholder.
        if(TextUtils.isEmpty(md.getSintomas()))
            edtSintoma.setText(getString(R.string.datoNoConsta));
        else
            edtSintoma.setText(md.getSintomas());
        edtSintoma.setEnabled(false);

        if(TextUtils.isEmpty(md.getMedicamento()))
            edtMedicamento.setText(getString(R.string.datoNoConsta));
        else
            edtMedicamento.setText(md.getMedicamento());
        edtMedicamento.setEnabled(false);

        // The layout's text carries the literal "200" as a slot, and every occurrence is replaced
        // with the average computed for this patient and this measurement's timestamp; text
        // without "200" is left unchanged.
        String textoMedia = String.valueOf(txtMedia.getText());
        textoMedia = textoMedia.replace("200", ControladorPersistencia.getInstance(getApplicationContext()).getMediaMediciones(paciente, md.getFecha()));
        txtMedia.setText(textoMedia);


        Button btn_responder = (Button)findViewById(R.id.btn_responder);


        // Any role other than "paciente", including none, gets the doctor-style button in the else
        // branch.
        if(prefs.getString("rol", "").contentEquals("paciente")) {
            String estado = prefs.getString("estadoconexion", "desconectado");
            // Only the exact value "conectado" keeps the button; a missing value defaults to
            // "desconectado", so the button is disabled and hidden.
            if(!estado.contentEquals("conectado"))
            {
                btn_responder.setEnabled(false);
                btn_responder.setVisibility(View.INVISIBLE);
            }
            else {
                btn_responder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The role is read again at click time, so if it changed after the screen
                        // was built the click does nothing.
                        if (prefs.getString("rol", "").contentEquals("paciente")) {

                            // "??" is the default for a missing doctor phone, so a patient with no
                            // linked doctor gets a toast instead of the message screen.
                            if (prefs.getString("doctortelefono", "??").contentEquals("??")) {
                                Toast.makeText(context, getString(R.string.avisoDesconectado), Toast.LENGTH_LONG).show();
                            } else {
                                Intent i = new Intent(getApplicationContext(), MensajesEnviarRecibir.class);
                                // The patient's message screen gets no extras, and finish() closes
                                // this screen so Back does not return to it.
                                startActivity(i);
                                finish();
                            }
                        }
                    }
                });
            }
        }
        else
        {
            // paciente is assigned in more than one place, so the anonymous listener needs this
            // final copy to capture it.
            final String finalPaciente = paciente;
            btn_responder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), MensajesEnviarRecibir.class);
                    // Passes the patient key so the message screen knows which patient is meant;
                    // it is null when no role was saved.
                    i.putExtra("telefono", finalPaciente);
                    startActivity(i);
                    finish();
                }
            });
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only the doctor view changes the window title and subtitle; the patient keeps the
        // layout's text.
        if(rol.contentEquals("doctor")) {
            TextView subTitleMedicionEspecifica = (TextView) findViewById(R.id.txt_medicionespecifica);
            subTitleMedicionEspecifica.setText(getString(R.string.GlucemiaEspecifica));
            setTitle(getString(R.string.GlucemiaEspecifica));
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Patient and doctor get different menu resources; with any other role no items are
        // inflated, yet returning true still lets the menu show.
        if(rol.equals("paciente")) {
            getMenuInflater().inflate(R.menu.global, menu);
        }
        else if (rol.equals("doctor")) {
            getMenuInflater().inflate(R.menu.global_doctor, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent i;
        boolean flag = true;
        // Each handled item opens its screen and finishes this one; unhandled ids go to the
        // superclass, whose result is returned.
        switch (item.getItemId())
        {
            case R.id.action_home:
                i = new Intent(getApplicationContext(),Home.class);
                startActivity(i);
                finish();
                break;
            case R.id.action_micuenta:
                i = new Intent(getApplicationContext(),MiCuenta.class);
                startActivity(i);
                finish();
                break;
            case R.id.action_historial:
                i = new Intent(getApplicationContext(),Historial.class);
                startActivity(i);
                finish();
                break;
            case R.id.action_nueva_medicion:
                i = new Intent(getApplicationContext(),Medicion.class);
                startActivity(i);
                finish();
                break;
            case R.id.action_midoctor:
                i = new Intent(getApplicationContext(),MiDoctor.class);
                startActivity(i);
                finish();
                break;
            case R.id.action_pacientes:
                i = new Intent(getApplicationContext(),ListadoPacientes.class);
                startActivity(i);
                finish();
                break;
            case R.id.action_comunicacion:
                i = new Intent(getApplicationContext(),Comunicacion.class);
                startActivity(i);
                finish();
                break;
            case R.id.action_alertas:
                i = new Intent(getApplicationContext(),Alertas.class);
                startActivity(i);
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

}
