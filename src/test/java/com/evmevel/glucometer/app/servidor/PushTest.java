/*
 * Feeds GCM-style push broadcasts into the app and checks what GCMNotificationIntentService does
 * with each action, for a doctor and for a patient. recibir sends a group of pushes, confirms the
 * receiver started the service for each one, then runs all of them on one service instance in
 * parallel threads before draining the main looper. The assertions then read the results back
 * through ControladorPersistencia, the preferences, the activities that show the data and the last
 * notification posted under the service's notification id.
 */
package com.evmevel.glucometer.app.servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.alertas.ObjetoAlerta;
import com.evmevel.glucometer.app.comunicacion.AceptarPaciente;
import com.evmevel.glucometer.app.comunicacion.Mensaje;
import com.evmevel.glucometer.app.comunicacion.MensajesEnviarRecibir;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionGlucosa.Historial;
import com.evmevel.glucometer.app.gestionGlucosa.ListadoPacientes;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoPaciente;
import com.evmevel.glucometer.app.gestionUsuarios.Home;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Cada push llega como el broadcast de GCM y se procesa en el servicio que arranca el receptor.
 * El servicio espera 15 segundos por mensaje: los de cada grupo se procesan a la vez.
 */
public class PushTest extends PruebaBase {

    /**
     * Builds a push broadcast whose extras come from alternating key and value arguments:
     * push("action", "x", "name", "1") carries action=x and name=1. The arguments must come in
     * pairs; an odd count throws ArrayIndexOutOfBoundsException at extras[i + 1].
     */
    private static Intent push(String... extras) {
        // The action and category are those of a GCM delivery, with the app package as the
        // category.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.evmevel.glucometer.app");
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /**
     * Each push is delivered and checked on its own first, so a push the receiver ignores fails
     * here rather than later. All pushes are then handled together; any exception thrown while
     * handling one reaches the test through Future.get.
     */
    private void recibir(Intent... pushes) throws Exception {
        List<Intent> arrancados = new ArrayList<>();
        for (Intent push : pushes) {
            context.sendBroadcast(push);
            // Robolectric delivers broadcasts on the main looper, so it must be idled before the
            // receiver has run.
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the next service-start request from the queue, so each push is matched to the
            // start it caused.
            Intent arrancado = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(GCMNotificationIntentService.class.getName(), arrancado.getComponent().getClassName());
            arrancados.add(arrancado);
        }
        // One service instance handles every intent of the group, called directly rather than
        // through its own work queue, which is what lets them run at once.
        GCMNotificationIntentService servicio = Robolectric.buildService(GCMNotificationIntentService.class).create().get();
        // One thread per push; an empty call would ask for a pool of size zero, which throws
        // IllegalArgumentException.
        ExecutorService hilos = Executors.newFixedThreadPool(arrancados.size());
        List<Future<?>> tareas = new ArrayList<>();
        for (Intent arrancado : arrancados)
            tareas.add(hilos.submit(() -> servicio.onHandleIntent(arrancado)));
        for (Future<?> tarea : tareas)
            tarea.get();
        hilos.shutdown();
        // Work the service posted to the main thread runs only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every notification uses the same id, so this returns only the most recent one posted.
     */
    private Notification notificacion() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(GCMNotificationIntentService.NOTIFICATION_ID);
    }

    @Test
    public void elDoctorRecibePeticionesMedicionesFichasBajasFotosYMensajes() throws Exception {
        // A doctor account with two patients. Eva (34700) has a measurement and a message, so her
        // removal can be checked to take her data too.
        String doctor = telefonoNuevo();
        registrar("Dra. Ruiz", "doc" + doctor + "@ejemplo.es", "clave", doctor, "doctor");
        ControladorPersistencia persistencia = ControladorPersistencia.getInstance(context);
        persistencia.putPaciente(new ObjetoPaciente("Luis", 0, 0, "", "", 0, 0, "??", "34600", "", "", "", ""));
        persistencia.putPaciente(new ObjetoPaciente("Eva", 0, 0, "", "", 0, 0, "??", "34700", "", "", "", ""));
        persistencia.guardarMedicion(1000, "90", "", "", "", "", "34700");
        persistencia.putMensaje(new Mensaje(doctor, "34700", "1", "Hola", "recibido"));
        // A small 8 by 8 PNG, Base64-encoded below, serves as the photo carried by the image push.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The current time in milliseconds as a string, used for the meal time, the measurement
        // and the message.
        String fecha = String.valueOf(System.currentTimeMillis());

        // Seven pushes handled concurrently: a request, a measurement, two patient sheets, a
        // disconnection, a photo and a message.
        recibir(push("action", "procesar_invitacion", "name", "34800", "message", "Marta"),
                push("action", "sendMedicion", "name", "34600", "nivelGlucosa", "150", "ultimaComida", "Pasta",
                        "horaUltimaComida", fecha, "medicamento", "insulina", "sintoma", "Mareo", "fecha", fecha),
                push("action", "sendPaciente", "nombre", "Luis Gómez", "nivelazucar", "140", "nivelrecomendado", "0",
                        "enfermedades", "Diabetes", "observaciones", "", "peso", "80", "altura", "175", "edad", "??",
                        "telefono", "34600", "email", "luis@ejemplo.es", "direccion", "", "poblacion", "", "pais", ""),
                push("action", "sendPaciente", "nombre", "Pilar", "nivelazucar", "120", "nivelrecomendado", "0",
                        "enfermedades", "", "observaciones", "", "peso", "60", "altura", "160", "edad", "??",
                        "telefono", "34900", "email", "", "direccion", "", "poblacion", "", "pais", ""),
                push("action", "bajaConexion", "name", "34700"),
                push("action", "image", "fromTlf", "34600", "image", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)),
                push("action", "sendMessage", "doctor", doctor, "paciente", "34600", "fecha", fecha, "message", "Me encuentro mejor"));

        // procesar_invitacion: alerta y notificación que abre AceptarPaciente
        ObjetoAlerta alerta = persistencia.getAlertas().get(0);
        // The only alert stored in this test, so index 0 is the request from Marta.
        assertEquals("34800", alerta.getTelefono());
        assertEquals("Marta", alerta.getNombre());
        // The pending intent is read back through its shadow to see which screen the notification
        // would open.
        Intent abre = shadowOf(notificacion().contentIntent).getSavedIntent();
        assertEquals(AceptarPaciente.class.getName(), abre.getComponent().getClassName());
        assertEquals("34800", abre.getStringExtra("TelefonoPaciente"));
        // sendMedicion: en el historial del doctor
        Historial historial = Robolectric.buildActivity(Historial.class,
                new Intent(context, Historial.class).putExtra("telefono", "34600")).setup().visible().get();
        // Patient 34600 had no measurements before, so the single row is the one from the
        // sendMedicion push.
        assertEquals(1, historial.getListView().getAdapter().getCount());
        // sendPaciente: uno actualizado, otro nuevo; bajaConexion: Eva ya no está, ni sus datos
        assertEquals("Luis Gómez", persistencia.getPaciente("34600").getNombre());
        // The sheet's nivelazucar "140" replaces Luis's stored level of 0.
        assertEquals(140, persistencia.getPaciente("34600").getNivelAzucar());
        assertEquals("Pilar", persistencia.getPaciente("34900").getNombre());
        // bajaConexion for 34700 removes Eva's record.
        assertNull(persistencia.getPaciente("34700"));
        assertTrue(persistencia.getListaMediciones("34700").isEmpty() && persistencia.getMensajes(doctor, "34700").isEmpty());
        // image: la foto de Luis en la lista de pacientes
        assertNotNull(persistencia.getImage("34600"));
        // Luis's row is found by phone because the list order is not fixed by the test.
        ListView lista = Robolectric.buildActivity(ListadoPacientes.class).setup().get().getListView();
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (((ObjetoPaciente) lista.getAdapter().getItem(i)).getTelefono().equals("34600"))
                assertTrue(((ImageView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.imgcontacto)).getDrawable() instanceof BitmapDrawable);
        // sendMessage: recibido, en el chat y en Home
        MensajesEnviarRecibir chat = Robolectric.buildActivity(MensajesEnviarRecibir.class,
                new Intent(context, MensajesEnviarRecibir.class).putExtra("telefono", "34600")).setup().get();
        // The Hola message belongs to Eva, so Luis's chat holds only the pushed one.
        assertEquals(1, chat.getListView().getAdapter().getCount());
        // Messages from the patient are stored as received.
        assertTrue(((Mensaje) chat.getListView().getAdapter().getItem(0)).esRecibido());
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Home's reply button ends with the text of the latest message.
        assertTrue(((Button) home.findViewById(R.id.btn_responder)).getText().toString().endsWith("Me encuentro mejor"));

        // Otra petición después: su notificación abre AceptarPaciente con el nuevo paciente
        recibir(push("action", "procesar_invitacion", "name", "34810", "message", "Jorge"));
        // The newer request replaces the earlier notification, so its text starts with Jorge's
        // name.
        assertTrue(notificacion().extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Jorge quiere"));
        abre = shadowOf(notificacion().contentIntent).getSavedIntent();
        assertEquals("34810", abre.getStringExtra("TelefonoPaciente"));
        // The notification carries both the phone and the name of the new patient to
        // AceptarPaciente.
        assertEquals("Jorge", abre.getStringExtra("NombrePaciente"));
    }

    @Test
    public void elPacienteRecibeLaRespuestaDeSuDoctorSuFichaYMensajes() throws Exception {
        String telefono = telefonoNuevo();
        // pacienteConectado sets up this patient with a doctor and returns the doctor's phone.
        String doctor = pacienteConectado(telefono);
        // The pending state is what an acceptance moves to connected. media 118 is expected to
        // reach the doctor as nivelazucar=118 in the sheet checked below.
        prefs().edit().putString("estadoconexion", "pendiente").putInt("media", 118).commit();
        String fecha = String.valueOf(System.currentTimeMillis());

        // The rejection comes from 34999, not from the doctor, and the test expects it to leave
        // the state the acceptance sets.
        recibir(push("action", "verificarconexion", "message", "aceptar", "tlf", doctor),
                push("action", "verificarconexion", "message", "rechazar", "tlf", "34999"),
                push("action", "sendPaciente", "nombre", "Ana", "nivelazucar", "0", "nivelrecomendado", "130",
                        "enfermedades", "Diabetes", "observaciones", "Andar", "peso", "0", "altura", "0", "edad", "??",
                        "telefono", telefono, "email", "", "direccion", "", "poblacion", "", "pais", ""),
                push("action", "sendMessage", "doctor", doctor, "paciente", telefono, "fecha", fecha, "message", "Siga así"));

        // Accepting makes the patient connected and stores the accepting doctor's phone.
        assertEquals("conectado", prefs().getString("estadoconexion", null));
        assertEquals(doctor, prefs().getString("doctortelefono", null));
        assertTrue(notificacion().extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Dr. Gil ha aceptado"));
        // After accepting, the app is expected to push the patient's sheet to the doctor, with the
        // stored media of 118 as its sugar level.
        esperarEnServidor("Push a " + doctor + " (regId regid-" + doctor + "): {action=sendPaciente, nombre=Ana, nivelazucar=118,");
        // The doctor's sheet overwrites the recommended level, stored as the string "130".
        assertEquals("130", prefs().getString("nivelrecomendado", null));
        assertEquals("Diabetes", prefs().getString("enfermedades", null));
        assertEquals("Andar", prefs().getString("observaciones", null));
        // Built without a phone extra, the patient's chat shows the conversation with their
        // doctor.
        MensajesEnviarRecibir chat = Robolectric.buildActivity(MensajesEnviarRecibir.class).setup().get();
        assertEquals("Siga así", ((Mensaje) chat.getListView().getAdapter().getItem(0)).getMensaje());
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertTrue(((Button) home.findViewById(R.id.btn_responder)).getText().toString().endsWith("Siga así"));

        // A rejection from the connected doctor disconnects the patient and removes the stored
        // doctor phone.
        recibir(push("action", "verificarconexion", "message", "rechazar", "tlf", doctor));
        assertEquals("desconectado", prefs().getString("estadoconexion", null));
        assertNull(prefs().getString("doctortelefono", null));
        assertTrue(notificacion().extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Dr. Gil ha rechazado"));

        // A GCM message_type without an action. The deleted-messages case and the send-error case
        // each give a notification of their own.
        recibir(push("message_type", "deleted_messages", "total_deleted", "3"));
        assertTrue(notificacion().extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("deleted"));
        recibir(push("message_type", "send_error", "error", "SERVICE_NOT_AVAILABLE"));
        assertTrue(notificacion().extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Send error"));
    }
}
