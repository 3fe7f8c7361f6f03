/*
 * Tests of the Historial screen, which lists one patient's measurements for the month and year
 * chosen in two spinners and shows their average, plus age or patient data. Selecting a row opens
 * that measurement, and the SMS button opens a chat. guardarMediciones writes readings spread over
 * the current month, an earlier year and another month of this year. The first test opens the
 * screen as a registered patient with no extra. The second opens it as a doctor, with a "telefono"
 * extra pointing at a stored patient.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.comunicacion.MensajesEnviarRecibir;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

public class HistorialTest extends PruebaBase {

    /**
     * Month index of the 200 reading, set by each guardarMediciones call; read it only after that
     * call.
     */
    private int otroMes;

    /**
     * Una medición de este mes del año pasado (90), dos de este mes (100 y 121) y una de otro mes
     * del mismo año (200).
     */
    private long guardarMediciones(String telefono) {
        ControladorPersistencia persistencia = ControladorPersistencia.getInstance(context);
        Calendar dia = Calendar.getInstance();
        // Day 1 at 09:00 keeps the second reading, one hour later, on the same day and month.
        dia.set(Calendar.DAY_OF_MONTH, 1);
        dia.set(Calendar.HOUR_OF_DAY, 9);
        dia.add(Calendar.YEAR, -1);
        persistencia.guardarMedicion(dia.getTimeInMillis(), "90", "", "", "", "", telefono);
        dia.add(Calendar.YEAR, 1);
        persistencia.guardarMedicion(dia.getTimeInMillis(), "100", "", "", "", "", telefono);
        persistencia.guardarMedicion(dia.getTimeInMillis() + 3600000, "121", "", "", "", "", telefono);
        // Takes the previous month, except January (0), which takes February (1), so the month
        // always differs from the current one and stays in the same year. For example, March (2)
        // gives 1, and January gives 1.
        otroMes = dia.get(Calendar.MONTH) == 0 ? 1 : dia.get(Calendar.MONTH) - 1;
        // Every month has a day 1, so changing only the month here never rolls the date over.
        dia.set(Calendar.MONTH, otroMes);
        persistencia.guardarMedicion(dia.getTimeInMillis(), "200", "", "", "", "", telefono);
        // Returns the time of the 200 reading; the first test compares it with the only row left
        // after switching month.
        return dia.getTimeInMillis();
    }

    @Test
    public void elPacienteVeSusMedicionesDelMesConSuMediaYAbreUna() {
        String telefono = telefonoNuevo();
        registrar("Ana", "ana" + telefono + "@ejemplo.es", "clave", telefono, "paciente");
        long otra = guardarMediciones(telefono);
        // Cumple 40 años mañana
        Calendar nacimiento = Calendar.getInstance();
        nacimiento.add(Calendar.DAY_OF_MONTH, 1);
        nacimiento.add(Calendar.YEAR, -40);
        // Birth date is stored as epoch milliseconds in text form under the key the screen reads.
        prefs().edit().putString("nacimineto", String.valueOf(nacimiento.getTimeInMillis())).commit();

        Historial historial = Robolectric.buildActivity(Historial.class).setup().visible().get();
        // Idling runs the spinner selection callbacks that fill the list and the average.
        shadowOf(Looper.getMainLooper()).idle();
        int año = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(String.valueOf(año), ((Spinner) historial.findViewById(R.id.txt_anyo)).getSelectedItem());
        // The fortieth birthday is tomorrow, so it has not been reached and the age is 39.
        assertEquals("39 años", ((TextView) historial.findViewById(R.id.txt_edad)).getText().toString());
        // This month's readings, 100 and 121, average 110.5; the check only requires "110" in the
        // text.
        assertTrue(((TextView) historial.findViewById(R.id.txt_nivel)).getText().toString().contains("110"));
        ListView lista = historial.getListView();
        assertEquals(2, lista.getAdapter().getCount());
        // Position 1 holds the 100 reading and position 0 the later 121 one, so the list is newest
        // first.
        View fila = lista.getAdapter().getView(1, null, lista);
        Calendar dia = Calendar.getInstance();
        dia.setTimeInMillis(Long.parseLong(((ObjetoMedicion) lista.getAdapter().getItem(1)).getFecha()));
        // DAY_OF_WEEK is 1 for Sunday, so subtracting one indexes the day-name array from Sunday.
        String diaSemana = context.getResources().getStringArray(R.array.diasSemana_array)[dia.get(Calendar.DAY_OF_WEEK) - 1];
        assertTrue(((TextView) fila.findViewById(R.id.txt_dd)).getText().toString().endsWith(" " + diaSemana));
        assertEquals("100", ((TextView) fila.findViewById(R.id.textView2)).getText().toString());
        // The bar shows level * 100 / 220 in integer arithmetic: 100 gives 45.
        assertEquals(100 * 100 / 220, ((ProgressBar) fila.findViewById(R.id.medicion)).getProgress());
        // Sin nivel recomendado no hay marca; con él, la fila reciclada vuelve a mostrarla
        assertEquals(View.INVISIBLE, fila.findViewById(R.id.progressasignado).getVisibility());
        prefs().edit().putString("nivelrecomendado", "130").commit();
        // Passing the row back as convertView makes the adapter rebind the reused view with the
        // new recommended level.
        lista.getAdapter().getView(1, fila, lista);
        assertEquals(View.VISIBLE, fila.findViewById(R.id.progressasignado).getVisibility());

        // Clicking row 1 must pass the id of the 100 reading as "medicionId".
        shadowOf(lista).performItemClick(1);
        Intent abierta = shadowOf(historial).getNextStartedActivity();
        assertEquals(MedicionEspecifica.class.getName(), abierta.getComponent().getClassName());
        assertEquals("100", ControladorPersistencia.getInstance(context).getMedicionId(abierta.getStringExtra("medicionId")).getNivelGlucosa());

        ((Spinner) historial.findViewById(R.id.txt_mes)).setSelection(otroMes);
        // Selecting the other month and idling refilters the list to the single 200 reading, and
        // the average follows it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lista.getAdapter().getCount());
        assertTrue(((TextView) historial.findViewById(R.id.txt_nivel)).getText().toString().contains("200"));
        assertEquals(String.valueOf(otra), ((ObjetoMedicion) lista.getAdapter().getItem(0)).getFecha());
    }

    @Test
    public void elDoctorVeLasMedicionesDeUnPacienteYLeEscribe() {
        String telefono = telefonoNuevo();
        registrar("Dra. Ruiz", "doc" + telefono + "@ejemplo.es", "clave", telefono, "doctor");
        String paciente = telefonoNuevo();
        // The third constructor argument, 150, is what progressBar2 shows below: 150 * 100 / 220 =
        // 68.
        ControladorPersistencia.getInstance(context).putPaciente(
                new ObjetoPaciente("Luis", 0, 150, "", "", 0, 0, "??", paciente, "", "", "", ""));
        guardarMediciones(paciente);

        Intent intent = new Intent(context, Historial.class).putExtra("telefono", paciente);
        Historial historial = Robolectric.buildActivity(Historial.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // In the doctor's view the header shows the stored patient's name instead of the logged-in
        // user's.
        assertEquals("Luis", ((TextView) historial.findViewById(R.id.txt_nombrecontacto)).getText().toString());
        assertEquals(150 * 100 / 220, ((ProgressBar) historial.findViewById(R.id.progressBar2)).getProgress());
        assertEquals(2, historial.getListView().getAdapter().getCount());
        assertTrue(((TextView) historial.findViewById(R.id.txt_nivel)).getText().toString().contains("110"));

        // The SMS button opens the chat with the viewed patient's phone.
        historial.findViewById(R.id.btn_enviarsms).performClick();
        Intent chat = shadowOf(historial).getNextStartedActivity();
        assertEquals(MensajesEnviarRecibir.class.getName(), chat.getComponent().getClassName());
        assertEquals(paciente, chat.getStringExtra("telefono"));
    }
}
