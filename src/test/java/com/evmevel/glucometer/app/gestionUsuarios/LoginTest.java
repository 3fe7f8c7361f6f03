/*
 * Tests the Login screen end to end against the server the base class talks to. They cover the
 * launcher entry with a remembered email, automatic login from stored credentials with a wrong and
 * then a right password, login on a device with no local registration, and the forgotten-password
 * link. Because server replies arrive asynchronously, each outcome is awaited with esperar or
 * esperarToast instead of being asserted right after the action.
 */
package com.evmevel.glucometer.app.gestionUsuarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends PruebaBase {

    @Test
    public void elLanzadorMuestraElLoginConElEmailGuardado() throws Exception {
        // The email is saved before the activity starts, so Login can only show it by reading the
        // preferences.
        prefs().edit().putString(Config.EMAIL, "ana@ejemplo.es").apply();
        // Takes the launcher activity from the package manifest rather than naming Login, so the
        // test also proves Login is the entry point.
        Intent lanzador = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolves the class named by the launcher intent so Robolectric can build it; asSubclass
        // fails at once if it is not an Activity.
        Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);

        // Passing the launcher intent starts the activity the way the home screen would.
        Activity login = Robolectric.buildActivity(clase, lanzador).setup().get();

        assertEquals(Login.class, login.getClass());
        assertEquals("ana@ejemplo.es", ((EditText) login.findViewById(R.id.edt_login)).getText().toString());
        assertTrue(login.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
    }

    @Test
    public void unaClaveMalaAvisaYLaBuenaAbreHomeConLosDatosDelServidor() {
        String telefono = telefonoNuevo();
        String email = "doc" + telefono + "@ejemplo.es";
        registrar("Dra. Ruiz", email, "clave", telefono, "doctor");
        // clear() removes what registrar saved, leaving only an email and a wrong password, so
        // Login tries those stored credentials on its own.
        prefs().edit().clear().putString(Config.EMAIL, email).putString(Config.PWD, "mala").commit();

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        View aviso = login.findViewById(R.id.feedbackPwd);
        // No click has happened, so the warning can only come from the automatic attempt with the
        // stored password.
        esperar(() -> aviso.getVisibility() == View.VISIBLE);
        // A rejected password must not open any screen.
        assertNull(abierta(login));

        ((EditText) login.findViewById(R.id.edt_password)).setText("clave");
        login.findViewById(R.id.btn_login).performClick();
        // Home opens only once the server accepts the login, so the test polls for it.
        esperar(() -> Home.class.getName().equals(abierta(login)));
        assertEquals("doctor", prefs().getString(Config.ROL, null));
        // The name is awaited separately because it may be saved after Home is already open.
        esperar(() -> "Dra. Ruiz".equals(prefs().getString(Config.NOMBRE, null)));
        assertEquals(telefono, prefs().getString(Config.TELEFONO, null));
    }

    @Test
    public void enUnTelefonoSinRegistroElLoginAbreHome() {
        // The account exists only on the server; nothing is registered on this device before Login
        // starts.
        String telefono = cuentaEnServidor("Dr. Gil", "doctor");
        // The email is built from the phone number returned above.
        prefs().edit().putString(Config.EMAIL, telefono + "@ejemplo.es").putString(Config.PWD, "clave").commit();

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        esperar(() -> Home.class.getName().equals(abierta(login)));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // A doctor with no locally stored patients sees the empty-patients label.
        assertEquals(context.getString(R.string.HomeNoPacientes), ((Button) home.findViewById(R.id.btn_mediciones)).getText().toString());
    }

    @Test
    public void elTextoDeContraseñaOlvidadaEnviaElEmailEscrito() {
        String telefono = cuentaEnServidor("Ana", "paciente");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_login)).setText(telefono + "@ejemplo.es");
        // textView3 is the forgotten-password text that sends the typed email to the server.
        login.findViewById(R.id.textView3).performClick();
        esperarToast(context.getString(R.string.EnvioPass));
        // The server's reply is checked in the log under the "Glucometer" tag, since the toast
        // alone does not show that the email was recognised.
        assertTrue(ShadowLog.getLogsForTag("Glucometer").stream()
                .anyMatch(log -> log.msg.equals("Respuesta recuperaPass: Email conocido")));
    }
}
