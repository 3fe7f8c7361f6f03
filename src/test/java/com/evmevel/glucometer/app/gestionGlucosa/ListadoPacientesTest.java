/*
 * Tests of the doctor's patient list. Each row shows a stored patient's name, level, age and
 * photo. Clicking the row, its SMS button or its photo opens the history, the chat or the record,
 * each with the patient phone as the "telefono" extra. Luis's row is then recycled to render
 * Eva's, which checks that the adapter resets age and photo on every bind.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.comunicacion.MensajesEnviarRecibir;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

public class ListadoPacientesTest extends PruebaBase {

    /**
     * Pops the next started intent, checks its "telefono" extra and returns its target class name.
     * Each call consumes one intent, so it must follow its click in order.
     */
    private static String abiertaCon(ListadoPacientes listado, String telefono) {
        Intent intent = shadowOf(listado).getNextStartedActivity();
        assertEquals(telefono, intent.getStringExtra("telefono"));
        return intent.getComponent().getClassName();
    }

    @Test
    public void muestraCadaPacienteYAbreSuHistorialChatYFicha() {
        String telefono = telefonoNuevo();
        registrar("Dra. Ruiz", "doc" + telefono + "@ejemplo.es", "clave", telefono, "doctor");
        Calendar nacimiento = Calendar.getInstance();
        nacimiento.add(Calendar.YEAR, -40);
        ControladorPersistencia persistencia = ControladorPersistencia.getInstance(context);
        // The second constructor argument, 135, is what the row shows as the level.
        persistencia.putPaciente(new ObjetoPaciente("Luis", 135, 0, "", "", 0, 0,
                String.valueOf(nacimiento.getTimeInMillis()), "34600", "", "", "", ""));
        // Only Luis gets a photo, so the recycled row for Eva must clear it.
        persistencia.setImagenPaciente("34600", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Calendar mañana = Calendar.getInstance();
        mañana.add(Calendar.DAY_OF_MONTH, 1);
        mañana.add(Calendar.YEAR, -40);
        // Eva was born 40 years ago tomorrow, so her birthday has not come yet.
        persistencia.putPaciente(new ObjetoPaciente("Eva", 120, 0, "", "", 0, 0,
                String.valueOf(mañana.getTimeInMillis()), "34601", "", "", "", ""));

        ListadoPacientes listado = Robolectric.buildActivity(ListadoPacientes.class).setup().visible().get();
        ListView lista = listado.getListView();
        // The test expects Luis, stored first, at position 0.
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Luis", ((TextView) fila.findViewById(R.id.txt_nombrecontacto)).getText().toString());
        assertEquals("135", ((TextView) fila.findViewById(R.id.txt_nivel)).getText().toString());
        // A birth date exactly 40 years ago today counts as 40.
        assertEquals("40", ((TextView) fila.findViewById(R.id.txt_edad)).getText().toString());
        assertTrue(((ImageView) fila.findViewById(R.id.imgcontacto)).getDrawable() instanceof BitmapDrawable);

        shadowOf(lista).performItemClick(0);
        assertEquals(Historial.class.getName(), abiertaCon(listado, "34600"));
        fila.findViewById(R.id.btn_enviarsms).performClick();
        assertEquals(MensajesEnviarRecibir.class.getName(), abiertaCon(listado, "34600"));
        fila.findViewById(R.id.imgcontacto).performClick();
        assertEquals(PacienteParticular.class.getName(), abiertaCon(listado, "34600"));

        // La fila reciclada para Eva, que cumple 40 mañana y no tiene foto
        lista.getAdapter().getView(1, fila, lista);
        assertEquals("39", ((TextView) fila.findViewById(R.id.txt_edad)).getText().toString());
        // Eva has no photo, so the recycled row must end with no drawable rather than Luis's
        // image.
        assertNull(((ImageView) fila.findViewById(R.id.imgcontacto)).getDrawable());
    }
}
