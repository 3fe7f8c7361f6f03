/*
 * Sends account data to the server as URL-encoded HTTP POST forms and applies the replies on the
 * UI thread. Each public method builds an endpoint URL from URL_SERVER and starts an AsyncTask
 * whose doInBackground calls one of the two POST overloads. The reply string is then handled in
 * onPostExecute. The two fetch methods parse the reply as JSON and store its "nombre" and
 * "telefono" in the SharedPreferences file named after Home's simple name. The two put methods
 * only check whether any reply came back. Both POST overloads return an empty string for a non-200
 * status or an exception, and each caller shows the errorConexionServidor toast in that case.
 */
package com.evmevel.glucometer.app.servidor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.gestionUsuarios.Home;

import java.io.BufferedReader;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Conexion {
    /**
     * Base address that each endpoint name is appended to, e.g. URL_SERVER +
     * "putMiCuentaDoctor.php"; being static, it is shared by every instance.
     */
    private static String URL_SERVER = "https://www.servidor-api.example/GlucometerAPI/";

    /**
     * Holds no per-instance state; each method relies only on its arguments and the static base
     * URL.
     */
    public Conexion() {
    }

    /**
     * Starts the fetch and returns "" at once, before the server has answered. The patient's data
     * reaches SharedPreferences only later, in onPostExecute, so callers must read it from there
     * rather than from the return value.
     */
    public String obtenerDatosPaciente(String email, String pass, final Context context) {
        final String url = URL_SERVER + "obtenerDatosPaciente.php";
        final String emailFinal = email;
        final String passFinal = pass;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the UI thread because POST blocks on network I/O; the string it returns
                // is handed to onPostExecute, which runs on the UI thread.
                return POST(url, emailFinal, passFinal);
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    // An empty result from POST, from a non-200 status or an exception, is not
                    // valid JSON, so this constructor throws JSONException and control goes to the
                    // catch below.
                    JSONObject jsonObject = new JSONObject(s);

                    // Actualizar datos del paciente
                    SharedPreferences settings = context.getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // getString throws JSONException if the reply lacks "nombre" or "telefono";
                    // because the edits are only written at apply, a missing key leaves both
                    // stored values as they were.
                    editor.putString("nombre", jsonObject.getString("nombre"));
                    editor.putString("telefono", jsonObject.getString("telefono"));
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so readers of the same file see the new values immediately.
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sin respuesta válida los datos no se actualizan: avisamos al usuario
                    Toast.makeText(context, context.getString(R.string.errorConexionServidor), Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);


        return "";
    }

    /**
     * Same flow as obtenerDatosPaciente against the doctor endpoint. It writes the same "nombre"
     * and "telefono" keys into the same preferences file, so whichever fetch finishes last sets
     * those values.
     */
    public String obtenerDatosDoctor(String email, String pass, final Context applicationContext) {
        final String url = URL_SERVER + "obtenerDatosDoctor.php";
        final String emailFinal = email;
        final String passFinal = pass;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return POST(url, emailFinal, passFinal);
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // Actualizar datos de doctor
                    SharedPreferences settings = applicationContext.getSharedPreferences(Home.class.getSimpleName(),
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("nombre", jsonObject.getString("nombre"));
                    editor.putString("telefono", jsonObject.getString("telefono"));
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sin respuesta válida los datos no se actualizan: avisamos al usuario
                    Toast.makeText(applicationContext, applicationContext.getString(R.string.errorConexionServidor), Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);


        return "";
    }

    /**
     * Blocking helper for the two fetch methods: posts the form fields login and pass and returns
     * the body only when the status is 200. Any other status, or any exception during the request,
     * yields "". A 200 response whose entity has no content stream yields "Did not work!".
     */
    private String POST(String url, String emailUser,
                        String passUser) {
        /*
            Funcion para realizar envio de datos a traves de POST al servidor
         */
        String result = "";
        try {

            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("login", emailUser));
            // String.valueOf returns a String argument unchanged, except that null becomes the
            // four-letter text "null".
            nameValuePairs.add(new BasicNameValuePair("pass", String.valueOf(passUser)));

            // UrlEncodedFormEntity percent-encodes each value, so a password a+b is sent as
            // pass=a%2Bb.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");

            HttpResponse httpResponse = httpclient.execute(httpPost);
            Log.d("Glucometer", "StatusCode " + String.valueOf(httpResponse.getStatusLine().getStatusCode()));
            // Only a 200 response is read; for any other status, result keeps its initial "",
            // which every caller treats as a failure.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
            }

        } catch (Exception e) {
            // Encoding, protocol and I/O failures are all caught here alike; result stays "", so
            // the caller sees the same empty value as for a non-200 status.
            Log.d("AquaeQuiz", "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Concatenates all lines of the body with their line breaks dropped. For example, a reply sent
     * as {"nombre":"A", on one line and "telefono":"1"} on the next comes back as
     * {"nombre":"A","telefono":"1"}, which still parses as JSON.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while ((line = bufferedReader.readLine()) != null)
                result += line;
        } finally {
            // El flujo se cierra también si falla la lectura
            inputStream.close();
        }
        return result;

    }

    /**
     * Sends the edited patient account (name, password, email, phone) and returns without waiting;
     * the only feedback to the user is the toast shown when the reply is empty.
     */
    public void putMiCuentaPaciente(String nombre, String pwd, String email, String tlf, final Context context) {
        final String url = URL_SERVER + "putMiCuentaPaciente.php";
        final String emailFinal = email;
        final String passFinal = pwd;
        final String nombreFinal = nombre;
        final String tlfFinal = tlf;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // With five arguments this resolves to the second POST overload, which adds the
                // nombre and tlf fields.
                return POST(url, emailFinal, passFinal, nombreFinal, tlfFinal);
            }

            @Override
            protected void onPostExecute(String s) {
                Log.d("Glucometer", "Respuesta putMiCuentaPaciente: " + s);
                // Una respuesta vacía es una actualización que no ha llegado al servidor
                if (s.isEmpty())
                    Toast.makeText(context, context.getString(R.string.errorConexionServidor), Toast.LENGTH_LONG).show();
            }
        }.execute(null, null, null);
    }

    /**
     * Same request and result rules as the three-argument POST, but with four form fields sent in
     * this order: login, pass, nombre, tlf.
     */
    private String POST(String url, String emailFinal, String passFinal, String nombreFinal, String tlfFinal) {
        /*
            Funcion para realizar envio de datos a traves de POST al servidor
         */
        String result = "";
        try {

            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("login", emailFinal));
            nameValuePairs.add(new BasicNameValuePair("pass", String.valueOf(passFinal)));
            nameValuePairs.add(new BasicNameValuePair("nombre", nombreFinal));
            nameValuePairs.add(new BasicNameValuePair("tlf", tlfFinal));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");

            HttpResponse httpResponse = httpclient.execute(httpPost);
            Log.d("Glucometer", "StatusCode " + String.valueOf(httpResponse.getStatusLine().getStatusCode()));
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
            }

        } catch (Exception e) {
            Log.d("AquaeQuiz", "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Doctor counterpart of putMiCuentaPaciente; only the endpoint and the log label differ.
     */
    public void putMiCuentaDoctor(String nombre, String pwd, String email, String tlf, final Context context) {
        final String url = URL_SERVER + "putMiCuentaDoctor.php";
        final String emailFinal = email;
        final String passFinal = pwd;
        final String nombreFinal = nombre;
        final String tlfFinal = tlf;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return POST(url, emailFinal, passFinal, nombreFinal, tlfFinal);
            }

            @Override
            protected void onPostExecute(String s) {
                Log.d("Glucometer", "Respuesta putMiCuentaDoctor: " + s);
                // Una respuesta vacía es una actualización que no ha llegado al servidor
                if (s.isEmpty())
                    Toast.makeText(context, context.getString(R.string.errorConexionServidor), Toast.LENGTH_LONG).show();
            }
        }.execute(null, null, null);
    }
}
