/*
 * Tests of the Medicion form, where a patient records a glucose reading. Date and time dialogs
 * reject moments after now. The yes buttons open dialogs for meal, symptoms and medicines, and
 * medicines typed before are suggested from the last word. Saving stores the reading and updates
 * the running average in preferences; save-and-send also pushes the reading to the linked doctor.
 * The helpers work on the latest AlertDialog: a click opens it, they fill it, then press the
 * positive button and idle the main looper so posted work runs before the next check.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

public class MedicionTest extends PruebaBase {

    /**
     * Returns the most recently shown dialog, so each helper must act right after the click that
     * opened it.
     */
    private static AlertDialog dialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void aceptar() {
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs callbacks posted by the button before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fecha(Medicion medicion, Calendar dia) {
        // Opens the date dialog; DatePicker takes zero-based months like Calendar.MONTH, so values
        // pass straight through.
        medicion.findViewById(R.id.edt_fechamedicion).performClick();
        ((DatePicker) dialogo().findViewById(R.id.datePicker)).updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        aceptar();
    }

    private static void hora(Medicion medicion, int hora, int minuto) {
        medicion.findViewById(R.id.edt_horamedicion).performClick();
        // setHour takes the 24-hour value.
        TimePicker picker = dialogo().findViewById(R.id.timePicker);
        picker.setHour(hora);
        picker.setMinute(minuto);
        aceptar();
    }

    private static void texto(int id, String texto) {
        ((EditText) dialogo().findViewById(id)).setText(texto);
    }

    @Test
    public void elFormularioYGuardarDejanUnaMedicionYLaMedia() {
        String telefono = telefonoNuevo();
        registrar("Ana", "ana" + telefono + "@ejemplo.es", "clave", telefono, "paciente");
        ActivityController<Medicion> control = Robolectric.buildActivity(Medicion.class).setup();
        Medicion medicion = control.get();
        // For a patient with no doctor link the save-and-send button is hidden; the last test,
        // with a linked patient, clicks it.
        assertEquals(View.INVISIBLE, medicion.findViewById(R.id.btn_guardarenviar).getVisibility());
        ((EditText) medicion.findViewById(R.id.edt_nivel)).setText("110");

        // Un momento posterior a ahora se rechaza
        Calendar ahora = Calendar.getInstance();
        hora(medicion, 23, 59);
        // 23:59 is after now except during the last minute of the day, when no warning is due, so
        // the check is skipped then.
        if (ahora.get(Calendar.HOUR_OF_DAY) * 60 + ahora.get(Calendar.MINUTE) < 23 * 60 + 59)
            assertEquals(context.getString(R.string.WarningDialogoHora), ShadowToast.getTextOfLatestToast());
        Calendar mañana = Calendar.getInstance();
        mañana.add(Calendar.DAY_OF_MONTH, 1);
        fecha(medicion, mañana);
        // Tomorrow is refused with the date warning.
        assertEquals(context.getString(R.string.WarningFechaMedicion), ShadowToast.getTextOfLatestToast());
        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DAY_OF_MONTH, -1);
        fecha(medicion, ayer);
        // A valid past date followed by a valid time gives the moment the saved reading must have.
        hora(medicion, 10, 30);
        String[] meses = context.getResources().getStringArray(R.array.meses_array);
        // The date field reads "<day> de <month name> de <year>", with the month name taken from
        // meses_array.
        assertEquals(ayer.get(Calendar.DAY_OF_MONTH) + " de " + meses[ayer.get(Calendar.MONTH)] + " de " + ayer.get(Calendar.YEAR),
                ((EditText) medicion.findViewById(R.id.edt_fechamedicion)).getText().toString());

        medicion.findViewById(R.id.comidasi).performClick();
        texto(R.id.edt_comidaDialog, "Tostada");
        aceptar();
        // Once a meal is entered, its details row replaces the yes/no row.
        assertEquals(View.VISIBLE, medicion.findViewById(R.id.lineacomidarellenar).getVisibility());
        assertEquals(View.GONE, medicion.findViewById(R.id.lineacomidasino).getVisibility());
        // La hora de la comida se ve igual al volver a la pantalla
        String horaComida = ((EditText) medicion.findViewById(R.id.edt_hora)).getText().toString();
        // Pausing and resuming the activity must not change the meal time text.
        control.pause().resume();
        assertEquals(horaComida, ((EditText) medicion.findViewById(R.id.edt_hora)).getText().toString());
        medicion.findViewById(R.id.sintomassi).performClick();
        texto(R.id.edt_sintomasDialog, "Mareo");
        aceptar();

        // Los medicamentos nuevos se guardan y luego se sugieren por la última palabra escrita
        medicion.findViewById(R.id.medicinassi).performClick();
        // Accepting saves both words as known medicines.
        texto(R.id.edt_medicamentoDialog, "insulina metformina");
        aceptar();
        medicion.findViewById(R.id.edt_medicamentos).performClick();
        texto(R.id.edt_medicamentoDialog, "insulina aspirina met");
        ListView sugerencias = dialogo().findViewById(R.id.list);
        // Only the last word, "met", is matched. Of the saved names only "metformina" starts with
        // it; "aspirina" was never accepted and is not a candidate.
        assertEquals(1, sugerencias.getAdapter().getCount());
        assertEquals("metformina", sugerencias.getAdapter().getItem(0));
        // La sugerencia elegida sustituye a la palabra buscada y conserva lo escrito antes
        sugerencias.performItemClick(null, 0, 0);
        assertEquals("insulina aspirina metformina", ((EditText) dialogo().findViewById(R.id.edt_medicamentoDialog)).getText().toString());
        aceptar();

        // Saving shows the saved toast and closes the activity.
        medicion.findViewById(R.id.btn_guardar).performClick();
        assertEquals(context.getString(R.string.MedidaGuardada), ShadowToast.getTextOfLatestToast());
        assertTrue(medicion.isFinishing());
        ArrayList<ObjetoMedicion> mediciones = ControladorPersistencia.getInstance(context).getListaMediciones(telefono);
        assertEquals(1, mediciones.size());
        ObjetoMedicion guardada = mediciones.get(0);
        assertEquals("110", guardada.getNivelGlucosa());
        assertEquals("Tostada", guardada.getUltimaComida());
        assertEquals("Mareo", guardada.getSintomas());
        assertEquals("insulina aspirina metformina", guardada.getMedicamento());
        Calendar momento = Calendar.getInstance();
        momento.setTimeInMillis(Long.parseLong(guardada.getFecha()));
        // The stored time must be yesterday at 10:30.
        assertEquals(ayer.get(Calendar.DAY_OF_YEAR), momento.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, momento.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, momento.get(Calendar.MINUTE));
        // One reading of 110 gives an average of 110 over a count of 1.
        assertEquals(110, prefs().getInt("media", 0));
        assertEquals(1, prefs().getInt("nmediciones", 0));

        // La media sale de la suma de los niveles: 110, 111 y 112 dan 111
        for (String nivel : new String[]{"111", "112"}) {
            // Each new activity must continue the running average from preferences: (110 + 111 +
            // 112) / 3 = 111.
            Medicion otra = Robolectric.buildActivity(Medicion.class).setup().get();
            ((EditText) otra.findViewById(R.id.edt_nivel)).setText(nivel);
            otra.findViewById(R.id.btn_guardar).performClick();
        }
        assertEquals(111, prefs().getInt("media", 0));
        assertEquals(3, prefs().getInt("nmediciones", 0));
    }

    @Test
    public void sinNivelONivelCeroAvisaYNoGuarda() {
        String telefono = telefonoNuevo();
        registrar("Ana", "ana" + telefono + "@ejemplo.es", "clave", telefono, "paciente");
        Medicion medicion = Robolectric.buildActivity(Medicion.class).setup().get();
        String aviso = context.getString(R.string.WarningNoGlucosaEnMedicion);

        medicion.findViewById(R.id.btn_guardar).performClick();
        assertEquals(aviso, ShadowToast.getTextOfLatestToast());
        ((EditText) medicion.findViewById(R.id.edt_nivel)).setText("0");
        ShadowToast.reset();
        medicion.findViewById(R.id.btn_guardar).performClick();
        assertEquals(aviso, ShadowToast.getTextOfLatestToast());
        // Un nivel escrito y luego borrado tampoco se guarda
        ((EditText) medicion.findViewById(R.id.edt_nivel)).setText("110");
        ((EditText) medicion.findViewById(R.id.edt_nivel)).setText("");
        ShadowToast.reset();
        medicion.findViewById(R.id.btn_guardar).performClick();
        assertEquals(aviso, ShadowToast.getTextOfLatestToast());

        // After every refusal the activity stays open and nothing is stored.
        assertFalse(medicion.isFinishing());
        assertTrue(ControladorPersistencia.getInstance(context).getListaMediciones(telefono).isEmpty());
    }

    @Test
    public void guardarYEnviarMandaLaMedicionAlDoctor() throws Exception {
        String telefono = telefonoNuevo();
        String doctor = pacienteConectado(telefono);
        // A preset average of 100 over one reading plus 140 gives (100 + 140) / 2 = 120.
        prefs().edit().putInt("media", 100).putInt("nmediciones", 1).commit();
        Medicion medicion = Robolectric.buildActivity(Medicion.class).setup().get();
        ((EditText) medicion.findViewById(R.id.edt_nivel)).setText("140");
        // Una comida con hora y luego "No he comido" no envía la hora
        medicion.findViewById(R.id.comidasi).performClick();
        texto(R.id.edt_comidaDialog, "Tostada");
        aceptar();
        // Reopening the meal choice and pressing negative clears the entered meal, so the push
        // reports "No consta" for both the meal and its time.
        medicion.findViewById(R.id.comidasi).performClick();
        dialogo().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        medicion.findViewById(R.id.btn_guardarenviar).performClick();
        esperarToast(context.getString(R.string.medicionEnviada));

        assertEquals(1, ControladorPersistencia.getInstance(context).getListaMediciones(telefono).size());
        assertEquals(120, prefs().getInt("media", 0));
        // The expected text ends at a comma, so only the leading fields of the push are checked.
        String push = "Push a " + doctor + " (regId regid-" + doctor + "): {action=sendMedicion, name=" + telefono + ", nivelGlucosa=140, ultimaComida=No consta, horaUltimaComida=No consta,";
        assertTrue(registroServidor().contains(push));
    }
}
