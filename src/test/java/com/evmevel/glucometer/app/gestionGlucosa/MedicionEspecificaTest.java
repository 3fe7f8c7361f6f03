/*
 * Tests of the MedicionEspecifica screen, which loads one measurement by its "medicionId" extra.
 * It shows the date, the time, the level and its bar, the meal and meal time, symptoms, medicines
 * and the average. Its reply button opens the chat. The measurement opened is picked by its index
 * in the patient's list, which runs newest first.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.comunicacion.MensajesEnviarRecibir;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MedicionEspecificaTest extends PruebaBase {

    private static String texto(MedicionEspecifica pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    @Test
    public void muestraLaMedicionYResponderAbreElChat() {
        String telefono = telefonoNuevo();
        pacienteConectado(telefono);
        long fecha = System.currentTimeMillis() - 3600000;
        long comida = fecha - 7200000;
        ControladorPersistencia persistencia = ControladorPersistencia.getInstance(context);
        persistencia.guardarMedicion(fecha, "154", "Pasta", String.valueOf(comida), "insulina", "Mareo", telefono);
        // A second reading one minute earlier makes get(0) the 154 reading, since the list is
        // newest first.
        persistencia.guardarMedicion(fecha - 60000, "100", "", "", "", "", telefono);
        String id = persistencia.getListaMediciones(telefono).get(0).getID();

        Intent intent = new Intent(context, MedicionEspecifica.class).putExtra("medicionId", id);
        MedicionEspecifica pantalla = Robolectric.buildActivity(MedicionEspecifica.class, intent).setup().get();
        // The expected texts use SimpleDateFormat with the default time zone and locale.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(fecha)), texto(pantalla, R.id.edt_fechamedicion));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(fecha)), texto(pantalla, R.id.hora));
        assertEquals("154", texto(pantalla, R.id.txt_medi));
        // Bar progress is 154 * 100 / 220 = 70 in integer arithmetic.
        assertEquals(70, ((ProgressBar) pantalla.findViewById(R.id.medicion)).getProgress());
        assertEquals("Pasta", texto(pantalla, R.id.edt_comida));
        // Unlike the measurement time, the meal time is shown in 12-hour form with an AM/PM
        // marker.
        assertEquals(new SimpleDateFormat("hh:mm a").format(new Date(comida)), texto(pantalla, R.id.edt_horacomida));
        assertEquals("Mareo", texto(pantalla, R.id.edt_sintomas));
        assertEquals("insulina", texto(pantalla, R.id.edt_medicamentos));
        // 127 is (154 + 100) / 2, the average of the two stored readings.
        assertTrue(texto(pantalla, R.id.txt_media).contains("127"));

        pantalla.findViewById(R.id.btn_responder).performClick();
        assertEquals(MensajesEnviarRecibir.class.getName(), abierta(pantalla));

        // Una medición de la tarde muestra su hora de 24 horas
        Calendar tarde = Calendar.getInstance();
        tarde.set(2020, Calendar.JUNE, 15, 20, 30);
        persistencia.guardarMedicion(tarde.getTimeInMillis(), "100", "", "", "", "", telefono);
        // The June 2020 reading is the oldest of the three, so it sits at index 2; the same intent
        // is reused with its extra replaced.
        intent.putExtra("medicionId", persistencia.getListaMediciones(telefono).get(2).getID());
        // "HH:mm" shows 20:30, not 08:30.
        assertEquals("20:30", texto(Robolectric.buildActivity(MedicionEspecifica.class, intent).setup().get(), R.id.hora));
    }
}
