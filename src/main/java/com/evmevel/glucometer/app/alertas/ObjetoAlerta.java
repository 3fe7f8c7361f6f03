package com.evmevel.glucometer.app.alertas;

/**
 * Petición de un paciente para que el doctor le siga.
 */
public class ObjetoAlerta {

    private String nombre;
    private String telefono;

    public ObjetoAlerta(String nombre, String telefono) {
        this.nombre = nombre;
        this.telefono = telefono;
    }

    public String getNombre() { return nombre; }

    public String getTelefono() { return telefono; }
}
