/*
 * Shows one patient's glucose readings for a chosen month and year, with the patient's name, age,
 * recommended level and links to messaging, profile and other screens. onCreate reads the role
 * from the Home shared preferences. A doctor sees the patient whose phone arrives in the
 * "telefono" extra, loaded through ControladorPersistencia, while a patient sees their own data
 * kept in preferences. Both spinners move one shared Calendar, turn it into the millisecond string
 * fechaFiltro and reload the average text and the list with the same persistence calls. onResume
 * and the menu methods depend on rol, which only onCreate sets.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.Calendar;

public class Historial extends ListActivity {

    /**
     * Created near the end of onCreate and refilled by both spinner listeners through setData, so
     * it has to exist before either listener runs.
     */
    private MedicionesAdapter medicionesAdapter;
    /**
     * Phone number used as the patient key in every persistence query; it stays "" when the stored
     * role is neither doctor nor paciente.
     */
    private String idPaciente;
    /**
     * Holds "doctor" or "paciente"; set only in onCreate and compared in onResume and
     * onCreateOptionsMenu.
     */
    private String rol;
    /**
     * Application context, used for the Toast in the message listener and for the image lookup.
     */
    private Context context;
    /**
     * The list currently shown; the item click reads the reading ID from it by position, so it is
     * always replaced together with the adapter data.
     */
    private ArrayList<ObjetoMedicion> medicionesList;
    /**
     * Filter instant as a string of epoch milliseconds, passed to both the average query and the
     * list query.
     */
    private String fechaFiltro;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_historialpaciente);
        final ImageView img = (ImageView) findViewById(R.id.imgcontacto);


        context = getApplicationContext();


        /*
        Configuración para los filtros de mediciones
         */
        Long now = System.currentTimeMillis();
        // Starting from the current instant means the first load covers the current month and
        // year.
        fechaFiltro = String.valueOf(now);

        TextView txt_editarperfil = (TextView) findViewById(R.id.txt_editarperfil);


        //Spinner para meses
        Spinner spMes = (Spinner) findViewById(R.id.txt_mes);
        // The month position i is used directly as Calendar.MONTH, which is zero-based, so the
        // resource array has to list January first.
        ArrayAdapter<CharSequence> SpMesAdapter = ArrayAdapter.createFromResource(this,
                R.array.meses_array, android.R.layout.simple_spinner_item);
        SpMesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMes.setAdapter(SpMesAdapter);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        int mes = calendar.get(Calendar.MONTH);
        // Selecting the current month here keeps the spinner in step with fechaFiltro, which
        // already holds now.
        spMes.setSelection(mes);
        spMes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Changes only the month of the shared calendar, so the year chosen in the year
                // spinner is kept. The same calendar instance is also moved to the birth date and
                // back to now in the patient branch, so its day and time reflect the last of those
                // calls. The day goes to 1 first, so a day 29 to 31 does not roll into the next month.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, i);
                // The filter becomes day 1 of the chosen month at the calendar's current time of
                // day and year, as epoch milliseconds.
                fechaFiltro = String.valueOf(calendar.getTimeInMillis());
                TextView txtNivelGlucosa = (TextView) findViewById(R.id.txt_nivel);
                String textoMedia = getString(R.string.txt_media);
                // Every "200" in the resource text is replaced by the average that persistence
                // returns for this patient and filter instant.
                textoMedia = textoMedia.replace("200", ControladorPersistencia.getInstance(getApplicationContext()).getMediaMediciones(idPaciente, fechaFiltro));
                txtNivelGlucosa.setText(textoMedia);
                //Actualizo la lista de las mediciones
                medicionesList = ControladorPersistencia.getInstance(getApplicationContext()).getListaMedicionesFiltroFecha(idPaciente, fechaFiltro);
                // Reassigning the field as well as the adapter data keeps click positions matching
                // the rows on screen.
                medicionesAdapter.setData(medicionesList);
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        //Teléfono del paciente cuyos datos se cargan en este activity
        idPaciente = "";

        //Sacar el rol
        SharedPreferences prefs = getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
        // The default " " matches neither role, so with no stored role neither branch runs and
        // idPaciente remains "".
        if (prefs.getString("rol", " ").equals("doctor")) {
            //Recogo los datos del paciente con el que se ha invocado esta Activity
            rol = "doctor";
            // The doctor reaches this screen with the patient's phone as an extra, as
            // ListadoPacientes does when a row is tapped.
            idPaciente = getIntent().getStringExtra("telefono");

            //Cargo los datos del paciente
            ObjetoPaciente paciente= ControladorPersistencia.getInstance(getApplicationContext()).getPaciente(idPaciente);

            TextView txtNombre = (TextView) findViewById(R.id.txt_nombrecontacto);
            TextView txtEdad = (TextView) findViewById(R.id.txt_edad);
            TextView txtRecomendado=(TextView)findViewById(R.id.txt_valor);
            txtNombre.setText(paciente.getNombre());
            txtEdad.setText(paciente.getEdadToString() + getString(R.string.anyos));
            txtRecomendado.setText(String.valueOf(paciente.getNivelRecomendado()));
            ProgressBar recomendado = (ProgressBar) findViewById(R.id.progressBar2);

            //Cálculo del porcentaje para la barra
            int nivel = paciente.getNivelRecomendado();
            // A level of 0 is treated as no recommendation, so the bar is hidden rather than drawn
            // empty.
            if (nivel == 0) {
                //El paciente no tiene recomendado
                recomendado.setVisibility(View.INVISIBLE);
            } else {
                // Multiplying before the integer division keeps precision: with a limit of 300, a
                // level of 150 gives 150*100/300 = 50. The secondary progress sits 2 points past
                // the primary.
                int valorRecomendado = nivel * 100 / Config.LIMITEPROGRESSBAR;
                recomendado.setProgress(valorRecomendado);
                recomendado.setSecondaryProgress(valorRecomendado + 2);
            }

            //Listener para la imagen de perfil
            final String finalIdPaciente = idPaciente;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The image and the edit-profile text both open PacienteParticular for this
                    // patient's phone.
                    Intent i = new Intent(getApplicationContext(), PacienteParticular.class);
                    i.putExtra("telefono", finalIdPaciente);
                    startActivity(i);
                }
            });
            txt_editarperfil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), PacienteParticular.class);
                    i.putExtra("telefono", finalIdPaciente);
                    startActivity(i);
                }
            });

        } else if (prefs.getString("rol", " ").equals("paciente")) {
            //Recojo los datos guardados para el paciente
            idPaciente = prefs.getString("telefono", "");
            rol = "paciente";
            //Cargo los datos del paciente
            TextView txtNombre = (TextView) findViewById(R.id.txt_nombrecontacto);
            TextView txtRecomendado = (TextView) findViewById(R.id.txt_valor);
            TextView txtEdad = (TextView) findViewById(R.id.txt_edad);
            txtNombre.setText(prefs.getString("nombre", " "));
            txtRecomendado.setText(prefs.getString("nivelrecomendado", getString(R.string.datoNoConsta)));
            ProgressBar recomendado = (ProgressBar) findViewById(R.id.progressBar2);

            //Cálculo del porcentaje para la barra
            String nivelStr = prefs.getString("nivelrecomendado", getString(R.string.datoNoConsta));
            // A missing level is detected by comparing with the datoNoConsta text used as default;
            // any other stored value goes to parseInt, so it has to be an integer string.
            if (nivelStr.contentEquals(getString(R.string.datoNoConsta))) {
                //El paciente no tiene recomendado
                recomendado.setVisibility(View.INVISIBLE);
                txtRecomendado.setText(getString(R.string.datoNoConsta));
            } else {
                int valorRecomendado = Integer.parseInt(nivelStr) * 100 / Config.LIMITEPROGRESSBAR;
                recomendado.setProgress(valorRecomendado);
                recomendado.setSecondaryProgress(valorRecomendado + 2);
            }
            // The key "nacimineto" is read as it stands; "??" means no birth date, anything else
            // is parsed as epoch milliseconds.
            String fecha_nacimiento = prefs.getString("nacimineto", "??");
            if (fecha_nacimiento.contentEquals("??")) {
                txtEdad.setText(fecha_nacimiento);
            } else {
                Long nacimiento = Long.parseLong(fecha_nacimiento);
                Long hoy = System.currentTimeMillis();
                // This moves the calendar shared with the spinners; it is set back to now a few
                // lines below.
                calendar.setTimeInMillis(nacimiento);
                int añoNacimiento = calendar.get(Calendar.YEAR);
                // Month and day are packed as month*100+day with a zero-based month: 15 March
                // gives 2*100+15 = 215, so a current date of 10 March (210) is earlier and the age
                // drops by one.
                int diaNacimiento = calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
                calendar.setTimeInMillis(hoy);
                // Difference of calendar years, less one before the birthday in the current year.
                int edad = calendar.get(Calendar.YEAR) - añoNacimiento;
                if (calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH) < diaNacimiento)
                    edad--;
                txtEdad.setText(String.valueOf(edad) + getString(R.string.anyos));
            }



            //Listener para la imagen de perfil
            final ImageView img2 = (ImageView) findViewById(R.id.imgcontacto);
            // Unlike the doctor branch, no phone extra is passed here.
            img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), PacienteParticular.class);
                    startActivity(i);
                }
            });
            txt_editarperfil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), PacienteParticular.class);
                    startActivity(i);
                }
            });

        }


        //Código del listview
        ListView lv = getListView();
        // The first load uses the patient key from the role branch and the current-instant filter.
        medicionesList = ControladorPersistencia.getInstance(getApplicationContext()).getListaMedicionesFiltroFecha(idPaciente, fechaFiltro);
        medicionesAdapter = new MedicionesAdapter(this, medicionesList);
        lv.setAdapter(medicionesAdapter);
        final String finalIdPaciente1 = idPaciente;
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent in = new Intent(getApplicationContext(), MedicionEspecifica.class);
                // The reading ID is taken by clicked position from the current list and sent with
                // the patient's phone.
                String medicionId = medicionesList.get(i).getID();
                in.putExtra("medicionId", medicionId);
                in.putExtra("paciente", finalIdPaciente1);
                startActivity(in);
            }
        });

        //TextView nivel glucosa

        TextView txtNivelGlucosa = (TextView) findViewById(R.id.txt_nivel);
        String textoMedia = getString(R.string.txt_media);
        textoMedia = textoMedia.replace("200", ControladorPersistencia.getInstance(getApplicationContext()).getMediaMediciones(idPaciente, fechaFiltro));
        txtNivelGlucosa.setText(textoMedia);


        //Spinner para años

        Spinner spAnyo = (Spinner) findViewById(R.id.txt_anyo);

        // Only years that have readings for this patient appear, as strings.
        final ArrayList<String> anyos = ControladorPersistencia.getInstance(getApplicationContext()).getAnyosMediciones(idPaciente);
        ArrayAdapter<String> SpAnyoAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, anyos);
        spAnyo.setAdapter(SpAnyoAdapter);
        // Como el mes, el año empieza en el actual cuando hay mediciones de ese año
        int posAnyo = anyos.indexOf(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        if (posAnyo >= 0) {
            spAnyo.setSelection(posAnyo);
        }

        spAnyo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // With no readings the year list is empty, and this listener is never called. Day 1
                // keeps 29 February from rolling into March.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The chosen year string is parsed back to an integer for Calendar.YEAR.
                calendar.set(Calendar.YEAR, Integer.valueOf(anyos.get(i)));
                fechaFiltro = String.valueOf(calendar.getTimeInMillis());
                TextView txtNivelGlucosa = (TextView) findViewById(R.id.txt_nivel);
                String textoMedia = getString(R.string.txt_media);
                textoMedia = textoMedia.replace("200", ControladorPersistencia.getInstance(getApplicationContext()).getMediaMediciones(idPaciente, fechaFiltro));
                txtNivelGlucosa.setText(textoMedia);
                //Actualizo la lista de las mediciones
                medicionesList = ControladorPersistencia.getInstance(getApplicationContext()).getListaMedicionesFiltroFecha(idPaciente,fechaFiltro);
                medicionesAdapter.setData(medicionesList);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        //Intent del mensaje
        final SharedPreferences finalPrefs = prefs;
        final String finalPaciente = idPaciente;
        ImageView mensaje = (ImageView) findViewById(R.id.btn_enviarsms);
        mensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalPrefs.getString("rol", "").contentEquals("paciente")) {
                    /*
                    El paciente solo puede mandar mensajes si dispone de doctor asignado
                     */
                    String tel_doctor = finalPrefs.getString("doctortelefono", "??");
                    // A doctor phone left at the "??" default means no doctor is assigned, so only
                    // a Toast is shown.
                    if (tel_doctor.contentEquals("??")) {
                        Toast.makeText(context, getString(R.string.avisoDesconectado), Toast.LENGTH_LONG).show();
                    } else {
                        Intent i = new Intent(getApplicationContext(), MensajesEnviarRecibir.class);
                        startActivity(i);
                    }
                } else {
                    //El doctor le manda mensaje a su paciente
                    Intent i = new Intent(getApplicationContext(), MensajesEnviarRecibir.class);
                    i.putExtra("telefono", finalPaciente);
                    startActivity(i);
                }
            }
        });

        //Enlace del legal
        TextView tv_legal = (TextView) findViewById(R.id.txt_legal);
        tv_legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page in whatever app handles ACTION_VIEW for that URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.glucoapp.example/politica-de-privacidad/"));
                startActivity(browserIntent);
            }
        });

        TextView tv_app = (TextView) findViewById(R.id.txt_about);
        tv_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.glucoapp.example/condiciones-de-uso-de-glucometer/"));
                startActivity(browserIntent);
            }
        });

        //Imagen
        if (ControladorPersistencia.getInstance(context).getImage(idPaciente) != null) {
            Bitmap bm = ControladorPersistencia.getInstance(context).getImage(idPaciente);
            if (bm != null) {
                img.setImageBitmap(bm);
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // For a doctor the list heading changes, and it is set again each time the activity
        // returns to the front.
        if (rol.contentEquals("doctor")) {
            TextView txtUltimasMediciones = (TextView) findViewById(R.id.txt_ultimasmediciones);
            txtUltimasMediciones.setText(getString(R.string.ultimasGlucemiasRecibidas));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (rol.equals("paciente")) {
            getMenuInflater().inflate(R.menu.global, menu);
        } else if (rol.equals("doctor")) {
            getMenuInflater().inflate(R.menu.global_doctor, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean salida = true;

        // Each handled item starts its screen and finishes this one, so Back does not return here;
        // action_historial restarts this same activity.
        switch (item.getItemId()) {
            //Menú del usuario
            case R.id.action_home:
                Intent i = new Intent(getApplicationContext(), Home.class);
                startActivity(i);
                finish();
                break;
            case R.id.action_micuenta:
                Intent ii = new Intent(getApplicationContext(), MiCuenta.class);
                startActivity(ii);
                finish();
                break;
            case R.id.action_historial:
                Intent iii = new Intent(getApplicationContext(), Historial.class);
                startActivity(iii);
                finish();
                break;
            case R.id.action_nueva_medicion:
                Intent iv = new Intent(getApplicationContext(), Medicion.class);
                startActivity(iv);
                finish();
                break;
            case R.id.action_midoctor:
                Intent v = new Intent(getApplicationContext(), MiDoctor.class);
                startActivity(v);
                finish();
                break;
            //Menú del doctor
            case R.id.action_pacientes:
                Intent vi = new Intent(getApplicationContext(), ListadoPacientes.class);
                startActivity(vi);
                finish();
                break;
            case R.id.action_comunicacion:
                Intent vii = new Intent(getApplicationContext(), Comunicacion.class);
                startActivity(vii);
                finish();
                break;
            case R.id.action_alertas:
                Intent vii2 = new Intent(getApplicationContext(), Alertas.class);
                startActivity(vii2);
                finish();
                break;
            default:
                // Items not handled here, such as Home/Up, go to the superclass, whose result is
                // returned.
                salida = super.onOptionsItemSelected(item);
        }

        return salida;

    }
}
