/*
 * String constants for connection and message states. Interface fields are implicitly public
 * static final, so they can be read without an instance.
 */
package com.evmevel.glucometer.app.comunicacion;

public interface EstadoConexion {
    public static final String CONECTADO = "conectado";
    public static final String DESCONECTADO = "desconectado";
    public static final String MENSAJEENVIADO = "enviado";
    public static final String MENSAJERECIBIDO = "recibido";
    public static final String PENDIENTE = "pendiente";
}
