package com.evmevel.glucometer.app.gestionUsuarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evmevel.glucometer.app.PruebaBase;
import com.evmevel.glucometer.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends PruebaBase {

    @Test
    public void elLanzadorMuestraElLoginConElEmailGuardado() throws Exception {
        prefs().edit().putString(Config.EMAIL, "ana@ejemplo.es").apply();
        Intent lanzador = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);

        Activity login = Robolectric.buildActivity(clase, lanzador).setup().get();

        assertEquals(Login.class, login.getClass());
        assertEquals("ana@ejemplo.es", ((EditText) login.findViewById(R.id.edt_login)).getText().toString());
        assertTrue(login.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
    }
}
