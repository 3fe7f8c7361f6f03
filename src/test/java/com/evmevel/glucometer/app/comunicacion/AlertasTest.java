/*
 * Robolectric tests of a doctor's pending connection requests: a doctor account is registered on
 * this phone, two patient accounts exist on the stub server, and their requests are stored locally
 * as alerts. One test answers from the Alertas list rows, the other from the AceptarPaciente
 * screen, and both check local persistence and the push lines the stub server logs for each reply
 * to the patient.
 */
package com.evmevel.glucometer.app.comunicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionUsuarios.Home;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AlertasTest extends PruebaBase {

    /**
     * Builds the exact log line of the forwarded reply, with fields in the order verificarConexion
     * adds them; for patient p, doctor d and "aceptar" it gives "Push a p (regId regid-p):
     * {action=verificarconexion, message=aceptar, tlf=d}".
     */
    static String respuesta(String paciente, String doctor, String resultado) {
        return "Push a " + paciente + " (regId regid-" + paciente + "): {action=verificarconexion, message=" + resultado + ", tlf=" + doctor + "}";
    }

    private String telefono, luis, eva;
    private ControladorPersistencia persistencia;

    /**
     * Luis is stored before Eva, and the tests expect that order as list rows 0 and 1.
     */
    private void doctorConDosPeticiones() {
        telefono = telefonoNuevo();
        registrar("Dra. Ruiz", "doc" + telefono + "@ejemplo.es", "clave", telefono, "doctor");
        luis = cuentaEnServidor("Luis", "paciente");
        eva = cuentaEnServidor("Eva", "paciente");
        persistencia = ControladorPersistencia.getInstance(context);
        persistencia.putAlerta(luis, "Luis");
        persistencia.putAlerta(eva, "Eva");
    }

    @Test
    public void cadaPeticionSeAceptaOSeRechazaDesdeSuFila() throws Exception {
        doctorConDosPeticiones();

        Alertas alertas = Robolectric.buildActivity(Alertas.class).setup().visible().get();
        ListView lista = alertas.getListView();
        assertEquals(2, lista.getAdapter().getCount());
        // Tapping the row body opens AceptarPaciente for that patient without answering, so both
        // alerts are still present for the button checks below.
        shadowOf(lista).performItemClick(0);
        Intent abierta = shadowOf(alertas).getNextStartedActivity();
        assertEquals(AceptarPaciente.class.getName(), abierta.getComponent().getClassName());
        assertEquals(luis, abierta.getStringExtra("TelefonoPaciente"));
        assertEquals("Luis", abierta.getStringExtra("NombrePaciente"));

        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Luis", ((TextView) fila.findViewById(R.id.txt_nombrecontacto)).getText().toString());
        fila.findViewById(R.id.btn_acepta).performClick();
        // The accept button removes the row at once and stores Luis as a patient.
        assertEquals(1, lista.getAdapter().getCount());
        assertNotNull(persistencia.getPaciente(luis));
        // Eva has moved to row 0, so a fresh view for position 0 now carries her reject button.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.btn_noaceptar).performClick();
        assertEquals(0, lista.getAdapter().getCount());
        // The stored alert list is polled rather than asserted, since the persistent removal may
        // finish after the adapter has already emptied.
        esperar(() -> persistencia.getAlertas().isEmpty());
        assertNull(persistencia.getPaciente(eva));
        String servidor = registroServidor();
        assertTrue(servidor.contains(respuesta(luis, telefono, "aceptar")));
        assertTrue(servidor.contains(respuesta(eva, telefono, "rechazar")));

        // El enlace "Condiciones de uso" lleva a las condiciones, como en las demás pantallas
        alertas.findViewById(R.id.txt_about).performClick();
        // The opened intent's data URI must point at the terms-of-use page.
        assertTrue(shadowOf(alertas).getNextStartedActivity().getData().toString().contains("condiciones-de-uso"));
    }

    @Test
    public void aceptarPacienteMuestraLosNombresYResponde() throws Exception {
        doctorConDosPeticiones();

        Intent intent = new Intent(context, AceptarPaciente.class).putExtra("NombrePaciente", "Luis").putExtra("TelefonoPaciente", luis);
        AceptarPaciente aceptar = Robolectric.buildActivity(AceptarPaciente.class, intent).setup().get();
        assertTrue(((TextView) aceptar.findViewById(R.id.txt_paciente)).getText().toString().contains("Luis"));
        String aplicacion = ((TextView) aceptar.findViewById(R.id.txt_aplicacion)).getText().toString();
        assertTrue(aplicacion.contains("Luis") && aplicacion.contains("Dra. Ruiz"));
        aceptar.findViewById(R.id.btn_aceptainvitacion).performClick();
        // Accepting opens Home and finishes this screen.
        assertEquals(Home.class.getName(), abierta(aceptar));
        assertTrue(aceptar.isFinishing());
        assertEquals("Luis", persistencia.getPaciente(luis).getNombre());
        // One alert remains, because only Luis's request was consumed here.
        assertEquals(1, persistencia.getAlertas().size());

        intent = new Intent(context, AceptarPaciente.class).putExtra("NombrePaciente", "Eva").putExtra("TelefonoPaciente", eva);
        AceptarPaciente rechazar = Robolectric.buildActivity(AceptarPaciente.class, intent).setup().get();
        rechazar.findViewById(R.id.btn_rechazainvitacion).performClick();
        assertTrue(persistencia.getAlertas().isEmpty());
        assertNull(persistencia.getPaciente(eva));
        // Both replies are awaited in the server log, which esperarEnServidor polls up to the base
        // class's 20-second limit.
        esperarEnServidor(respuesta(luis, telefono, "aceptar"));
        esperarEnServidor(respuesta(eva, telefono, "rechazar"));
    }
}
