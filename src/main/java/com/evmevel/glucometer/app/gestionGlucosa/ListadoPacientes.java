/*
 * Lists every patient that ControladorPersistencia returns and, when one is tapped, opens
 * Historial with that patient's phone in the "telefono" extra. The options menu is always the
 * doctor menu; its items start the other screens and finish this one.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.comunicacion.Alertas;
import com.evmevel.glucometer.app.comunicacion.Comunicacion;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionUsuarios.Home;
import com.evmevel.glucometer.app.gestionUsuarios.MiCuenta;

import java.util.ArrayList;

public class ListadoPacientes extends ListActivity {

    /**
     * Kept as a field so the click listener can map the tapped position back to a patient; the
     * adapter is built from the same list.
     */
    private ArrayList<ObjetoPaciente> listadoPacientes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_mispacientes);


        //Código del listview
        ListView lv = getListView();
        listadoPacientes = ControladorPersistencia.getInstance(getApplicationContext()).getListaPacientes();
        BaseAdapter adapter = new PacientesAdapter(this, listadoPacientes);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent in = new Intent(getApplicationContext(), Historial.class);
                // The phone is turned into a String because Historial reads it with
                // getStringExtra.
                String telefono = String.valueOf(listadoPacientes.get(i).getTelefono());
                in.putExtra("telefono", telefono);
                startActivity(in);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.global_doctor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean salida = true;

        switch (item.getItemId()) {
            //Menú del usuario
            case R.id.action_home:
                Intent i = new Intent(getApplicationContext(), Home.class);
                startActivity(i);
                finish();
                break;
            case R.id.action_micuenta:
                Intent ii = new Intent(getApplicationContext(), MiCuenta.class);
                startActivity(ii);
                finish();
                break;
            // This item is the current screen, so it does nothing and still returns true to
            // consume the click.
            case R.id.action_pacientes:
                break;
            case R.id.action_comunicacion:
                Intent vii = new Intent(getApplicationContext(), Comunicacion.class);
                startActivity(vii);
                finish();
                break;
            case R.id.action_alertas:
                Intent vii2 = new Intent(getApplicationContext(), Alertas.class);
                startActivity(vii2);
                finish();
                break;
            default:
                // Unhandled items, including Home/Up, fall through to the superclass.
                salida = super.onOptionsItemSelected(item);
        }

        return salida;

    }
}
