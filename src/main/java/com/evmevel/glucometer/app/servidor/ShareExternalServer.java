/*
 * Sends form-encoded HTTP POST requests to the app server, one per operation. Each public method
 * starts its field list with campos, which puts the action name first and, when a destination
 * phone is given, telefonoDestino second; the method then appends its own fields and hands the
 * list to POST. POST runs the request synchronously on the calling thread and returns the body
 * only for status 200, "Did not work!" when that response has no content stream, and an empty
 * string for any other status or any exception.
 */
package com.evmevel.glucometer.app.servidor;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.evmevel.glucometer.app.comunicacion.Mensaje;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoPaciente;
import com.evmevel.glucometer.app.gestionUsuarios.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Cliente del servidor de la aplicación (Config.APP_SERVER_URL). El servidor reenvía cada
 * petición con "action" al teléfono "telefonoDestino" como mensaje push, con los mismos campos
 * que lee GCMNotificationIntentService. Cada método devuelve la respuesta del servidor, o ""
 * si falla el envío.
 */
public class ShareExternalServer {

    /**
     * Passes null as destination, so the request carries only action and the six account fields;
     * the test base class uses this call to create the other side's accounts on the server.
     */
    public String shareRegIdWithAppServer(String regId, String nombre, String email, String telefono, String rol, String pwd) {
        List<NameValuePair> campos = campos("shareRegId", null);
        campos.add(new BasicNameValuePair("regId", regId));
        campos.add(new BasicNameValuePair("telefono", telefono));
        campos.add(new BasicNameValuePair("nombre", nombre));
        campos.add(new BasicNameValuePair("email", email));
        campos.add(new BasicNameValuePair("rol", rol));
        campos.add(new BasicNameValuePair("pwd", pwd));
        return POST(campos);
    }

    /**
     * Also has no telefonoDestino: only action, pwd and email are posted.
     */
    public String recuperaPass(String pwd, String email) {
        List<NameValuePair> campos = campos("recuperaPass", null);
        campos.add(new BasicNameValuePair("pwd", pwd));
        campos.add(new BasicNameValuePair("email", email));
        return POST(campos);
    }

    public String conectarConDoctor(String tlfPaciente, String nombre, String tlfDoctor, String emailDoctor, String nombrePaciente) {
        // Petición de conexión para el doctor: name = teléfono del paciente, message = su nombre
        List<NameValuePair> campos = campos("procesar_invitacion", tlfDoctor);
        campos.add(new BasicNameValuePair("name", tlfPaciente));
        campos.add(new BasicNameValuePair("message", nombre));
        return POST(campos);
    }

    /**
     * Accepting and rejecting share verificarConexion and differ only in the message text,
     * "aceptar" or "rechazar".
     */
    public String aceptarPaciente(String tlfDoctor, String tlfPaciente) {
        return verificarConexion(tlfDoctor, tlfPaciente, "aceptar");
    }

    public String rechazarPaciente(String tlfDoctor, String tlfPaciente) {
        return verificarConexion(tlfDoctor, tlfPaciente, "rechazar");
    }

    /**
     * Addressed to the patient, who gets the doctor's phone under tlf; the tests expect the
     * forwarded push as {action=verificarconexion, message=..., tlf=...}, matching the order the
     * fields are added here.
     */
    private String verificarConexion(String tlfDoctor, String tlfPaciente, String resultado) {
        List<NameValuePair> campos = campos("verificarconexion", tlfPaciente);
        campos.add(new BasicNameValuePair("message", resultado));
        campos.add(new BasicNameValuePair("tlf", tlfDoctor));
        return POST(campos);
    }

    /**
     * Takes the patient first and the doctor second; the request goes to the doctor with the
     * patient's phone under name, as in conectarConDoctor.
     */
    public String eliminarPeticionConexion(String tlfPaciente, String tlfDoctor) {
        List<NameValuePair> campos = campos("bajaConexion", tlfDoctor);
        campos.add(new BasicNameValuePair("name", tlfPaciente));
        return POST(campos);
    }

    public String enviarMedicion(String tlfDoctor, String tlfPaciente, String nivelGlucosa, String ultimaComida,
                                 String horaUltimaComida, String medicamento, String sintomas, long fecha) {
        List<NameValuePair> campos = campos("sendMedicion", tlfDoctor);
        campos.add(new BasicNameValuePair("name", tlfPaciente));
        campos.add(new BasicNameValuePair("nivelGlucosa", nivelGlucosa));
        campos.add(new BasicNameValuePair("ultimaComida", ultimaComida));
        campos.add(new BasicNameValuePair("horaUltimaComida", horaUltimaComida));
        campos.add(new BasicNameValuePair("medicamento", medicamento));
        // The symptom text is posted under the singular key "sintoma", and the timestamp below
        // travels as its decimal text.
        campos.add(new BasicNameValuePair("sintoma", sintomas));
        campos.add(new BasicNameValuePair("fecha", String.valueOf(fecha)));
        return POST(campos);
    }

    public String enviarMensaje(Mensaje mensaje, String rol) {
        // El mensaje va al otro lado de la conversación
        String destino = rol.equals(Config.ROLPACIENTE) ? mensaje.getDoctor() : mensaje.getPaciente();
        List<NameValuePair> campos = campos("sendMessage", destino);
        campos.add(new BasicNameValuePair("doctor", mensaje.getDoctor()));
        campos.add(new BasicNameValuePair("paciente", mensaje.getPaciente()));
        campos.add(new BasicNameValuePair("fecha", mensaje.getFecha()));
        campos.add(new BasicNameValuePair("message", mensaje.getMensaje()));
        return POST(campos);
    }

    /**
     * Numeric fields go as decimal text through String.valueOf.
     */
    public String enviarPaciente(String tlfDestino, ObjetoPaciente paciente) {
        List<NameValuePair> campos = campos("sendPaciente", tlfDestino);
        campos.add(new BasicNameValuePair("nombre", paciente.getNombre()));
        campos.add(new BasicNameValuePair("nivelazucar", String.valueOf(paciente.getNivelAzucar())));
        campos.add(new BasicNameValuePair("nivelrecomendado", String.valueOf(paciente.getNivelRecomendado())));
        campos.add(new BasicNameValuePair("enfermedades", paciente.getEnfermedades()));
        campos.add(new BasicNameValuePair("observaciones", paciente.getObservaciones()));
        campos.add(new BasicNameValuePair("peso", String.valueOf(paciente.getPeso())));
        campos.add(new BasicNameValuePair("altura", String.valueOf(paciente.getAltura())));
        // The key says edad, but the value is the raw stored birth text (epoch milliseconds or
        // "??"), not the years from getEdadToString.
        campos.add(new BasicNameValuePair("edad", paciente.getFechaNacimiento()));
        campos.add(new BasicNameValuePair("telefono", paciente.getTelefono()));
        campos.add(new BasicNameValuePair("email", paciente.getEmail()));
        campos.add(new BasicNameValuePair("direccion", paciente.getDireccion()));
        campos.add(new BasicNameValuePair("poblacion", paciente.getPoblacion()));
        campos.add(new BasicNameValuePair("pais", paciente.getPais()));
        return POST(campos);
    }

    public String enviarFotoPaciente(String tlfDoctor, String tlfPaciente, Bitmap imagen) {
        // La imagen viaja como PNG en Base64, que el servicio decodifica
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect; the whole compressed image
        // is held in memory before encoding.
        imagen.compress(Bitmap.CompressFormat.PNG, 100, bos);
        List<NameValuePair> campos = campos("image", tlfDoctor);
        campos.add(new BasicNameValuePair("fromTlf", tlfPaciente));
        // Base64.DEFAULT inserts line breaks into the output; the form encoding carries them as
        // escaped characters inside the value.
        campos.add(new BasicNameValuePair("image", Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)));
        return POST(campos);
    }

    /**
     * Shared first step of every request: action is always the first pair, and telefonoDestino is
     * added only when non-null, so a null destination just leaves the field out.
     */
    private List<NameValuePair> campos(String action, String telefonoDestino) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("action", action));
        if (telefonoDestino != null)
            nameValuePairs.add(new BasicNameValuePair("telefonoDestino", telefonoDestino));
        return nameValuePairs;
    }

    private String POST(List<NameValuePair> nameValuePairs) {
        /*
            Funcion para realizar envio de datos a traves de POST al servidor
         */
        String result = "";
        try {

            // A new DefaultHttpClient is made on each call, and nothing from it is kept between
            // requests.
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(Config.APP_SERVER_URL);

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");

            HttpResponse httpResponse = httpclient.execute(httpPost);
            Log.d("Glucometer", "StatusCode " + String.valueOf(httpResponse.getStatusLine().getStatusCode()));
            // Only a 200 response fills result; any other status returns the initial empty string.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
            }

        } catch (Exception e) {
            // Failures in encoding, connecting or reading the body all end here before result is
            // assigned, so the method returns the empty string.
            Log.d("Glucometer", "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            // readLine strips line terminators and the pieces are joined with nothing between
            // them, so a body "ok\nyes" comes back as "okyes".
            while ((line = bufferedReader.readLine()) != null)
                result += line;
        } finally {
            // Closing in finally releases the response stream even when reading fails; the
            // IOException still reaches POST's catch.
            inputStream.close();
        }
        return result;
    }
}
