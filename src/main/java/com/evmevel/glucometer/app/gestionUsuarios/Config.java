/*
 * Holds the keys and values shared by the screens: Login stores email, password and role under
 * these keys in preferences that Home reads back.
 */
package com.evmevel.glucometer.app.gestionUsuarios;

public interface Config {
	
	String TELEFONO= "telefono";
	String EMAIL = "email";
	String NOMBRE = "nombre";
	String VERIFICADO = "verificado";
	String PAIS = "pais";
	String POBLACION = "poblacion";
	String DIRECCION = "direccion";
	String NACIMIENTO = "nacimineto";
	String PESO = "peso";
	String ALTURA = "altura";
	String ENFERMEDADES = "enfermedades";
	String OBSERVACIONES = "observaciones";
	/**
	 * Must stay "rol", because Home reads the role with that literal key.
	 */
	String ROL = "rol";
	String PWD= "pwd";
	String NIVELRECOMENDADO= "nivelrecomendado";
	String MEDIA= "media";
	String NMEDICIONES= "nmediciones";
	String DOCTORNOMBRE="doctornombre";
	String DOCTORTELEFONO="doctortelefono";
	String DOCTOREMAIL="doctoremail";
	String DOCTORAPELLIDOS="doctorapellidos";
	/**
	 * Home treats a missing value as disconnected and links to messages only on "conectado".
	 */
	String ESTADOCONEXION="estadoconexion";
	public static final String REG_ID = "regid";
    public static final int LIMITEPROGRESSBAR = 220;
	/**
	 * Home also compares roles against the literals "paciente" and "doctor".
	 */
	public static final String ROLPACIENTE = "paciente";
	public static final String ROLDOCTOR = "doctor";


	
	 // URL del servidor de la aplicación
    public static final String APP_SERVER_URL = "https://www.backend.example/glucometer/glucomenterindex.php";
    /*
          * Número de proyecto de Google usado como sender ID.
          */
    public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	
}
