/*
 * Drives the Home activity under Robolectric, first for a registered patient and then for a
 * registered doctor. It checks which activity each button and each options-menu item starts, and
 * how button labels and enabled state follow data stored through ControladorPersistencia and the
 * shared preferences. The helpers pulsar and menu act on a live Home and return what abierta from
 * the base class reports as started. Each test registers its account first. After storing data it
 * rebuilds Home, or pauses and resumes it, because the checks expect the new data only after that.
 */
package com.evmevel.glucometer.app.gestionUsuarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.Button;
import android.widget.PopupMenu;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.comunicacion.Alertas;
import com.evmevel.glucometer.app.comunicacion.Comunicacion;
import com.evmevel.glucometer.app.comunicacion.Mensaje;
import com.evmevel.glucometer.app.comunicacion.MensajesEnviarRecibir;
import com.evmevel.glucometer.app.comunicacion.MiDoctor;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionGlucosa.Historial;
import com.evmevel.glucometer.app.gestionGlucosa.ListadoPacientes;
import com.evmevel.glucometer.app.gestionGlucosa.Medicion;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoPaciente;
import com.evmevel.glucometer.app.gestionGlucosa.PacienteParticular;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends PruebaBase {

    /**
     * Clicks the view with the given id on the live activity and returns the activity that click
     * started, as abierta reports it.
     */
    private String pulsar(Home home, int boton) {
        home.findViewById(boton).performClick();
        return abierta(home);
    }

    /**
     * Selects an options-menu item without a real action bar: it builds an empty menu, lets Home
     * fill it, then hands one of its items to Home's handler.
     */
    private String menu(Home home, int opcion) {
        // A PopupMenu is used only to get a Menu instance to fill; any view of Home would do as
        // the anchor.
        Menu menu = new PopupMenu(home, home.findViewById(R.id.btn_medicion)).getMenu();
        // The menu must be filled by Home first; otherwise findItem finds no item with that id and
        // Home is handed nothing to act on.
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(opcion));
        return abierta(home);
    }

    @Test
    public void losBotonesDelPacienteAbrenSusPantallasYMuestranLoUltimo() {
        // A fresh phone number per test keeps accounts from earlier tests or runs from colliding
        // on the server.
        String telefono = telefonoNuevo();
        registrar("Ana", "ana" + telefono + "@ejemplo.es", "clave", telefono, "paciente");

        // Built before any measurement or message is stored, so each button opens its plain
        // screen.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals(Historial.class.getName(), pulsar(home, R.id.btn_mediciones));
        assertEquals(Medicion.class.getName(), pulsar(home, R.id.btn_medicion));
        assertEquals(PacienteParticular.class.getName(), pulsar(home, R.id.btn_consejos));
        // With no connected doctor and no messages yet, the reply button is expected to open
        // MiDoctor.
        assertEquals(MiDoctor.class.getName(), pulsar(home, R.id.btn_responder));
        assertEquals(Historial.class.getName(), menu(home, R.id.action_historial));
        assertEquals(Medicion.class.getName(), menu(home, R.id.action_nueva_medicion));
        assertEquals(MiDoctor.class.getName(), menu(home, R.id.action_midoctor));
        assertEquals(MiCuenta.class.getName(), menu(home, R.id.action_micuenta));

        // Stores a measurement of level "123" for this patient, stamped now, with the other fields
        // left empty.
        ControladorPersistencia.getInstance(context).guardarMedicion(System.currentTimeMillis(), "123",
                "", "", "", "", telefono);
        // Mensaje takes the doctor phone first and the patient phone second, the order used across
        // these tests; here "34911" writes to Ana.
        ControladorPersistencia.getInstance(context).putMensaje(new Mensaje("34911", telefono, "1", "Hola Ana", "recibido"));
        // commit is synchronous, so the new Home built next already reads the connected state.
        prefs().edit().putString(Config.ESTADOCONEXION, "conectado").commit();
        // A new Home is needed because the labels are expected to pick up the stored data only on
        // creation.
        home = Robolectric.buildActivity(Home.class).setup().get();
        // The label ends with the latest value, so "123" stored above must appear as "Última
        // medición: 123".
        assertTrue(((Button) home.findViewById(R.id.btn_mediciones)).getText().toString().endsWith("Última medición: 123"));
        assertTrue(((Button) home.findViewById(R.id.btn_responder)).getText().toString().endsWith("Último mensaje: Hola Ana"));
        // After the measurement, the message and the connected state, the same button is expected
        // to open the chat instead of MiDoctor.
        assertEquals(MensajesEnviarRecibir.class.getName(), pulsar(home, R.id.btn_responder));
    }

    @Test
    public void losBotonesDelDoctorDependenDeSusPacientesMensajesYAlertas() {
        String telefono = telefonoNuevo();
        // Same flow with the doctor role, which changes what every button means.
        registrar("Dra. Ruiz", "doc" + telefono + "@ejemplo.es", "clave", telefono, "doctor");

        ActivityController<Home> control = Robolectric.buildActivity(Home.class).setup();
        Home home = control.get();
        Button pacientes = home.findViewById(R.id.btn_mediciones);
        Button mensajes = home.findViewById(R.id.btn_responder);
        Button alertas = home.findViewById(R.id.btn_consejos);
        // With no patients, messages or alerts stored, each button shows its empty-state string.
        assertEquals(context.getString(R.string.HomeNoPacientes), pacientes.getText().toString());
        assertEquals(context.getString(R.string.HomeNoMensajes), mensajes.getText().toString());
        assertEquals(context.getString(R.string.noAlertasEnSistema), alertas.getText().toString());
        // Fails if any one of the three buttons is enabled.
        assertFalse(pacientes.isEnabled() || mensajes.isEnabled() || alertas.isEnabled());
        // For a doctor, btn_medicion is expected to open the account screen.
        assertEquals(MiCuenta.class.getName(), pulsar(home, R.id.btn_medicion));
        // With no patients, the patients menu item is expected to start nothing, so abierta gives
        // null.
        assertEquals(null, menu(home, R.id.action_pacientes));

        ControladorPersistencia persistencia = ControladorPersistencia.getInstance(context);
        // One patient with phone "34600", so the doctor has someone to list and write to.
        persistencia.putPaciente(new ObjetoPaciente("Ana", 0, 0, "", "", 0, 0, "??", "34600", "", "", "", ""));
        // A message between this doctor and patient 34600, which should enable the messages
        // button.
        persistencia.putMensaje(new Mensaje(telefono, "34600", "1", "Buenas", "recibido"));
        // An alert from phone "34700" named "Luis", which should enable the alerts button.
        persistencia.putAlerta("34700", "Luis");
        // Al volver a Home, el botón que ahora está habilitado abre las conversaciones
        control.pause().resume();
        assertEquals(Comunicacion.class.getName(), pulsar(home, R.id.btn_responder));
        // A freshly created Home is needed for the patients label, which the test checks only
        // after rebuilding.
        home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals(context.getString(R.string.homeBotonVerPacientes), ((Button) home.findViewById(R.id.btn_mediciones)).getText().toString());
        // With a patient stored, the patients button now leads to the patient list.
        assertEquals(ListadoPacientes.class.getName(), pulsar(home, R.id.btn_mediciones));
        assertEquals(Comunicacion.class.getName(), pulsar(home, R.id.btn_responder));
        assertEquals(Alertas.class.getName(), pulsar(home, R.id.btn_consejos));
        // The menu items mirror the buttons once data exists, unlike the null result checked
        // before.
        assertEquals(ListadoPacientes.class.getName(), menu(home, R.id.action_pacientes));
        assertEquals(Comunicacion.class.getName(), menu(home, R.id.action_comunicacion));
        assertEquals(Alertas.class.getName(), menu(home, R.id.action_alertas));
        assertEquals(MiCuenta.class.getName(), menu(home, R.id.action_micuenta));
    }
}
