/*
 * Patient record passed between screens and the server: the constructor sets every field, and
 * afterwards only the diseases, recommended level and observations can change.
 * ShareExternalServer.enviarPaciente sends each stored field, and getEdadToString turns the stored
 * birth timestamp into whole years measured against the device clock.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

import java.util.Calendar;

/**
 * Ficha de un paciente. La fecha de nacimiento se guarda como texto: milisegundos desde epoch,
 * o "??" cuando no consta.
 */
public class ObjetoPaciente {

    private String nombre;
    private int nivelAzucar;
    private int nivelRecomendado;
    private String enfermedades;
    private String observaciones;
    private int peso;
    private int altura;
    /**
     * Holds either decimal milliseconds since epoch or "??"; getEdadToString passes any other text
     * to Long.parseLong, which throws NumberFormatException.
     */
    private String fechaNacimiento;
    private String telefono;
    private String email;
    private String direccion;
    private String poblacion;
    private String pais;

    public ObjetoPaciente(String nombre, int nivelAzucar, int nivelRecomendado, String enfermedades, String observaciones,
                          int peso, int altura, String fechaNacimiento, String telefono, String email,
                          String direccion, String poblacion, String pais) {
        this.nombre = nombre;
        this.nivelAzucar = nivelAzucar;
        this.nivelRecomendado = nivelRecomendado;
        this.enfermedades = enfermedades;
        this.observaciones = observaciones;
        this.peso = peso;
        this.altura = altura;
        this.fechaNacimiento = fechaNacimiento;
        this.telefono = telefono;
        this.email = email;
        this.direccion = direccion;
        this.poblacion = poblacion;
        this.pais = pais;
    }

    public String getNombre() { return nombre; }

    public int getNivelAzucar() { return nivelAzucar; }

    public int getNivelRecomendado() { return nivelRecomendado; }

    public String getEnfermedades() { return enfermedades; }

    public String getObservaciones() { return observaciones; }

    public int getPeso() { return peso; }

    public int getAltura() { return altura; }

    public String getFechaNacimiento() { return fechaNacimiento; }

    public String getTelefono() { return telefono; }

    public String getEmail() { return email; }

    public String getDireccion() { return direccion; }

    public String getPoblacion() { return poblacion; }

    public String getPais() { return pais; }

    public void setEnfermedades(String enfermedades) {
        this.enfermedades = enfermedades;
    }

    public void setNivelRecomendado(int nivelRecomendado) {
        this.nivelRecomendado = nivelRecomendado;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    /**
     * Edad en años como en Historial: año actual menos año de nacimiento, uno menos antes del
     * cumpleaños; "??" si no consta.
     */
    public String getEdadToString() {
        // contentEquals compares the characters, so "??" is returned unchanged instead of reaching
        // the parse below.
        if (fechaNacimiento.contentEquals("??"))
            return fechaNacimiento;
        // Calendar.getInstance uses the default time zone, so both the birth and the current year,
        // month and day are read in the device's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(fechaNacimiento));
        int añoNacimiento = calendar.get(Calendar.YEAR);
        // Packs month and day into one comparable number: MONTH is zero-based and a day never
        // exceeds 31, so month times 100 outweighs any day; the eleventh day of month index 2
        // becomes 211.
        int diaNacimiento = calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int edad = calendar.get(Calendar.YEAR) - añoNacimiento;
        // Before this year's birthday the plain year difference is one too many: with a birth code
        // of 215 and a today code of 210, the condition holds and edad drops by one.
        if (calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH) < diaNacimiento)
            edad--;
        return String.valueOf(edad);
    }
}
