/*
 * Runs the screen where the user records one glucose measurement, building it step by step in a
 * temporary measurement held by the ControladorPersistencia singleton. onCreate asks that
 * singleton for a fresh temporary measurement, and onResume copies its values into the form. The
 * level watcher and the dialogs for date, time, last meal, symptoms and medicines each write one
 * field back into it as the user edits. The save buttons require a non-zero level. They hand the
 * measurement to guardarMedicionTemporal and update a running average kept in the preferences file
 * named after Home. The save-and-send button also posts the measurement to the server on a
 * background task.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.comunicacion.MiDoctor;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.datos.ExpertoMedicamentos;
import com.evmevel.glucometer.app.gestionUsuarios.Home;
import com.evmevel.glucometer.app.gestionUsuarios.MiCuenta;
import com.evmevel.glucometer.app.servidor.ShareExternalServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for both save buttons, so onClick tells them apart by view id.
 */
public class Medicion extends Activity implements View.OnClickListener {

    private EditText edtComida;
    private EditText edtHoraUltimaComida;
    private EditText edtSintoma;
    private EditText edtFechaMedicion;
    private EditText edtHoraMedicion;
    private EditText edtMedicamento;



    private RadioButton radioButtonComidaNo;
    private RadioButton radioButtonSintomaNo;
    private RadioButton radioButtonSintomaSi;
    private RadioButton radioButtonMedicamentoNo;
    private RadioButton radioButtonMedicamentoSi;


    /**
     * Medicine text as it stood when the medicines dialog opened or after the last suggestion was
     * picked; each picked name is appended to it.
     */
    private String medicamentosStr;
    /**
     * Adapter of the suggestion list in the medicines dialog; it is replaced each time that dialog
     * opens and is shared with filterTextWatcher.
     */
    private AdaptadorAuxiliar adapterMedicamentos;
    /**
     * Application context, used for the persistence singleton and for toasts; dialogs use the
     * activity field instead, because AlertDialog.Builder and the layout inflater need the
     * activity.
     */
    private Context context;
    /**
     * Current medicine suggestions; filterTextWatcher swaps it for the search result, and picking
     * an item clears it so the list empties.
     */
    private ArrayList<String> arrayMedicamentos;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_medicion);

        // Stored once so the anonymous listeners and dialog callbacks below can reach the
        // singleton and the activity without qualifying this.
        this.context = getApplicationContext();
        this.activity = this;

        edtComida = (EditText) findViewById(R.id.edt_comida);
        edtHoraUltimaComida = (EditText) findViewById(R.id.edt_hora);
        edtSintoma = (EditText) findViewById(R.id.edt_sintomas);
        edtFechaMedicion = (EditText) findViewById(R.id.edt_fechamedicion);
        edtHoraMedicion = (EditText) findViewById(R.id.edt_horamedicion);
        edtMedicamento = (EditText) findViewById(R.id.edt_medicamentos);

        //Creo una medida temporal en el controlador de persistencia

        ControladorPersistencia.getInstance(context).crearNuevaMedicionTemporal();

        final Button btnGuardar = (Button) findViewById(R.id.btn_guardar);
        final Button btnGuardarEnviar = (Button) findViewById(R.id.btn_guardarenviar);


        btnGuardar.setOnClickListener(this);

        // Connection state is shared through the Home preferences file. Any value other than
        // "conectado", including a missing key that falls back to "desconectado", hides the send
        // button, so only the plain save can be clicked.
        SharedPreferences pref = getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
        if(pref.getString("estadoconexion","desconectado").contentEquals("conectado") == false) {
            //Si no hay conexión deshabilito el Boton compartir Medicion
            btnGuardarEnviar.setEnabled(false);
            btnGuardarEnviar.setVisibility(View.INVISIBLE);
        } else {
            btnGuardarEnviar.setOnClickListener(this);
        }

        RadioButton radioButtonComidaSi = (RadioButton) findViewById(R.id.comidasi);
        radioButtonComidaNo = (RadioButton) findViewById(R.id.comidano);


        // Choosing Yes for the meal, or tapping either meal field, opens the same dialog. The No
        // radio button has no listener; it is checked from code when that dialog is cancelled.
        radioButtonComidaSi.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                lanzarDialogoComida();
            }
        });

        View.OnClickListener listenerComida = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lanzarDialogoComida();
            }
        };

        edtComida.setOnClickListener(listenerComida);
        edtHoraUltimaComida.setOnClickListener(listenerComida);


        radioButtonSintomaSi = (RadioButton) findViewById(R.id.sintomassi);
        radioButtonSintomaNo = (RadioButton) findViewById(R.id.sintomasno);

        View.OnClickListener listenerSintomas = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lanzarDialogoSintomas();
            }
        };

        radioButtonSintomaSi.setOnClickListener(listenerSintomas);
        edtSintoma.setOnClickListener(listenerSintomas);

        radioButtonMedicamentoSi = (RadioButton) findViewById(R.id.medicinassi);
        radioButtonMedicamentoNo = (RadioButton) findViewById(R.id.medicinasno);

        View.OnClickListener listenerMedicamentos = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lanzarDialogoMedicamentos();
            }
        };
        radioButtonMedicamentoSi.setOnClickListener(listenerMedicamentos);
        edtMedicamento.setOnClickListener(listenerMedicamentos);


        final EditText edtNivel = (EditText) findViewById(R.id.edt_nivel);

        // Writes every change of the level field straight into the temporary measurement, so the
        // save buttons read the level from the singleton rather than from the field.
        edtNivel.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {


                // When the field is cleared, a level of 0 is stored and a warning is shown, so
                // the save buttons refuse the measurement until a level is typed again.
                if (s.length() != 0){
                    ControladorPersistencia.getInstance(context).putNivelGlucosaMedicionTemporal(s);
                } else {
                    ControladorPersistencia.getInstance(context).putNivelGlucosaMedicionTemporal("0");
                    Toast t = Toast.makeText(context, getString(R.string.WarningNoGlucosaEnMedicion), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER_VERTICAL,0,0);
                    t.show();
                }

            }
            @Override
            public void afterTextChanged(final Editable s) {

            }

        });

        edtFechaMedicion.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                lanzarDialogoFechaMedicion();
            }
        });

        edtHoraMedicion.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                lanzarDialogoHoraMedicion();
            }
        });

    }

    /**
     * Opens a dialog where the user types medicines and picks names from a suggestion list
     * filtered by the last word typed. On accept the text is stored in the temporary measurement
     * and the form row switches from the yes/no line to the filled line. On cancel the "not
     * recorded" marker is stored instead and the yes/no line is shown again.
     */
    private void lanzarDialogoMedicamentos() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();

        final View lineamedicamentossino = findViewById(R.id.lineamedicamentossino);
        final View lineamedicinasrellenar = findViewById(R.id.lineamedicinasrellenar);

        dialogo1.setTitle(getString(R.string.TituloDialogoMedicamentos));
        dialogo1.setCancelable(false);

        final View viewDialog = inflater.inflate(R.layout.dialog_medicamento, null);

        dialogo1.setView(viewDialog);
        dialogo1.create();

        final EditText edtMedicamentoDialog = (EditText) viewDialog.findViewById(R.id.edt_medicamentoDialog);

        // The "not recorded" marker string is shown in the form, but it is not carried into the
        // dialog, so the user starts from an empty text.
        if(String.valueOf(edtMedicamento.getText()).equals(getString(R.string.datoNoConsta))) {
            medicamentosStr = "";
        } else {
            medicamentosStr = String.valueOf(edtMedicamento.getText());
        }

        edtMedicamentoDialog.setText(medicamentosStr);


        final ListView lv1 = (ListView) viewDialog.findViewById(R.id.list);


        // A new empty list and adapter are made for each dialog, so suggestions from an earlier
        // opening do not show up.
        arrayMedicamentos = new ArrayList<>();
        adapterMedicamentos = new AdaptadorAuxiliar(activity, arrayMedicamentos);
        lv1.setAdapter(adapterMedicamentos);

        // Attached after setText, so the prefilled text does not start a search.
        edtMedicamentoDialog.addTextChangedListener(filterTextWatcher);

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked name takes the place of the word being searched, after the text
                // typed before it, so "insulina met" and "metformina" give "insulina metformina".
                // The result is stored back and the suggestion list is then emptied.
                String medicamento = arrayMedicamentos.get(position);
                String escrito = String.valueOf(edtMedicamentoDialog.getText());
                String medicamentosStr2 = escrito.substring(0, Math.max(escrito.lastIndexOf(" "), 0)).concat(" " + medicamento);
                edtMedicamentoDialog.setText(medicamentosStr2);
                medicamentosStr = medicamentosStr2;
                arrayMedicamentos.clear();
                adapterMedicamentos.setData(arrayMedicamentos);
            }

        });


        //Creo un botón Aceptar con la respectiva acción
        dialogo1.setPositiveButton(getString(R.string.BotonAceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

                String medicamentosStrFinal = String.valueOf(edtMedicamentoDialog.getText());

                // The accepted text goes to the temporary measurement, to the form field and to
                // ExpertoMedicamentos.parsearMedicamentosString, in that order.
                ControladorPersistencia.getInstance(context).putMedicamentoMedicionTemporal(medicamentosStrFinal);

                edtMedicamento.setText(medicamentosStrFinal);
                ExpertoMedicamentos.getInstance().parsearMedicamentosString(medicamentosStrFinal);
                dialogo1.cancel();
                lineamedicamentossino.setVisibility(View.GONE);
                lineamedicinasrellenar.setVisibility(View.VISIBLE);
            }

        });
        //Creo un botón Cancelar con la respectiva acción
        dialogo1.setNegativeButton(getString(R.string.BotonCancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.cancel();
                // Cancelling resets the answer to No and stores the "not recorded" marker, so a
                // cancelled dialog leaves no medicine data.
                radioButtonMedicamentoNo.setChecked(true);
                ControladorPersistencia.getInstance(context).putMedicamentoMedicionTemporal(getString(R.string.datoNoConsta));

                lineamedicamentossino.setVisibility(View.VISIBLE);
                lineamedicinasrellenar.setVisibility(View.GONE);
            }

        });


        dialogo1.show();
    }

    /**
     * Lets the user change only the hour and minute of the measurement. The calendar starts from
     * the temporary measurement's stored time, so its date part is kept.
     */
    private void lanzarDialogoHoraMedicion() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();

        dialogo1.setTitle(getString(R.string.TituloDialogoHoraMedicion));
        dialogo1.setCancelable(false);

        final View viewDialog = inflater.inflate(R.layout.dialog_hora, null);

        dialogo1.setView(viewDialog);
        dialogo1.create();

        final TimePicker timePicker = (TimePicker) viewDialog.findViewById(R.id.timePicker);

        // The stored date is a string of epoch milliseconds, parsed with Long.parseLong; a
        // non-numeric value would throw here.
        final String strFecha = ControladorPersistencia.getInstance(context).getMedicionTemporal().getFecha();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(strFecha));

        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        //Creo un botón Aceptar con la respectiva acción
        dialogo1.setPositiveButton(getString(R.string.BotonAceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

                // A time later than the moment of accepting is rejected. For example, choosing
                // 18:00 at 17:30 on the same day stores nothing and shows the warning toast.
                Long now = System.currentTimeMillis();

                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();

                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                Long fechaInMillis = calendar.getTimeInMillis();

                if(now >= fechaInMillis) {

                    ControladorPersistencia.getInstance(context).putFechaMedicionTemporal(fechaInMillis);

                    // The pattern gives a 12-hour clock with the AM/PM marker, so 14:05 is shown
                    // as 02:05 followed by the locale's PM marker.
                    SimpleDateFormat sdfHora = new SimpleDateFormat("hh:mm a");
                    Date resultdate = new Date(fechaInMillis);
                    String formatHora = sdfHora.format(resultdate);

                    edtHoraMedicion.setText(formatHora);


                    dialogo1.cancel();
                } else {
                    Toast t = Toast.makeText(context, getString(R.string.WarningDialogoHora), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER_VERTICAL,0,0);
                    t.show();
                }

            }

        });
        //Creo un botón Cancelar con la respectiva acción
        dialogo1.setNegativeButton(getString(R.string.BotonCancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.cancel();
            }

        });



        dialogo1.show();

    }

    /**
     * Lets the user change the day of the measurement. calendar.set(year, month, day) keeps the
     * hour and minute already stored, so only the date part moves.
     */
    private void lanzarDialogoFechaMedicion() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();

        dialogo1.setTitle(getString(R.string.TituloDialogoFechaMedicion));
        dialogo1.setCancelable(false);

        final View viewDialog = inflater.inflate(R.layout.dialog_fecha, null);

        dialogo1.setView(viewDialog);
        dialogo1.create();

        final DatePicker datePicker = (DatePicker) viewDialog.findViewById(R.id.datePicker);

        final String strFecha = ControladorPersistencia.getInstance(context).getMedicionTemporal().getFecha();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(strFecha));

        // The DatePicker uses the same zero-based month as Calendar, so no conversion is needed
        // either way.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setSpinnersShown(false);


        //Creo un botón Aceptar con la respectiva acción
        dialogo1.setPositiveButton(getString(R.string.BotonAceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

                Long now = System.currentTimeMillis();

                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();

                calendar.set(year, month, day);

                Long fechaInMillis = calendar.getTimeInMillis();


                // A date that, with the kept time of day, lies after now is rejected. For example,
                // picking today when the stored time is later today also fails.
                if(now >= fechaInMillis) {
                    ControladorPersistencia.getInstance(context).putFechaMedicionTemporal(fechaInMillis);
                    String[] meses = getResources().getStringArray(R.array.meses_array);
                    // meses_array is indexed by the zero-based month, so its first entry is used
                    // for January; the result reads as day, "de", month name, "de", year.
                    String formatFecha = day + " de " + meses[month] + " de " + year;
                    edtFechaMedicion.setText(formatFecha);

                    dialogo1.cancel();
                } else {
                    Toast t = Toast.makeText(context, getString(R.string.WarningFechaMedicion), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER_VERTICAL,0,0);
                    t.show();
                }

            }

        });
        //Creo un botón Cancelar con la respectiva acción
        dialogo1.setNegativeButton(getString(R.string.BotonCancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.cancel();
            }

        });


        dialogo1.show();

    }

    /**
     * Edits the free-text symptoms. Accept stores the text and shows the filled row. Cancel checks
     * No, stores the "not recorded" marker and shows the yes/no row again.
     */
    private void lanzarDialogoSintomas() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();

        final View lineasintomassino = findViewById(R.id.lineasintomassino);
        final View lineasintomasrellenar = findViewById(R.id.lineasintomasrellenar);

        dialogo1.setTitle(getString(R.string.TituloDialogoSintomas));
        dialogo1.setCancelable(false);

        final View viewDialog = inflater.inflate(R.layout.dialog_sintomas, null);

        dialogo1.setView(inflater.inflate(R.layout.dialog_sintomas, null));
        dialogo1.setView(viewDialog);
        dialogo1.create();

        final EditText edtSintomasDialog = (EditText) viewDialog.findViewById(R.id.edt_sintomasDialog);

        // The dialog is prefilled only with real symptoms, never with the "not recorded" marker.
        if(!(ControladorPersistencia.getInstance(context).getMedicionTemporal().getSintomas().contentEquals(getString(R.string.datoNoConsta)))) {
            edtSintomasDialog.setText(ControladorPersistencia.getInstance(context).getMedicionTemporal().getSintomas());
        }

        //Creo un botón Aceptar con la respectiva acción
        dialogo1.setPositiveButton(getString(R.string.BotonAceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                ControladorPersistencia.getInstance(context).putSintomasMedicionTemporal(String.valueOf(edtSintomasDialog.getText()));
                edtSintoma.setText(String.valueOf(edtSintomasDialog.getText()));
                dialogo1.cancel();
                lineasintomassino.setVisibility(View.GONE);
                lineasintomasrellenar.setVisibility(View.VISIBLE);
            }

        });
        //Creo un botón Cancelar con la respectiva acción
        dialogo1.setNegativeButton(R.string.BotonCancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.cancel();
                radioButtonSintomaNo.setChecked(true);
                ControladorPersistencia.getInstance(context).putSintomasMedicionTemporal(getString(R.string.datoNoConsta));
                lineasintomassino.setVisibility(View.VISIBLE);
                lineasintomasrellenar.setVisibility(View.GONE);
            }

        });


        dialogo1.show();

    }

    /**
     * Edits the last meal: a text of what was eaten plus its hour in a 24-hour TimePicker. Accept
     * stores both, shows the filled row and writes the formatted hour into the form. Cancel resets
     * the answer to No.
     */
    private void lanzarDialogoComida() {
        //Creo un objeto para componer el dialogo
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();

        final View lineacomidasino = findViewById(R.id.lineacomidasino);
        final View lineacomidarellenar = findViewById(R.id.lineacomidarellenar);


        final View viewDialog = inflater.inflate(R.layout.dialog_comida, null);


        dialogo1.setView(viewDialog);
        dialogo1.create();


        final EditText edtComidaDialog = (EditText) viewDialog.findViewById(R.id.edt_comidaDialog);

        final TimePicker timePickerComida = (TimePicker) viewDialog.findViewById(R.id.timePicker);

        timePickerComida.setIs24HourView(true);

        if(!(ControladorPersistencia.getInstance(context).getMedicionTemporal().getUltimaComida().contentEquals(getString(R.string.datoNoConsta)))) {
            edtComidaDialog.setText(ControladorPersistencia.getInstance(context).getMedicionTemporal().getUltimaComida());
        }

        // The meal time is either the "not recorded" marker or epoch milliseconds. Only the latter
        // is parsed; with the marker the calendar stays at the current moment and the picker keeps
        // its default time.
        String strFechaComida = ControladorPersistencia.getInstance(context).getMedicionTemporal().getHoraUltimaComida();

        final Calendar calendar = Calendar.getInstance();
        if(!strFechaComida.equals(getString(R.string.datoNoConsta))) {
            calendar.setTimeInMillis(Long.parseLong(strFechaComida));
            timePickerComida.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePickerComida.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }



        dialogo1.setTitle(getString(R.string.TituloDialogoUltimaComida));
        dialogo1.setCancelable(false);


        dialogo1.setPositiveButton(getString(R.string.BotonAceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

                ControladorPersistencia controladorPersistencia = ControladorPersistencia.getInstance(context);

                controladorPersistencia.putComidaMedicionTemporal(String.valueOf(edtComidaDialog.getText()));

                int hour = timePickerComida.getCurrentHour();
                int minute = timePickerComida.getCurrentMinute();

                // Only the hour and minute are replaced, so the stored meal time takes the date of
                // the earlier meal time or, when none was recorded, today. Unlike the measurement
                // time, it is not checked against now.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                Long fechaInMillis = calendar.getTimeInMillis();


                SimpleDateFormat sdfHora = new SimpleDateFormat("hh:mm a");
                Date resultdate = new Date(fechaInMillis);
                String formatHora = sdfHora.format(resultdate);

                edtHoraUltimaComida.setText(formatHora);

                controladorPersistencia.putHoraComidaMedicionTemporal(fechaInMillis);
                lineacomidasino.setVisibility(View.GONE);
                lineacomidarellenar.setVisibility(View.VISIBLE);
                edtComida.setText(String.valueOf(edtComidaDialog.getText()));
                dialogo1.cancel();
            }

        });
        //Creo un botón Cancelar con la respectiva acción
        dialogo1.setNegativeButton(getString(R.string.BotonCancelarDatos), new DialogInterface.OnClickListener() {
            // Cancelling stores the "not recorded" marker for the meal text and its time.
            public void onClick(DialogInterface dialogo1, int id) {
                ControladorPersistencia ctrl = ControladorPersistencia.getInstance(context);
                ctrl.putComidaMedicionTemporal(getString(R.string.datoNoConsta));
                ctrl.getMedicionTemporal().setHoraUltimaComida(getString(R.string.datoNoConsta));
                radioButtonComidaNo.setChecked(true);
                lineacomidasino.setVisibility(View.VISIBLE);
                lineacomidarellenar.setVisibility(View.GONE);
                dialogo1.cancel();
        }

        });

        dialogo1.show();

    }

    /**
     * Copies the temporary measurement into the form each time the screen comes to the front, so
     * values written by dialogs and the level watcher reappear after the activity is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EditText edtNivel= (EditText) findViewById(R.id.edt_nivel);
        ObjetoMedicion objetoMedicion = ControladorPersistencia.getInstance(context).getMedicionTemporal();

        // The stored level must parse as an integer. A level of 0 leaves the field empty, so its
        // hint shows rather than a 0.
        int nivelGlucosa =  Integer.valueOf(objetoMedicion.getNivelGlucosa());
        if (nivelGlucosa != 0) {
            edtNivel.setText(objetoMedicion.getNivelGlucosa());
        }

        Calendar calendar = Calendar.getInstance();
        // The measurement time is stored as epoch milliseconds in a string; the date and the time
        // are formatted from it separately.
        calendar.setTimeInMillis(Long.parseLong(objetoMedicion.getFecha()));

        int dia = calendar.get(Calendar.DAY_OF_MONTH);
        int mes = calendar.get(Calendar.MONTH);
        int anyo = calendar.get(Calendar.YEAR);

        String[] meses = getResources().getStringArray(R.array.meses_array);

        String formatFecha = dia + " de " + meses[mes] + " de " + anyo;
        edtFechaMedicion.setText(formatFecha);

        SimpleDateFormat sdfHora = new SimpleDateFormat("hh:mm a");
        Date resultdate = new Date(Long.parseLong(objetoMedicion.getFecha()));
        String formatHora = sdfHora.format(resultdate);

        edtHoraMedicion.setText(formatHora);

        edtComida.setText(objetoMedicion.getUltimaComida());
        // The meal time is formatted as the meal dialog does; the "not recorded" marker is shown
        // as is.
        String horaComida = objetoMedicion.getHoraUltimaComida();
        edtHoraUltimaComida.setText(horaComida.equals(getString(R.string.datoNoConsta)) ? horaComida : sdfHora.format(new Date(Long.parseLong(horaComida))));

        edtMedicamento.setText(objetoMedicion.getMedicamento());

        edtSintoma.setText(objetoMedicion.getSintomas());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        return true;
    }

    /**
     * Every entry starts its target activity and finishes this one, so the unsaved temporary
     * measurement is left behind. Choosing a new measurement restarts Medicion, whose onCreate
     * creates another temporary measurement.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Determino que hacer segun que boton del menu se pulse.
        //Uso un switch y cada case hace un intent e inicia la actividad nueva
        switch (item.getItemId()) {
            case R.id.action_home:

                Intent intent=new Intent(getApplicationContext(),Home.class);
                startActivity(intent);
                finish();
                return true;

            case R.id.action_micuenta:
                intent=new Intent(getApplicationContext(),MiCuenta.class);
                startActivity(intent);
                finish();
                return true;

            case R.id.action_historial:
                intent=new Intent(getApplicationContext(),Historial.class);
                startActivity(intent);
                finish();
                return true;

            case R.id.action_nueva_medicion:
                intent=new Intent(getApplicationContext(),Medicion.class);
                startActivity(intent);
                finish();
                return true;

            case R.id.action_midoctor:
                intent=new Intent(getApplicationContext(),MiDoctor.class);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Searches medicines by the word being typed. Only the text after the last space is searched,
     * for example "insulina met" searches "met", and a text with no space is searched whole.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // A search runs only when characters were inserted. On deletions the previous
            // suggestions are handed to the adapter again.
            if (count > 0) {
                String aux = String.valueOf(s);
                int index = aux.lastIndexOf(" ");
                if(index < 0) {
                    index = 0;
                } else {
                    index = index+1;
                }
                String medicamentoBuscar = aux.substring(index);
                arrayMedicamentos = ExpertoMedicamentos.getInstance().buscarMedicamentosCoinciden(medicamentoBuscar);
            }

            adapterMedicamentos.setData(arrayMedicamentos);

        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Saving needs a non-zero level in the temporary measurement. Without one a warning is shown
     * and the activity stays open. Otherwise both buttons save, the send button also sends, and
     * the activity finishes.
     */
    @Override
    public void onClick(View v) {
        if(Integer.valueOf(ControladorPersistencia.getInstance(context).getMedicionTemporal().getNivelGlucosa()) != 0) {
            switch (v.getId()) {
                case R.id.btn_guardarenviar:
                    // Saving comes first so the object returned by GuardarMedicion is what gets
                    // sent.
                    ObjetoMedicion medicionTemporal = GuardarMedicion();
                    EnviarMedicion(medicionTemporal);
                    break;
                case R.id.btn_guardar:
                    GuardarMedicion();
                    Toast t = Toast.makeText(context, getString(R.string.MedidaGuardada), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER_VERTICAL,0,0);
                    t.show();
                    break;
            }
            finish();
        } else {
            Toast t = Toast.makeText(context, getString(R.string.WarningNoGlucosaEnMedicion), Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER_VERTICAL,0,0);
            t.show();
        }

    }

    /**
     * Sends a saved measurement to the server together with the patient's and doctor's phone
     * numbers from the Home preferences, which default to a single space when missing. The
     * connection state is checked again here.
     */
    private void EnviarMedicion(final ObjetoMedicion medicionTemporal) {

        SharedPreferences pref=getSharedPreferences(Home.class.getSimpleName(),Context.MODE_PRIVATE);
        final String telefonoPaciente = pref.getString("telefono", " ");
        final String telefonoDoctor = pref.getString("doctortelefono", " ");

        if(pref.getString("estadoconexion","desconectado").contentEquals("conectado")) {

            final ShareExternalServer share = new ShareExternalServer();


            // The network call runs in doInBackground, off the main thread. onPostExecute runs on
            // the main thread once it returns and shows the sent notice, or the failure.
            new AsyncTask<Void,Void,String>() {

                @Override
                protected String doInBackground(Void... voids) {
                    // The measurement time is passed as a long, parsed from its stored string of
                    // milliseconds.
                    return share.enviarMedicion(telefonoDoctor,telefonoPaciente,medicionTemporal.getNivelGlucosa(),medicionTemporal.getUltimaComida(),medicionTemporal.getHoraUltimaComida(),medicionTemporal.getMedicamento(),medicionTemporal.getSintomas(),Long.parseLong(medicionTemporal.getFecha()));
                }

                @Override
                protected void onPostExecute(String s) {
                    // An empty answer is a failed send
                    Toast t = Toast.makeText(context, getString(s.isEmpty() ? R.string.errorConexionServidor : R.string.medicionEnviada), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.TOP, 0, 0);
                    t.show();
                }
            }.execute(null,null,null); //No tiene parametros de entrada.

        } else {
            Toast t = Toast.makeText(context, getString(R.string.avisoDesconectado), Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER_VERTICAL,0,0);
            t.show();
        }

    }

    /**
     * Saves the temporary measurement through the singleton and folds its level into the running
     * average kept in the Home preferences under "media" and "nmediciones". It returns the object
     * given back by guardarMedicionTemporal.
     */
    private ObjetoMedicion GuardarMedicion() {

        SharedPreferences pref=getSharedPreferences(Home.class.getSimpleName(),Context.MODE_PRIVATE);

        // The level is read from the temporary measurement before guardarMedicionTemporal is
        // called, and that value is the one used in the average.
        String nivelGlucosa = ControladorPersistencia.getInstance(getApplication()).getMedicionTemporal().getNivelGlucosa();
        ObjetoMedicion medicionTemporal = ControladorPersistencia.getInstance(getApplicationContext()).guardarMedicionTemporal();

        int mediaAnt = pref.getInt("media", 0);
        int nmedidasAnt = pref.getInt("nmediciones", 0);
        // The sum of the levels is kept, so the truncated average is not multiplied back; without
        // it, the average times the count stands in.
        int sumaAnt = pref.getInt("sumamediciones", mediaAnt * nmedidasAnt);
        int mediaActual;
        if (nmedidasAnt == 0) {
            mediaActual = Integer.valueOf(nivelGlucosa);
        } else {
            // Integer division truncates. For example, levels 100, 101 and 102 give 303 / 3 = 101.
            mediaActual = (sumaAnt + Integer.valueOf(nivelGlucosa)) / (nmedidasAnt + 1);
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("media", mediaActual);
        editor.putInt("sumamediciones", sumaAnt + Integer.valueOf(nivelGlucosa));
        nmedidasAnt++;
        editor.putInt("nmediciones", nmedidasAnt);
        // apply writes the average and the count together, in the background, so they stay in step
        // for the next save.
        editor.apply();

        return medicionTemporal;

    }

}
