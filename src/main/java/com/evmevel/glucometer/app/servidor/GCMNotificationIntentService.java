/*
 * Handles push messages delivered through Google Cloud Messaging on the IntentService worker
 * thread, one intent at a time. onHandleIntent classifies each intent with
 * GoogleCloudMessaging.getMessageType. Deleted and send-error events become a plain notification.
 * Ordinary messages wait about fifteen seconds and are then dispatched on their "action" extra.
 * Depending on the action, data is written to ControladorPersistencia or to the SharedPreferences
 * file named after Home's simple name, the same file Conexion writes, and some actions also post a
 * notification. Preference keys that are missing fall back to defaults such as "" or "0".
 */
package com.evmevel.glucometer.app.servidor;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.comunicacion.AceptarPaciente;
import com.evmevel.glucometer.app.comunicacion.Mensaje;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoPaciente;
import com.evmevel.glucometer.app.gestionGlucosa.PacienteParticular;
import com.evmevel.glucometer.app.gestionUsuarios.Home;

public class GCMNotificationIntentService extends IntentService {
    /**
     * Used by all three notification helpers; posting under one id makes each new notification
     * replace the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Set again from getSystemService by each notification helper just before use, so nothing else
     * needs to initialise it.
     */
    private NotificationManager mNotificationManager;

    public GCMNotificationIntentService() {
        // The string names the worker thread that IntentService creates.
        super("GcmIntentServiceGlucometer");
    }

    /**
     * Called on the worker thread for each queued intent, so the blocking sleeps and persistence
     * calls below do not stall the UI.
     */
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        SharedPreferences settings = getSharedPreferences(Home.class.getSimpleName(),
                Context.MODE_PRIVATE);

        // Primero checkeamos el tipo de mensaje que ha llegago desde GCM
        // Google cloud competo para ver si ha llegado sin problemas
        String messageType = gcm.getMessageType(intent);

        // Intents that carry no extras are ignored entirely, whatever their message type.
        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("deleted messanges: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Mensaje normal
                // Esperar 3 veces 5 segundos antes de procesarlo

                for (int i = 0; i < 3; i++) {

                    try {
                        // Three 5000 ms sleeps delay every ordinary message by about 15 seconds
                        // before it is processed. An InterruptedException only ends the current
                        // sleep early, and the loop goes on to the next one.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {

                    }
                }

                // Procesar mensaje
                String msgRecibido = extras.getString("action");

                // contentEquals is called on the "action" extra, so it must be present; an action
                // that matches no branch below is dropped with no effect.
                if (msgRecibido.contentEquals("procesar_invitacion")) {
                    String tlfPaciente = extras.getString("name");
                    String nombrePaciente = extras.getString("message");

                    // The phone number is taken from the "name" extra and the patient's name from
                    // "message". Both go to the stored alert and to the extras of the
                    // AceptarPaciente notification.
                    ControladorPersistencia.getInstance(getApplicationContext()).putAlerta(tlfPaciente, nombrePaciente);
                    sendNotificationNuevoPaciente(nombrePaciente + " quiere ser tu paciente", tlfPaciente, nombrePaciente);
                } else if (msgRecibido.contentEquals("verificarconexion")) { // respuesta del doctor a la conexión
                    final String resultado = extras.getString("message");
                    final String telefonoDoctor = extras.getString("tlf");
                    // The reply is applied only when its "tlf" extra equals the phone stored under
                    // "doctortelefono"; otherwise nothing happens. Any value other than "aceptar"
                    // counts as a rejection.
                    if (telefonoDoctor.contentEquals(settings.getString("doctortelefono", "")))
                        if (resultado.contentEquals("aceptar")) {
                            sendNotificationVerificarConexion("El doctor " + settings.getString("doctornombre", "")
                                    + " ha aceptado la conexión. Envía la ficha al doctor.");

                            // The stored fields nivelrecomendado, peso and altura are strings
                            // parsed below with Integer.valueOf and default to "0". A non-numeric
                            // stored value throws NumberFormatException and ends the handling of
                            // this intent.
                            SharedPreferences.Editor editor = settings.edit();
                            // The state is set to "conectado" before the patient card is sent, so
                            // it does not depend on whether the upload succeeds.
                            editor.putString("estadoconexion", "conectado");
                            editor.apply();

                            // Buscar datos del paciente y enviarlos al doctor
                            final ObjetoPaciente pacienteEnviar = new ObjetoPaciente(
                                    settings.getString("nombre", ""),
                                    settings.getInt("media", 0),
                                    Integer.valueOf(settings.getString("nivelrecomendado", "0")),
                                    settings.getString("enfermedades", ""), settings.getString("observaciones", ""),
                                    Integer.valueOf(settings.getString("peso", "0")), Integer.valueOf(settings.getString("altura", "0")),
                                    settings.getString("nacimineto", "??"), settings.getString("telefono", ""),
                                    settings.getString("email", ""), settings.getString("direccion", ""),
                                    settings.getString("poblacion", ""),
                                    settings.getString("pais", ""));

                            // Lanzar el intento para compartir datos con server pensando en el doctor
                            final ShareExternalServer share = new ShareExternalServer();

                            // The card is uploaded on another thread through
                            // ShareExternalServer.enviarPaciente, addressed by the doctor's phone;
                            // onPostExecute ignores the result.
                            new AsyncTask<Void, Void, String>() {
                                @Override
                                protected String doInBackground(Void... params) {
                                    return share.enviarPaciente(telefonoDoctor, pacienteEnviar);
                                }

                                @Override
                                protected void onPostExecute(String s) {

                                }
                            }.execute(null, null, null);
                        } else { // Cancelar conexón
                            // A rejection clears all four stored doctor keys and sets
                            // estadoconexion to "desconectado". The notification text reads
                            // doctornombre first, and the removals only take effect at apply.
                            SharedPreferences.Editor editor = settings.edit();
                            sendNotification("El doctor " + settings.getString("doctornombre", "") + " ha rechazado la conexión");
                            editor.remove("doctornombre");
                            editor.remove("doctorapellidos");
                            editor.remove("doctortelefono");
                            editor.remove("doctoremail");
                            editor.putString("estadoconexion", "desconectado");
                            editor.apply();
                        }

                } else if (msgRecibido.contentEquals("sendMedicion")) {
                    // Recibir las mediciones
                    String paciente = extras.getString("name");
                    // All measurement fields arrive as strings. Only fecha is converted, with
                    // Long.valueOf, so it must be a decimal integer or handling stops with
                    // NumberFormatException.
                    String nivelGlucosa = extras.getString("nivelGlucosa");
                    String ultimaComida = extras.getString("ultimaComida");
                    String horaUltimaComida = extras.getString("horaUltimaComida");
                    String medicamento = extras.getString("medicamento");
                    String sintoma = extras.getString("sintoma");
                    String fecha = extras.getString("fecha");

                    ControladorPersistencia.getInstance(getApplicationContext()).guardarMedicion(Long.valueOf(fecha), nivelGlucosa,
                            ultimaComida, horaUltimaComida,
                            medicamento, sintoma, paciente);
                } else if (msgRecibido.contentEquals("sendMessage")) {
                    // Nuevo mensaje
                    String doctor = extras.getString("doctor");
                    String paciente = extras.getString("paciente");
                    String fecha = extras.getString("fecha");
                    String message = extras.getString("message");

                    // The message is stored as sent by the given doctor to the given patient and
                    // tagged with the literal "recibido".
                    Mensaje mensajeRecibido = new Mensaje(doctor, paciente, fecha, message, "recibido");

                    // Guardar mensaje en la persistencia
                    ControladorPersistencia.getInstance(getApplicationContext()).putMensaje(mensajeRecibido);

                } else if (msgRecibido.contentEquals("sendPaciente")) {
                    // Si soy doctor guardo la ficha del paciente; si soy paciente actualizo mis datos
                    if (settings.getString("rol", " ").equals("doctor")) {
                        // Guardar datos del paciente
                        ObjetoPaciente paciente = new ObjetoPaciente(extras.getString("nombre"),
                                Integer.parseInt(extras.getString("nivelazucar")),
                                Integer.parseInt(extras.getString("nivelrecomendado")),
                                extras.getString("enfermedades"),
                                extras.getString("observaciones"),
                                Integer.parseInt(extras.getString("peso")),
                                Integer.parseInt(extras.getString("altura")),
                                extras.getString("edad"),
                                extras.getString("telefono"),
                                extras.getString("email"),
                                extras.getString("direccion"),
                                extras.getString("poblacion"),
                                extras.getString("pais"));

                        // The patient's phone number is the lookup key. An unknown number inserts
                        // a new record, and a known one goes to updatePaciente, so a second card
                        // for the same phone updates the existing record. Every numeric extra
                        // above is parsed with Integer.parseInt and must be present and numeric.
                        if (ControladorPersistencia.getInstance(getApplicationContext()).getPaciente(paciente.getTelefono()) == null) {
                            // crear paciente
                            ControladorPersistencia.getInstance(getApplicationContext()).putPaciente(paciente);
                        } else { // Update
                            ControladorPersistencia.getInstance(getApplicationContext()).updatePaciente(paciente);
                        }

                    } else if (settings.getString("rol", " ").equals("paciente")) {
                        // In the patient role, only nivelrecomendado, enfermedades and
                        // observaciones are taken from the card, stored as strings; the accept
                        // branch above parses nivelrecomendado back with Integer.valueOf. With no
                        // "rol" stored, the default " " matches neither role and the card is
                        // ignored.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("nivelrecomendado",extras.getString("nivelrecomendado"));
                        editor.putString("enfermedades", extras.getString("enfermedades"));
                        editor.putString("observaciones",extras.getString("observaciones"));
                        editor.apply();
                    }
                } else if (msgRecibido.contentEquals("bajaConexion")) {
                    ControladorPersistencia.getInstance(getApplicationContext()).rmPaciente(extras.getString("name"));
                } else if (msgRecibido.contentEquals("image")) {
                    Log.d("Service ... Imagen","Han llegado datos de una imagen a procesar");
                    String user = extras.getString("fromTlf"); // paciente o doctor
                    Log.d("Service ... Imagen","Paciente: " + user);
                    // Base64.decode with DEFAULT throws IllegalArgumentException on malformed
                    // input, which ends the handling of this intent.
                    String imagenFoto = extras.getString("image");

                    // Decode String Base64 a imagen
                    byte[] imageByte = Base64.decode(imagenFoto, Base64.DEFAULT);
                    // decodeByteArray returns null when the bytes are not a supported image
                    // format, and that null is passed on to setImagenPaciente as is.
                    Bitmap bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);

                    // Guardar la imagen del paciente
                    ControladorPersistencia.getInstance(getApplicationContext()).setImagenPaciente(user,bmp);

                }
            }
        }

    }

    // Put the message into a notification and post it.
    private void sendNotificationVerificarConexion(String msg) {
        // Same builder settings as sendNotification, plus a content intent that opens
        // PacienteParticular when the notification is tapped; setAutoCancel removes the
        // notification after that tap.
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(this, PacienteParticular.class);
        // 4th argument flag
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher2)
                        .setContentTitle("Notificacion")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg).setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        // Posts a notification with no content intent, so tapping it launches no screen.
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher2)
                        .setContentTitle("Notificacion")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg).setAutoCancel(true);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    // Put the message into a notification and post it.
    private void sendNotificationNuevoPaciente(String msg, String tlfPaciente, String nombrePaciente) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // The patient's name and phone travel to AceptarPaciente as the extras NombrePaciente and
        // TelefonoPaciente. Because of the shared notification id, a newer invitation replaces the
        // older one on screen, so the notification shows only the latest request.
        Intent i = new Intent(this, AceptarPaciente.class);
        // Pasar paciente que ha pedido la opción de ser el doctor
        i.putExtra("NombrePaciente", nombrePaciente);
        i.putExtra("TelefonoPaciente", tlfPaciente);
        // 4th argument flag: the newest request's extras replace those of the earlier one
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher2)
                        .setContentTitle("Notificacion")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg).setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
