/*
 * Keeps the stored medication vocabulary. Free text is split into words, and each word not yet
 * stored is added; searches match stored names by substring. Both read and write through
 * ControladorPersistencia.getInstance(), which must already have been created with a context.
 */
package com.evmevel.glucometer.app.datos;

import java.util.ArrayList;

public class ExpertoMedicamentos {

    private static ExpertoMedicamentos ourInstance = new ExpertoMedicamentos();

    public static ExpertoMedicamentos getInstance() {
        return ourInstance;
    }

    private ExpertoMedicamentos() {
    }

    public void parsearMedicamentosString(String medicamentosStr) {
        // Runs of spaces, punctuation, quotes and square brackets separate words.
        String delimitadores = "[ .,;?!¡¿'\"\\[\\]]+";
        String[] medicamentos = medicamentosStr.split(delimitadores);
        ArrayList<String> todosMedicamentos = ControladorPersistencia.getInstance().getTodosMedicamentos();
        for (String medicamento : medicamentos) {
            // Un texto que empieza por un separador, o vacío, da una primera palabra vacía
            if (!medicamento.isEmpty() && !todosMedicamentos.contains(medicamento))
                ControladorPersistencia.getInstance().putNuevoMedicamento(medicamento);
        }

    }

    public ArrayList<String> buscarMedicamentosCoinciden(String medicamentoBuscar) {
        ArrayList<String> resultado = new ArrayList<String>();

        ArrayList<String> todosMedicamentos = ControladorPersistencia.getInstance().getTodosMedicamentos();
        for (String medicamento : todosMedicamentos) {
            // Case-sensitive substring test; an empty search string matches every stored name.
            if (medicamento.contains(medicamentoBuscar))
                resultado.add(medicamento);
        }
        return resultado;
    }
}
