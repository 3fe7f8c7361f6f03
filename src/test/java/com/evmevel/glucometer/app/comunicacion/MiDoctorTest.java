/*
 * Robolectric tests of the MiDoctor screen, where a patient invites a doctor, withdraws a pending
 * invitation, or drops an accepted link. Each test sets up accounts through PruebaBase helpers,
 * builds the activity and clicks its buttons. It then waits for the expected toast before checking
 * shared preferences, the server log text and the activity started next. The "estadoconexion"
 * preference moves among "pendiente", "conectado" and "desconectado", and the layout shown depends
 * on it. After each change a fresh activity is built to check the screen that state produces.
 */
package com.evmevel.glucometer.app.comunicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MiDoctorTest extends PruebaBase {

    /**
     * Builds the log line expected when the patient drops the link: the push goes to the doctor,
     * whose registration id the log shows as "regid-" plus the phone, and names the patient's
     * phone. For example, baja("34600", "34911") gives "Push a 34911 (regId regid-34911):
     * {action=bajaConexion, name=34600}".
     */
    private String baja(String paciente, String doctor) {
        return "Push a " + doctor + " (regId regid-" + doctor + "): {action=bajaConexion, name=" + paciente + "}";
    }

    @Test
    public void laInvitacionGuardaAlDoctorYSeLaEnvia() throws Exception {
        String telefono = telefonoNuevo();
        registrar("Ana", "ana" + telefono + "@ejemplo.es", "clave", telefono, "paciente");
        String doctor = cuentaEnServidor("Dr. Gil", "doctor");

        MiDoctor miDoctor = Robolectric.buildActivity(MiDoctor.class).setup().get();
        ((EditText) miDoctor.findViewById(R.id.edt_nombredoc)).setText("Pedro");
        ((EditText) miDoctor.findViewById(R.id.edt_apellidosdoc)).setText("Gil");
        ((EditText) miDoctor.findViewById(R.id.edt_phone)).setText(doctor.substring(2));
        ((EditText) miDoctor.findViewById(R.id.edt_email)).setText("gil@ejemplo.es");
        // The phone field got the doctor number without its first two characters, yet the
        // "doctortelefono" check below expects the full number, so the screen must prefix them
        // back before saving.
        miDoctor.findViewById(R.id.btn_conectar).performClick();
        // The success toast is what the test waits on before checking, so every assertion below
        // sees the finished send.
        esperarToast(context.getString(R.string.envioExitoso));

        assertEquals("Pedro", prefs().getString("doctornombre", null));
        assertEquals("Gil", prefs().getString("doctorapellidos", null));
        assertEquals(doctor, prefs().getString("doctortelefono", null));
        assertEquals("gil@ejemplo.es", prefs().getString("doctoremail", null));
        assertEquals("pendiente", prefs().getString("estadoconexion", null));
        // In the invitation push, "name" carries the patient's phone and "message" the patient's
        // name.
        assertTrue(registroServidor().contains("Push a " + doctor + " (regId regid-" + doctor
                + "): {action=procesar_invitacion, name=" + telefono + ", message=Ana}"));
        // After a successful send the screen starts MiDoctor again, so the pending layout replaces
        // the form.
        assertEquals(MiDoctor.class.getName(), abierta(miDoctor));
        // A new instance reads the "pendiente" state and shows the thank-you text with the
        // doctor's first name from preferences.
        MiDoctor pendiente = Robolectric.buildActivity(MiDoctor.class).setup().get();
        assertTrue(((TextView) pendiente.findViewById(R.id.txt_graciasporinvitar)).getText().toString().contains("Pedro"));
    }

    @Test
    public void borrarLaInvitacionPendienteVuelveAlFormulario() throws Exception {
        String telefono = telefonoNuevo();
        String doctor = pacienteConectado(telefono);
        // Overwrites the state left by pacienteConectado so the screen opens in its pending
        // layout, which has the delete-invitation button.
        prefs().edit().putString("estadoconexion", "pendiente").commit();

        MiDoctor miDoctor = Robolectric.buildActivity(MiDoctor.class).setup().get();
        miDoctor.findViewById(R.id.btn_borrarinvitacion).performClick();
        esperarToast(context.getString(R.string.peticionEliminada));

        // Fails if either the doctor phone or the doctor name is still stored.
        assertFalse(prefs().contains("doctortelefono") || prefs().contains("doctornombre"));
        assertEquals("desconectado", prefs().getString("estadoconexion", null));
        assertTrue(registroServidor().contains(baja(telefono, doctor)));
        assertEquals(MiDoctor.class.getName(), abierta(miDoctor));
        // Back in "desconectado", a new instance shows the form again, so the connect button
        // exists.
        assertNotNull(Robolectric.buildActivity(MiDoctor.class).setup().get().findViewById(R.id.btn_conectar));
    }

    @Test
    public void darseDeBajaPideConfirmacion() throws Exception {
        String telefono = telefonoNuevo();
        String doctor = pacienteConectado(telefono);
        MiDoctor miDoctor = Robolectric.buildActivity(MiDoctor.class).setup().get();
        // In the connected layout the accepted-request text must name the doctor; the test expects
        // "Dr. Gil" there.
        assertTrue(((TextView) miDoctor.findViewById(R.id.txt_solicitudaceptada)).getText().toString().contains("Dr. Gil"));

        // This click opens a confirmation dialog; its negative button is pressed first, which must
        // leave the link untouched.
        miDoctor.findViewById(R.id.btn_dardebaja).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs anything the dialog posted, so the unchanged state is
        // checked after all of it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("conectado", prefs().getString("estadoconexion", null));

        // Confirming with the positive button must produce the same toast, state and disconnect
        // push as withdrawing a pending invitation.
        miDoctor.findViewById(R.id.btn_dardebaja).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperarToast(context.getString(R.string.peticionEliminada));
        assertEquals("desconectado", prefs().getString("estadoconexion", null));
        assertTrue(registroServidor().contains(baja(telefono, doctor)));
    }
}
