/*
 * Exercises the Registro form: a complete form saves the account in the preferences, creates the
 * local tables, registers the account on the server and closes the screen. A form with a missing
 * name or a malformed email shows a toast and stores nothing.
 */
package com.evmevel.glucometer.app.gestionUsuarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegistroTest extends PruebaBase {

    @Test
    public void unFormularioCompletoGuardaRegistraYCierra() throws Exception {
        String telefono = telefonoNuevo();
        // The phone is passed with a leading "+", so "+34…" typed in the form is expected to be
        // stored as "34…".
        Registro registro = registrar("Ana", "ana" + telefono + "@ejemplo.es", "clave", "+" + telefono, "paciente");

        // A successful registration finishes the activity.
        assertTrue(registro.isFinishing());
        // The keys are written as literals here, so these checks also pin the stored key names.
        assertEquals("Ana", prefs().getString("nombre", null));
        assertEquals("clave", prefs().getString("pwd", null));
        assertEquals(telefono, prefs().getString("telefono", null));
        assertEquals("paciente", prefs().getString("rol", null));
        // Las tablas existen: las consultas no fallan
        assertTrue(ControladorPersistencia.getInstance(context).getListaPacientes().isEmpty());
        // El servidor conoce la cuenta: el login con ella abre Home
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        esperar(() -> Home.class.getName().equals(abierta(login)));
    }

    @Test
    public void unErrorAvisaYNoGuardaNada() {
        // The form is filled without a name so that validation stops there.
        Registro registro = Robolectric.buildActivity(Registro.class).setup().get();
        ((EditText) registro.findViewById(R.id.edt_password)).setText("clave");
        ((EditText) registro.findViewById(R.id.edt_email)).setText("ana@ejemplo.es");
        ((EditText) registro.findViewById(R.id.edt_phone)).setText("600111222");
        ((RadioButton) registro.findViewById(R.id.rb_paciente)).setChecked(true);
        // Validation is synchronous: the toast is read right after the click.
        registro.findViewById(R.id.btn_registrar).performClick();
        // The name is checked before the malformed email typed below is reached.
        assertEquals(context.getString(R.string.nombreValido), ShadowToast.getTextOfLatestToast());

        ((EditText) registro.findViewById(R.id.edt_nombre)).setText("Ana");
        ((EditText) registro.findViewById(R.id.edt_email)).setText("ana.ejemplo.es");
        registro.findViewById(R.id.btn_registrar).performClick();
        assertEquals(context.getString(R.string.avisoEmailValido), ShadowToast.getTextOfLatestToast());

        // Neither failed attempt may close the screen.
        assertFalse(registro.isFinishing());
        // This relies on each test starting with empty preferences.
        assertTrue(prefs().getAll().isEmpty());
    }
}
