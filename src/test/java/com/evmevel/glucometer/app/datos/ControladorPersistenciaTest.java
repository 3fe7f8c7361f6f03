/*
 * Tests of the ControladorPersistencia singleton over the app database. Measurements and messages
 * are stored per patient phone. The tests check that removing one patient leaves the others
 * writable, that every year holding a measurement is listed once and in order, and that a null
 * image and an empty medicine name are not stored.
 */
package com.evmevel.glucometer.app.datos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.comunicacion.Mensaje;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

public class ControladorPersistenciaTest extends PruebaBase {

    @Test
    public void trasDarDeBajaAUnPacienteLosDemasSiguenGuardando() {
        ControladorPersistencia persistencia = ControladorPersistencia.getInstance(context);
        // The tables are created before any write in this test.
        persistencia.CrearBD();
        persistencia.guardarMedicion(1000, "100", "", "", "", "", "34600");
        persistencia.guardarMedicion(2000, "110", "", "", "", "", "34700");
        persistencia.putMensaje(new Mensaje("34911", "34600", "1", "Hola", "recibido"));
        persistencia.putMensaje(new Mensaje("34911", "34700", "2", "Hola", "recibido"));

        // Removing 34600 must delete its measurement without blocking later writes for 34700. That
        // patient ends with measurements 110 and 120, and messages with ids 2 and 3.
        persistencia.rmPaciente("34600");
        persistencia.guardarMedicion(3000, "120", "", "", "", "", "34700");
        persistencia.putMensaje(new Mensaje("34911", "34700", "3", "Adiós", "enviado"));

        assertEquals(2, persistencia.getListaMediciones("34700").size());
        assertEquals(2, persistencia.getMensajes("34911", "34700").size());
        assertEquals(0, persistencia.getListaMediciones("34600").size());
    }

    @Test
    public void cadaAñoConMedicionesApareceEnElHistorial() {
        ControladorPersistencia persistencia = ControladorPersistencia.getInstance(context);
        Calendar dia = Calendar.getInstance();
        // Enero de 2014, y finales de 2020 con principios de 2021
        for (int[] fecha : new int[][]{{2014, Calendar.JANUARY}, {2020, Calendar.NOVEMBER}, {2021, Calendar.FEBRUARY}}) {
            // Day 10 at noon keeps each date well away from a year boundary. November 2020 and
            // February 2021 fall on both sides of a new year and must give two entries, listed in
            // ascending order.
            dia.set(fecha[0], fecha[1], 10, 12, 0);
            persistencia.guardarMedicion(dia.getTimeInMillis(), "100", "", "", "", "", "34600");
        }
        assertEquals(Arrays.asList("2014", "2020", "2021"), persistencia.getAnyosMediciones("34600"));
    }

    @Test
    public void niUnaImagenNulaNiUnaPalabraVaciaSeGuardan() {
        ControladorPersistencia persistencia = ControladorPersistencia.getInstance(context);
        // Storing a null bitmap returns null and stores nothing, so reading the image back also
        // gives null.
        assertNull(persistencia.setImagenPaciente("34600", null));
        assertNull(persistencia.getImage("34600"));
        // Un texto que empieza por un separador
        ExpertoMedicamentos.getInstance().parsearMedicamentosString(", insulina");
        // The leading separator in ", insulina" would yield an empty word before "insulina". Only
        // "insulina" may end up in the stored list.
        assertEquals(Arrays.asList("insulina"), persistencia.getTodosMedicamentos());
    }
}
