package com.evmevel.glucometer.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Arranca la app como su actividad de lanzamiento bajo Robolectric y escribe lo que muestra su
 * pantalla. No es una prueba: se lanza con el comando de arranque del README.
 */
public class ArrancarApp extends PruebaBase {

    @Test
    public void arrancar() throws Exception {
        Intent lanzador = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity actividad = Robolectric.buildActivity(clase, lanzador).setup().visible().get();

        // El login comprueba en segundo plano las credenciales guardadas
        final View aviso = actividad.findViewById(R.id.feedbackPwd);
        esperar(() -> aviso.getVisibility() == View.VISIBLE || shadowOf(actividad).peekNextStartedActivity() != null);

        System.out.println("=== " + clase.getSimpleName() + ": " + actividad.getTitle() + " ===");
        escribir(actividad.getWindow().getDecorView());
        Intent siguiente = shadowOf(actividad).peekNextStartedActivity();
        if (siguiente != null)
            System.out.println("=== abre " + siguiente.getComponent().getShortClassName() + " ===");
    }

    private static void escribir(View vista) {
        if (vista.getVisibility() != View.VISIBLE)
            return;
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            if (texto.getText().length() > 0)
                System.out.println(texto.getText());
            else if (texto.getHint() != null)
                System.out.println("[" + texto.getHint() + "]");
        }
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                escribir(((ViewGroup) vista).getChildAt(i));
    }
}
