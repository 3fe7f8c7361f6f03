/*
 * Holds one chat message between a doctor and a patient, both given as phone numbers, plus its
 * date text and body; ShareExternalServer.enviarMensaje picks the recipient from those numbers,
 * and the two predicates compare tipo with EstadoConexion constants.
 */
package com.evmevel.glucometer.app.comunicacion;

/**
 * Un mensaje del chat entre doctor y paciente; tipo dice si es enviado o recibido en este
 * teléfono (EstadoConexion.MENSAJEENVIADO o MENSAJERECIBIDO).
 */
public class Mensaje {

    /**
     * Stays 0 until setID is called, since the constructor does not take it.
     */
    private int ID;
    private String doctor;
    private String paciente;
    private String fecha;
    private String mensaje;
    private String tipo;

    public Mensaje(String doctor, String paciente, String fecha, String mensaje, String tipo) {
        this.doctor = doctor;
        this.paciente = paciente;
        this.fecha = fecha;
        this.mensaje = mensaje;
        this.tipo = tipo;
    }

    public int getID() { return ID; }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getDoctor() { return doctor; }

    public String getPaciente() { return paciente; }

    public String getFecha() { return fecha; }

    public String getMensaje() { return mensaje; }

    public String getTipo() { return tipo; }

    /**
     * Calling equals on the constant keeps a null tipo from throwing.
     */
    public boolean esRecibido() {
        return EstadoConexion.MENSAJERECIBIDO.equals(tipo);
    }

    public boolean esEnviado() {
        return EstadoConexion.MENSAJEENVIADO.equals(tipo);
    }
}
