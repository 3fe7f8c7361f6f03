package com.evmevel.glucometer.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionUsuarios.Home;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base de las pruebas: cada una empieza con la base de datos del teléfono vacía.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    protected Context context;

    @Before
    public void reiniciarPersistencia() throws Exception {
        Field instancia = ControladorPersistencia.class.getDeclaredField("ourInstance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /** Deja correr el hilo principal y las tareas en segundo plano hasta que se cumpla la condición. */
    public static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean())
                return;
            if (System.currentTimeMillis() > limite)
                throw new AssertionError("La condición no se cumplió a tiempo");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Teléfono nuevo en cada llamada, para no chocar con cuentas ya guardadas en el servidor. */
    protected static String telefonoNuevo() {
        return "34" + (600000000L + System.nanoTime() % 100000000L);
    }
}
