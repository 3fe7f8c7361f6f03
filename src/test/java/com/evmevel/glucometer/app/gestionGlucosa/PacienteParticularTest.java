/*
 * Tests of the PacienteParticular record screen in two roles. A patient opens their own record
 * from preferences, picks a photo from the gallery, sets a birth date, edits fields and accepts.
 * That saves the data in preferences and pushes the record and image to the linked doctor. A
 * doctor opens a stored patient through the "telefono" extra, where the photo and weight are
 * disabled. The doctor's edits are saved to the database and pushed to that patient. Galeria is
 * registered under the MediaStore authority so the screen's lookup of the picked URI finds a file
 * written by the test.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class PacienteParticularTest extends PruebaBase {

    /** La galería del teléfono: da la ruta de la foto elegida. */
    public static class Galeria extends ContentProvider {
        /**
         * Path returned for every query; set it before the result is delivered.
         */
        static String ruta;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI and selection and returns one row with only the DATA column, which holds
         * the path.
         */
        @Override public Cursor query(Uri uri, String[] columnas, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{ruta});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Opens the birth-date dialog, sets the date, confirms it and idles so the screen's listener
     * runs.
     */
    private static void fechaNacimiento(PacienteParticular ficha, int año, int mes, int dia) {
        ficha.findViewById(R.id.edt_fechanac).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialogo.findViewById(R.id.datePicker)).updateDate(año, mes, dia);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void elPacienteEditaSuFichaYSuFotoYLasEnviaAlDoctor() throws Exception {
        String telefono = telefonoNuevo();
        String doctor = pacienteConectado(telefono);
        // Nacida en 1980, cumple años mañana
        Calendar mañana = Calendar.getInstance();
        mañana.add(Calendar.DAY_OF_MONTH, 1);
        // The clone keeps tomorrow's day and month but moves the year to 1980.
        Calendar en1980 = (Calendar) mañana.clone();
        en1980.set(Calendar.YEAR, 1980);
        // The birthday is still to come, so the age is tomorrow's year minus 1981. This holds even
        // when tomorrow falls in the next year.
        String edad = String.valueOf(mañana.get(Calendar.YEAR) - 1981);
        prefs().edit().putInt("media", 118).putString("nivelrecomendado", "130")
                .putString("nacimineto", String.valueOf(en1980.getTimeInMillis())).commit();
        PacienteParticular ficha = Robolectric.buildActivity(PacienteParticular.class).setup().get();
        assertEquals(edad, ((TextView) ficha.findViewById(R.id.txt_edad)).getText().toString());

        // La foto: tocarla abre la galería y la elegida se guarda y se muestra
        ficha.findViewById(R.id.imgcontacto).performClick();
        // Tapping the photo must start an ACTION_PICK for a result.
        ShadowActivity.IntentForResult pedida = shadowOf(ficha).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pedida.intent.getAction());
        File foto = File.createTempFile("foto", ".png");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            // A real 8x8 PNG is written so decoding the picked file yields a bitmap.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Galeria.ruta = foto.getPath();
        Robolectric.setupContentProvider(Galeria.class, MediaStore.AUTHORITY);
        // Delivers the picked media URI; the screen queries Galeria for its path, decodes it,
        // stores it and shows it.
        shadowOf(ficha).receiveResult(pedida.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        assertNotNull(ControladorPersistencia.getInstance(context).getImage(telefono));
        assertTrue(((ImageView) ficha.findViewById(R.id.imgcontacto)).getDrawable() instanceof BitmapDrawable);

        // Una fecha futura no se guarda; una pasada sí
        fechaNacimiento(ficha, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        assertTrue(Long.parseLong(prefs().getString("nacimineto", "0")) <= System.currentTimeMillis());
        fechaNacimiento(ficha, 1980, mañana.get(Calendar.MONTH), mañana.get(Calendar.DAY_OF_MONTH));
        assertEquals(mañana.get(Calendar.DAY_OF_MONTH) + " de " + context.getResources().getStringArray(R.array.meses_array)[mañana.get(Calendar.MONTH)]
                + " de 1980", ((EditText) ficha.findViewById(R.id.edt_fechanac)).getText().toString());

        ((EditText) ficha.findViewById(R.id.edt_enfermedades)).setText("Diabetes tipo 2");
        ((EditText) ficha.findViewById(R.id.edt_observaciones)).setText("Sin alergias");
        ((EditText) ficha.findViewById(R.id.edt_peso)).setText("70");
        ((EditText) ficha.findViewById(R.id.edt_altura)).setText("");
        // The height field was left empty, and accepting stores "0" for it.
        ficha.findViewById(R.id.btn_aceptar).performClick();
        // The image push ends with this literal toast text, which is what the test waits on.
        esperarToast("Se ha enviado la imagen con éxito");
        // The age shown is unchanged, because the date set is again tomorrow's day in 1980.
        assertEquals(edad, ((TextView) ficha.findViewById(R.id.txt_edad)).getText().toString());

        assertEquals("Diabetes tipo 2", prefs().getString("enfermedades", null));
        assertEquals("Sin alergias", prefs().getString("observaciones", null));
        assertEquals("70", prefs().getString("peso", null));
        assertEquals("0", prefs().getString("altura", null));
        Calendar nacimiento = Calendar.getInstance();
        nacimiento.setTimeInMillis(Long.parseLong(prefs().getString("nacimineto", "0")));
        assertEquals(1980, nacimiento.get(Calendar.YEAR));
        String servidor = registroServidor();
        // nivelazucar comes from the stored average of 118 and nivelrecomendado from preferences.
        // edad carries the birth date in milliseconds, not a count of years.
        assertTrue(servidor.contains("Push a " + doctor + " (regId regid-" + doctor + "): {action=sendPaciente, nombre=Ana, "
                + "nivelazucar=118, nivelrecomendado=130, enfermedades=Diabetes tipo 2, observaciones=Sin alergias, peso=70, altura=0, edad="
                + nacimiento.getTimeInMillis() + ", telefono=" + telefono));
        // The photo goes to the doctor in a separate "image" push from the patient's phone.
        assertTrue(servidor.contains("Push a " + doctor + " (regId regid-" + doctor + "): {action=image, fromTlf=" + telefono));
    }

    @Test
    public void elDoctorEditaLaFichaDeSuPacienteYSeLaEnvia() throws Exception {
        String telefono = telefonoNuevo();
        registrar("Dra. Ruiz", "doc" + telefono + "@ejemplo.es", "clave", telefono, "doctor");
        // The returned number is used as the patient's phone both in the stored record and in the
        // extra.
        String paciente = cuentaEnServidor("Luis", "paciente");
        ControladorPersistencia.getInstance(context).putPaciente(
                new ObjetoPaciente("Luis", 130, 0, "", "", 80, 175, "??", paciente, "", "", "", ""));

        Intent intent = new Intent(context, PacienteParticular.class).putExtra("telefono", paciente);
        PacienteParticular ficha = Robolectric.buildActivity(PacienteParticular.class, intent).setup().get();
        // In the doctor's view both the photo and the weight are disabled.
        assertTrue(!ficha.findViewById(R.id.imgcontacto).isEnabled() && !ficha.findViewById(R.id.edt_peso).isEnabled());
        ((EditText) ficha.findViewById(R.id.edt_enfermedades)).setText("Hipertensión");
        ((EditText) ficha.findViewById(R.id.edt_nivelrecomendado)).setText("120");
        ((EditText) ficha.findViewById(R.id.edt_observaciones)).setText("Caminar a diario");
        // Accepting writes the edits to the stored patient and sends them to the patient, not to
        // the doctor.
        ficha.findViewById(R.id.btn_aceptar).performClick();
        esperarToast(context.getString(R.string.datosPacienteGuardadoEnviado));

        ObjetoPaciente guardado = ControladorPersistencia.getInstance(context).getPaciente(paciente);
        assertEquals("Hipertensión", guardado.getEnfermedades());
        // The recommended level typed as "120" is stored as the integer 120.
        assertEquals(120, guardado.getNivelRecomendado());
        assertEquals("Caminar a diario", guardado.getObservaciones());
        assertTrue(registroServidor().contains("Push a " + paciente + " (regId regid-" + paciente + "): {action=sendPaciente, nombre=Luis, "
                + "nivelazucar=130, nivelrecomendado=120, enfermedades=Hipertensión, observaciones=Caminar a diario"));
    }
}
