/*
 * Robolectric tests of the chat from both sides. The patient test writes a connected doctor into
 * preferences and stores two messages, then checks alignment, empty-text handling, storage and the
 * forwarded push of a new message; the doctor test lists conversations in Comunicacion, opens one
 * with the intent Comunicacion starts, and checks the push to that patient.
 */
package com.evmevel.glucometer.app.comunicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoPaciente;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class ChatTest extends PruebaBase {

    /**
     * Types into the input field and clicks send, as a user would; callers check the adapter and
     * storage right after, without waiting.
     */
    private static void enviar(MensajesEnviarRecibir chat, String texto) {
        ((EditText) chat.findViewById(R.id.et_aenviar)).setText(texto);
        chat.findViewById(R.id.btn_enviar).performClick();
    }

    @Test
    public void elPacienteVeLaConversacionYEscribeASuDoctor() {
        String telefono = telefonoNuevo();
        // Registers the patient and writes the connection state and the doctor's phone and name
        // into preferences, which supply the chat header checked below.
        String doctor = pacienteConectado(telefono);
        ControladorPersistencia persistencia = ControladorPersistencia.getInstance(context);
        // One message in each direction, with dates "1" and "2", shown in that order as rows 0 and
        // 1.
        persistencia.putMensaje(new Mensaje(doctor, telefono, "1", "¿Qué tal?", "recibido"));
        persistencia.putMensaje(new Mensaje(doctor, telefono, "2", "Bien", "enviado"));

        MensajesEnviarRecibir chat = Robolectric.buildActivity(MensajesEnviarRecibir.class).setup().visible().get();
        assertEquals("Dr. Gil", ((TextView) chat.findViewById(R.id.txt_nombrecontacto)).getText().toString());
        ListView lista = chat.getListView();
        LinearLayout recibido = (LinearLayout) lista.getAdapter().getView(0, null, lista);
        LinearLayout enviado = (LinearLayout) lista.getAdapter().getView(1, null, lista);
        assertEquals("¿Qué tal?", ((TextView) recibido.findViewById(R.id.txt_mensaje)).getText().toString());
        // Masking keeps only the horizontal start/end bits, so received bubbles sit at the start
        // and sent ones at the end whatever the vertical gravity.
        assertEquals(Gravity.START, recibido.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.END, enviado.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        // An empty text is not sent: the stored count stays 2.
        enviar(chat, "");
        assertEquals(2, persistencia.getMensajes(doctor, telefono).size());
        enviar(chat, "Hoy 120");
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("", ((EditText) chat.findViewById(R.id.et_aenviar)).getText().toString());
        ArrayList<Mensaje> guardados = persistencia.getMensajes(doctor, telefono);
        Mensaje nuevo = guardados.get(2);
        // The new message is stored third and typed as sent; its fecha, set by the screen, is
        // reused to build the expected push line.
        assertTrue(nuevo.esEnviado());
        assertEquals("Hoy 120", nuevo.getMensaje());
        esperarEnServidor("Push a " + doctor + " (regId regid-" + doctor + "): {action=sendMessage, doctor=" + doctor
                + ", paciente=" + telefono + ", fecha=" + nuevo.getFecha() + ", message=Hoy 120}");
    }

    @Test
    public void elDoctorEscribeAlPacienteElegidoEnComunicacion() {
        String telefono = telefonoNuevo();
        registrar("Dra. Ruiz", "doc" + telefono + "@ejemplo.es", "clave", telefono, "doctor");
        String luis = cuentaEnServidor("Luis", "paciente");
        ControladorPersistencia persistencia = ControladorPersistencia.getInstance(context);
        // Patients on the doctor side need only name and phone here; "??" leaves the age unparsed,
        // and Eva's phone has no server account.
        persistencia.putPaciente(new ObjetoPaciente("Luis", 0, 0, "", "", 0, 0, "??", luis, "", "", "", ""));
        persistencia.putPaciente(new ObjetoPaciente("Eva", 0, 0, "", "", 0, 0, "??", "34699", "", "", "", ""));
        persistencia.putMensaje(new Mensaje(telefono, luis, "1", "Hola", "recibido"));
        persistencia.putMensaje(new Mensaje(telefono, "34699", "2", "Buenas", "recibido"));
        // Only Luis gets a picture, so the recycled-row check below can see the image cleared for
        // Eva.
        persistencia.setImagenPaciente(luis, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        Comunicacion comunicacion = Robolectric.buildActivity(Comunicacion.class).setup().visible().get();
        ListView conversaciones = comunicacion.getListView();
        assertEquals(2, conversaciones.getAdapter().getCount());
        View fila = conversaciones.getAdapter().getView(0, null, conversaciones);
        assertEquals("Luis", ((TextView) fila.findViewById(R.id.txt_nombrecontacto)).getText().toString());
        assertNotNull(((ImageView) fila.findViewById(R.id.imgcontacto)).getDrawable());
        // La fila reciclada para Eva, sin foto, no conserva la de Luis
        conversaciones.getAdapter().getView(1, fila, conversaciones);
        assertEquals("Eva", ((TextView) fila.findViewById(R.id.txt_nombrecontacto)).getText().toString());
        assertNull(((ImageView) fila.findViewById(R.id.imgcontacto)).getDrawable());
        // Row 0 is Luis; the started intent is reused below to build his chat screen.
        shadowOf(conversaciones).performItemClick(0);
        Intent abierta = shadowOf(comunicacion).getNextStartedActivity();
        assertEquals(MensajesEnviarRecibir.class.getName(), abierta.getComponent().getClassName());

        MensajesEnviarRecibir chat = Robolectric.buildActivity(MensajesEnviarRecibir.class, abierta).setup().get();
        assertEquals("Luis", ((TextView) chat.findViewById(R.id.txt_nombrecontacto)).getText().toString());
        // Only Luis's message is listed, so the chat shows just the selected patient's
        // conversation.
        assertEquals(1, chat.getListView().getAdapter().getCount());
        enviar(chat, "Tome la pastilla");
        // The expected line is only a prefix ending at paciente, since this test does not read
        // back the fecha the screen sets.
        esperarEnServidor("Push a " + luis + " (regId regid-" + luis + "): {action=sendMessage, doctor=" + telefono
                + ", paciente=" + luis);
    }
}
