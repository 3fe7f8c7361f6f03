/*
 * Single access point between the app's screens and the SQLite store. Most methods forward
 * directly to one BDSQLite instance. A few add logic of their own: month-range queries and
 * averages built with Calendar, the list of years with measurements, PNG encoding of patient
 * images, and an in-memory draft measurement. The draft must be created by
 * crearNuevaMedicionTemporal before any of its setters or guardarMedicionTemporal run, and saving
 * clears it again.
 */
package com.evmevel.glucometer.app.datos;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.alertas.ObjetoAlerta;
import com.evmevel.glucometer.app.comunicacion.Mensaje;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoMedicion;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoPaciente;
import com.evmevel.glucometer.app.gestionUsuarios.Home;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class ControladorPersistencia {

    /**
     * Created by the first getInstance(Context) call; until then getInstance() returns null.
     */
    private static ControladorPersistencia ourInstance = null;
    private BDSQLite db;
    /**
     * Static so CrearBD and the draft-measurement code can reach resources, preferences and a new
     * database helper with the context passed at creation.
     */
    private static Context contexto=null;
    /**
     * Draft measurement being filled in step by step; null before crearNuevaMedicionTemporal runs
     * and again after guardarMedicionTemporal.
     */
    private ObjetoMedicion medicionTemporal;

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    static public ControladorPersistencia getInstance(Context contextoAplicacion) {
        if (ourInstance==null)
        ourInstance = new ControladorPersistencia(contextoAplicacion);
        return ourInstance;
    }



    /**
     * Returns null if getInstance(Context) has never run, so callers such as ExpertoMedicamentos
     * depend on that earlier call having happened.
     */
    static public ControladorPersistencia getInstance() {
        return ourInstance;
    }


    private ControladorPersistencia(Context contextoAplicacion) {
        this.db = new BDSQLite(contextoAplicacion);
        contexto = contextoAplicacion;
    }



    public void guardarMedicion(long now, String nivelGlucosa,
                                String ultimaComida, String horaUltimaComida,
                                String medicamento, String sintoma, String telefonoPaciente) {

        db.putMedicion(now, nivelGlucosa,
                ultimaComida, horaUltimaComida,
                medicamento, sintoma, telefonoPaciente);
    }

    public ArrayList<ObjetoMedicion> getListaMediciones (String id){
        return db.getMedicionesPaciente(id);
    }

    /**
     * Replaces the current helper with a new BDSQLite built from the stored context, whose
     * constructor runs IniciarDb.
     */
    public void CrearBD ()
    {
        this.db = new BDSQLite(contexto);
    }

    public ObjetoMedicion getMedicionId(String medicionId) {
        return db.getMedicionId(medicionId);
    }


    public ArrayList<ObjetoPaciente> getListaPacientes() {
        return db.getListaPacientes();
    }

    public ObjetoPaciente getPaciente(String idPaciente) {
        return db.getPacienteTelefono(idPaciente);
    }

    public void putPaciente(ObjetoPaciente paciente) {
        db.putPaciente(paciente);
    }

    public ArrayList<Mensaje> getMensajes (String doctor, String paciente){
        return db.getChatMensajes(doctor,paciente);
    }

    public ArrayList<ObjetoPaciente> getListaPacientesMensajes() {
        return db.getListaPacientesMensajes();
    }


    public void putMensaje(Mensaje mensajeEnviado) {
        db.putMensaje(mensajeEnviado);
    }

    public void updatePaciente(ObjetoPaciente paciente) {
        db.updatePaciente(paciente);
    }

    public void rmPaciente(String tlf) {
        db.rmPaciente(tlf);
    }

    /**
     * Averages the patient's glucose levels over the calendar month containing fecha, a
     * millisecond timestamp given as text. Returns the integer mean as text, or a single space
     * when the month has no measurements.
     */
    public String getMediaMediciones(String paciente, String fecha) {
        String mediaStr;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(fecha));

        // Bounds run from the first day at 00:00:00.000 to the last day at 23:59:59.999 in the
        // default time zone; for a timestamp in February of a non-leap year that is the 1st to the
        // 28th.
        calendar.set(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        Long fechaInicial = calendar.getTimeInMillis();
        calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MILLISECOND,999);
        Long fechaFinal = calendar.getTimeInMillis();

        ArrayList<ObjetoMedicion> listaMedicionesAux = db.getMedicionesEntreFechas(fechaInicial,fechaFinal, paciente);
        Integer suma = 0;
        for(ObjetoMedicion medicion : listaMedicionesAux) {
            // Each level is parsed as an integer; a non-numeric value throws NumberFormatException
            // and ends the whole call.
            suma += Integer.valueOf(medicion.getNivelGlucosa());
        }

        if (listaMedicionesAux.size() > 0) {
            // Integer division truncates: levels 100 and 115 give 215 / 2 = 107.
            Integer media = suma / listaMedicionesAux.size();
            mediaStr = String.valueOf(media);
        }
        else
            mediaStr= " ";
        return mediaStr;
    }

    /**
     * Uses the same month window as getMediaMediciones, but returns the measurements themselves
     * instead of their mean.
     */
    public ArrayList<ObjetoMedicion> getListaMedicionesFiltroFecha(String idPaciente, String fechaFiltro) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(fechaFiltro));

        calendar.set(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        Long fechaInicial = calendar.getTimeInMillis();
        calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MILLISECOND,999);
        Long fechaFinal = calendar.getTimeInMillis();

        return db.getMedicionesEntreFechas(fechaInicial,fechaFinal,idPaciente);
    }



    /**
     * Builds year labels from the patient's measurements, taken in the order the database returns
     * them.
     */
    public ArrayList<String> getAnyosMediciones(String idPaciente) {
        ArrayList<String> resultado = new ArrayList<String>();

        ArrayList<ObjetoMedicion> medicionArrayList = db.getMedicionesPaciente(idPaciente);
        Calendar calendar = Calendar.getInstance();
        // Fixed starting instant, 1 January 2014; only measurements after it can contribute a year.
        calendar.set(2014,Calendar.JANUARY,1,0,0,0);
        int anyo;
        long lastFecha = calendar.getTimeInMillis();
        for (ObjetoMedicion medicion : medicionArrayList) {
           // A measurement adds its year only when it lies after lastFecha. lastFecha then moves
           // to the first day of the following year. For example, a measurement in March of
           // year Y adds Y and sets lastFecha to 1 January of Y+1 at midnight.
           if (Long.valueOf(medicion.getFecha()) > lastFecha) {
               calendar.setTimeInMillis(Long.valueOf(medicion.getFecha()));
               calendar.set(Calendar.MONTH, Calendar.JANUARY);
               calendar.set(Calendar.DAY_OF_MONTH, 1);
               calendar.set(Calendar.HOUR_OF_DAY, 0);
               calendar.set(Calendar.MINUTE, 0);
               calendar.set(Calendar.SECOND, 0);
               calendar.set(Calendar.MILLISECOND, 0);
               anyo = calendar.get(Calendar.YEAR);
               resultado.add(String.valueOf(anyo));
               calendar.set(Calendar.YEAR, ++anyo);
               lastFecha = calendar.getTimeInMillis();
           }
        }


        return resultado;
    }

    public ArrayList<ObjetoAlerta> getAlertas() {
        return db.getAlertas();
    }

    public void rmAlerta(String telefono) {
        db.rmAlerta(telefono);
    }

    public String putAlerta(String tlfPaciente, String nombrePaciente) {
        return db.putAlerta (tlfPaciente, nombrePaciente);
    }

    public ObjetoMedicion getUltimaMedicion() {
        return db.getUltimaMedicion();
    }

    public Mensaje getUltimoMensajeRecibido() {
        return db.getUltimoMensajeRecibido();
    }

    /**
     * These three checks load the full list and test only whether it is empty.
     */
    public boolean hayPacientes() {
        return !db.getListaPacientes().isEmpty();
    }

    public boolean hayMensajes() {
        return !db.getListaPacientesMensajes().isEmpty();
    }

    public boolean hayAlertas() {
        return !db.getAlertas().isEmpty();
    }

    /**
     * Starts a new draft and discards any earlier unsaved one. It takes its id from
     * getIdMedicionTemporal, the current time, and glucose "000". Meal, meal time, medication and
     * symptoms get the not-recorded string resource. The patient phone comes from "telefono" in
     * the Home preferences, defaulting to a space.
     */
    public void crearNuevaMedicionTemporal() {
        Integer idTemporal = db.getIdMedicionTemporal();
        long now = System.currentTimeMillis();
        SharedPreferences prefs = contexto.getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
        String noConsta = contexto.getString(R.string.datoNoConsta);
        medicionTemporal = new ObjetoMedicion(String.valueOf(idTemporal),String.valueOf(now),
                "000", noConsta, noConsta, noConsta, noConsta, prefs.getString("telefono", " "));

    }

    public ObjetoMedicion getMedicionTemporal() {
        return medicionTemporal;
    }

    /**
     * Writes the draft through putMedicion, which receives no id, then clears the field and
     * returns the saved object. Calling it without a draft throws NullPointerException, and a new
     * draft must be created before the next save.
     */
    public ObjetoMedicion guardarMedicionTemporal() {

        db.putMedicion(Long.parseLong(medicionTemporal.getFecha()), medicionTemporal.getNivelGlucosa(),
                medicionTemporal.getUltimaComida(), medicionTemporal.getHoraUltimaComida(),
                medicionTemporal.getMedicamento(), medicionTemporal.getSintomas(), medicionTemporal.getTelefonoPaciente());
        ObjetoMedicion aux = medicionTemporal;
        medicionTemporal = null;
        return aux;
    }

    /**
     * The setters below all write into the draft and require crearNuevaMedicionTemporal to have
     * run since the last save.
     */
    public void putNivelGlucosaMedicionTemporal(CharSequence charSequence) {
        medicionTemporal.setNivelGlucosa(String.valueOf(charSequence));
    }

    public void putComidaMedicionTemporal(String comida) {
        medicionTemporal.setUltimaComida(comida);
    }

    public void putSintomasMedicionTemporal(String sintomas) {
        medicionTemporal.setSintomas(sintomas);
    }

    public void putFechaMedicionTemporal(Long fechaInMillis) {
        medicionTemporal.setFecha(String.valueOf(fechaInMillis));
    }

    public void putHoraComidaMedicionTemporal(Long fechaInMillis) {
        medicionTemporal.setHoraUltimaComida(String.valueOf(fechaInMillis));
    }

    public void putMedicamentoMedicionTemporal(String medicamento) {
        medicionTemporal.setMedicamento(medicamento);
    }

    public ArrayList<String> getTodosMedicamentos() {
        return db.getTodosMedicamentos();
    }

    public void  putNuevoMedicamento(String medicamento) {
        db.putMedicamento(medicamento);
    }

    public byte[] setImagenPaciente (String id, Bitmap imagen){
        return insertImg(id, imagen);
    }

    /**
     * Encodes the bitmap as PNG, a lossless format for which the quality value is ignored. Stores
     * the bytes and the id under the "image" and "id" columns through putImagen, and returns the
     * same bytes so the caller can show them without reading them back. A null bitmap stores
     * nothing and returns null.
     */
    private byte[] insertImg(String id, Bitmap imagen) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (imagen == null) {
            Log.d("ControladorPersistenca", "img es null");
            return null;
        }
        imagen.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] imgByte = bos.toByteArray();

        ContentValues cv = new ContentValues();
        cv.put("image", imgByte);
        cv.put("id", id);

        db.putImagen(id,cv);
        return imgByte;
    }

    public Bitmap getImage(String id)
    {
        return  db.getImage(id);
    }
}
