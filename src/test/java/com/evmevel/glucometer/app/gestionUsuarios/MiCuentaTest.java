/*
 * Checks that the MiCuenta screen shows the registered account and that saving edits updates both
 * the local preferences and the server account. The final login with the stored new password
 * proves the server accepted the change.
 */
package com.evmevel.glucometer.app.gestionUsuarios;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MiCuentaTest extends PruebaBase {

    @Test
    public void muestraLosDatosYGuardarLosCambiaAquiYEnElServidor() {
        String telefono = telefonoNuevo();
        String email = "ana" + telefono + "@ejemplo.es";
        // Registering fills the preferences that MiCuenta reads on creation.
        registrar("Ana", email, "clave", telefono, "paciente");

        MiCuenta cuenta = Robolectric.buildActivity(MiCuenta.class).setup().get();
        EditText nombre = cuenta.findViewById(R.id.edt_nombre);
        assertEquals("Ana", nombre.getText().toString());
        assertEquals(email, ((EditText) cuenta.findViewById(R.id.edt_email)).getText().toString());
        assertEquals(telefono, ((EditText) cuenta.findViewById(R.id.edt_phone)).getText().toString());

        nombre.setText("Ana María");
        ((EditText) cuenta.findViewById(R.id.edt_password)).setText("nueva");
        ((EditText) cuenta.findViewById(R.id.edt_poblacion)).setText("Sevilla");
        // A second fresh number so the changed phone cannot clash with another account.
        String telefonoNuevo = telefonoNuevo();
        ((EditText) cuenta.findViewById(R.id.edt_phone)).setText(telefonoNuevo);
        cuenta.findViewById(R.id.btn_guardar).performClick();
        // The save is awaited through its toast, since the checks below would run too early
        // otherwise.
        esperarToast(context.getString(R.string.datosGuardados));
        assertEquals("nueva", prefs().getString(Config.PWD, null));
        assertEquals("Sevilla", prefs().getString(Config.POBLACION, null));
        // A new MiCuenta proves the changed phone was stored, not just left in the old view.
        cuenta = Robolectric.buildActivity(MiCuenta.class).setup().get();
        assertEquals(telefonoNuevo, ((EditText) cuenta.findViewById(R.id.edt_phone)).getText().toString());

        // Con la clave nueva el servidor deja entrar y da el nombre nuevo
        prefs().edit().remove(Config.NOMBRE).commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        esperar(() -> Home.class.getName().equals(abierta(login)));
        esperar(() -> "Ana María".equals(prefs().getString(Config.NOMBRE, null)));
    }
}
