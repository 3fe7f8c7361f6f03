package com.evmevel.glucometer.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionUsuarios.Home;
import com.evmevel.glucometer.app.gestionUsuarios.Registro;
import com.evmevel.glucometer.app.servidor.ShareExternalServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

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

    /** Registra una cuenta con el formulario de Registro, como lo haría el usuario. */
    protected Registro registrar(String nombre, String email, String pwd, String telefono, String rol) {
        Registro registro = Robolectric.buildActivity(Registro.class).setup().get();
        ((EditText) registro.findViewById(R.id.edt_nombre)).setText(nombre);
        ((EditText) registro.findViewById(R.id.edt_password)).setText(pwd);
        ((EditText) registro.findViewById(R.id.edt_email)).setText(email);
        ((EditText) registro.findViewById(R.id.edt_phone)).setText(telefono);
        ((RadioButton) registro.findViewById(rol.equals("doctor") ? R.id.rb_doctor : R.id.rb_paciente)).setChecked(true);
        ShadowToast.reset();
        registro.findViewById(R.id.btn_registrar).performClick();
        final String exito = context.getString(R.string.registroExitoso);
        esperar(() -> exito.equals(ShadowToast.getTextOfLatestToast()));
        return registro;
    }

    /** Nombre de la actividad que la dada ha abierto, o null si ninguna. */
    protected static String abierta(Activity actividad) {
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected static void esperarToast(String texto) {
        esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lo que el servidor de pruebas (stubs/) ha escrito: las cuentas y los push que reenvía. */
    protected static String registroServidor() throws Exception {
        return new String(Files.readAllBytes(Paths.get("target/stub/servidor.log")), "UTF-8");
    }

    protected static void esperarEnServidor(String linea) {
        esperar(() -> {
            try {
                return registroServidor().contains(linea);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Da de alta en el servidor la cuenta de otro teléfono (el doctor o el paciente del otro lado). */
    protected static String cuentaEnServidor(String nombre, String rol) {
        String telefono = telefonoNuevo();
        new ShareExternalServer().shareRegIdWithAppServer("regid-" + telefono, nombre, telefono + "@ejemplo.es", telefono, rol, "clave");
        return telefono;
    }

    /** Registra un paciente en este teléfono ya conectado con un doctor del servidor; da el teléfono del doctor. */
    protected String pacienteConectado(String telefonoPaciente) {
        registrar("Ana", "ana" + telefonoPaciente + "@ejemplo.es", "clave", telefonoPaciente, "paciente");
        String doctor = cuentaEnServidor("Dr. Gil", "doctor");
        prefs().edit().putString("estadoconexion", "conectado").putString("doctortelefono", doctor)
                .putString("doctornombre", "Dr. Gil").commit();
        return doctor;
    }
}
