package com.evmevel.glucometer.app.datos;

import static org.junit.Assert.assertEquals;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.comunicacion.Mensaje;

import org.junit.Test;

public class ControladorPersistenciaTest extends PruebaBase {

    @Test
    public void trasDarDeBajaAUnPacienteLosDemasSiguenGuardando() {
        ControladorPersistencia persistencia = ControladorPersistencia.getInstance(context);
        persistencia.CrearBD();
        persistencia.guardarMecicion(1000, "100", "", "", "", "", "34600");
        persistencia.guardarMecicion(2000, "110", "", "", "", "", "34700");
        persistencia.putMensaje(new Mensaje("34911", "34600", "1", "Hola", "recibido"));
        persistencia.putMensaje(new Mensaje("34911", "34700", "2", "Hola", "recibido"));

        persistencia.rmPaciente("34600");
        persistencia.guardarMecicion(3000, "120", "", "", "", "", "34700");
        persistencia.putMensaje(new Mensaje("34911", "34700", "3", "Adiós", "enviado"));

        assertEquals(2, persistencia.getListaMediciones("34700").size());
        assertEquals(2, persistencia.getMensajes("34911", "34700").size());
        assertEquals(0, persistencia.getListaMediciones("34600").size());
    }
}
