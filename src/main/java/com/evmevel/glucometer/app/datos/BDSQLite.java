/*
 * Keeps the app's local SQLite store of glucose measurements, patients, doctor–patient messages,
 * alert contacts, medication names and images by id, and maps rows to and from the app's objects.
 * The constructor opens a writable database and creates the tables, and every later call works
 * through the shared db field. Inserts into mediciones and mensajes compute their own integer IDs
 * by scanning the stored IDs first. The patient phone number links pacientes, mediciones and
 * mensajes, and rmPaciente uses it to delete across those three tables. List readers return an
 * empty list and single-row readers return null when nothing matches.
 */
package com.evmevel.glucometer.app.datos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evmevel.glucometer.app.alertas.ObjetoAlerta;
import com.evmevel.glucometer.app.comunicacion.Mensaje;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoMedicion;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoPaciente;

import java.util.ArrayList;

/**
 * NOMBREBD and VERSION, passed to SQLiteOpenHelper, choose which file is opened and whether
 * onUpgrade runs on it.
 */
public class BDSQLite extends SQLiteOpenHelper
{
	public static final String NOMBREBD = "bdglucometer.sqlite";
	/**
	 * Raising this number makes the helper run onUpgrade on an existing file, which drops every
	 * table along with its rows.
	 */
	public static final int VERSION = 1;
	/**
	 * Opened once in the constructor and shared by every method; no method here opens or closes
	 * it.
	 */
	private SQLiteDatabase db;
	
	public BDSQLite(Context context)
	{
		super(context, NOMBREBD, null, VERSION);
		// Opening the writable database here makes every BDSQLite construction open or create the
		// file, and IniciarDb then makes sure every table exists.
		db = this.getWritableDatabase();
		IniciarDb();
	}

	/**
	 * Left empty because IniciarDb creates the tables each time the constructor runs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{

	}

	/**
	 * Called by the constructor, so the tables exist whenever the database is opened. Each
	 * statement uses IF NOT EXISTS, so calling it repeatedly is harmless.
	 */
	public void IniciarDb(){

		// fecha receives a long converted to text; its TIMESTAMP type gives it NUMERIC affinity in
		// SQLite, so numeric text is stored as a number. telefonoPaciente holds the value matched
		// against pacientes.Telefono.
		db.execSQL("CREATE TABLE IF NOT EXISTS mediciones " +
				"(ID INTEGER PRIMARY KEY NOT NULL," +
				"fecha TIMESTAMP NOT NULL," +
				"nivelGlucosa INTEGER NOT NULL," +
				"ultimaComida TEXT," +
				"horaUltimaComida TEXT, " +
				"medicamento TEXT," +
				"sintomas TEXT," +
                "telefonoPaciente VARCHAR '20' )");
		// Telefono is the key the other tables match on. edad receives the birth date, and
		// nivelazucar, nivelrecomendado, peso and altura are text columns that the readers parse
		// with Integer.valueOf, so they must hold whole numbers.
		db.execSQL("CREATE TABLE IF NOT EXISTS pacientes " +
				"(Telefono VARCHAR '20' PRIMARY KEY NOT NULL UNIQUE," +
				"nombre TEXT NOT NULL," +
				"edad TEXT, " +
				"nivelazucar TEXT, " +
				"nivelrecomendado TEXT, " +
				"enfermedades TEXT, " +
				"observaciones TEXT, " +
				"peso TEXT, altura TEXT, " +
				"email TEXT," +
				"direccion TEXT," +
				"poblacion TEXT, " +
				"pais TEXT)");
		// doctor and paciente identify the two sides of a chat; tipo holds values such as
		// 'recibido', which getUltimoMensajeRecibido filters on.
		db.execSQL("CREATE TABLE IF NOT EXISTS mensajes " +
				"(ID INTEGER PRIMARY KEY NOT NULL," +
				"doctor VARCHAR '20'," +
				"paciente VARCHAR '20'," +
				"fecha TIMESTAMP," +
				"tipo TEXT," +
				"mensaje TEXT)");
		// Keyed by phone, so there is at most one alert per phone; putAlerta checks for an
		// existing row before inserting.
		db.execSQL("CREATE TABLE IF NOT EXISTS alertas " +
                "(nombre TEXT," +
				"telefono  VARCHAR '20' PRIMARY KEY NOT NULL) ");
		db.execSQL("CREATE TABLE IF NOT EXISTS medicamentos " +
				"(nombre TEXT," +
				"id INTEGER PRIMARY KEY NOT NULL) ");
		// Keyed by id, so there is one image per id; putImagen deletes the old row before
		// inserting the new one.
		db.execSQL("CREATE TABLE IF NOT EXISTS tableimage " +
				"(image BLOB," +
				"id VARCHAR '20' PRIMARY KEY NOT NULL)");
	}
	
	/**
	 * Every table is dropped before being recreated, so a version change discards all stored
	 * measurements, patients, messages, alerts, medications and images.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Upgrade runs on this.db, which the constructor has not assigned yet: getWritableDatabase,
		// the call that triggers onUpgrade, has not returned. The field takes the db parameter.
		this.db = db;
		this.db.execSQL("DROP TABLE IF EXISTS mediciones");
		this.db.execSQL("DROP TABLE IF EXISTS pacientes");
		this.db.execSQL("DROP TABLE IF EXISTS mensajes");
		this.db.execSQL("DROP TABLE IF EXISTS alertas");
		this.db.execSQL("DROP TABLE IF EXISTS medicamentos");
		this.db.execSQL("DROP TABLE IF EXISTS tableimage");

		
		// The recreated schema repeats IniciarDb's, except that mediciones.ID adds UNIQUE and
		// pacientes.Telefono leaves it out.
		this.db.execSQL("CREATE TABLE IF NOT EXISTS mediciones ("
				+ "ID INTEGER PRIMARY KEY NOT NULL UNIQUE,"
				+ "fecha TIMESTAMP NOT NULL,"
				+ "nivelGlucosa INTEGER NOT NULL,"
				+ "ultimaComida TEXT,"
				+ "horaUltimaComida TEXT, "
				+ "medicamento TEXT,"
				+ "sintomas TEXT,"
				+ "telefonoPaciente VARCHAR '20')");
		this.db.execSQL("CREATE TABLE IF NOT EXISTS pacientes "
				+ "(Telefono VARCHAR '20' PRIMARY KEY NOT NULL,"
				+ "nombre TEXT NOT NULL,"
				+ "edad TEXT, nivelazucar TEXT, "
				+ "nivelrecomendado TEXT, "
				+ "enfermedades TEXT, "
				+ "observaciones TEXT, "
				+ "peso TEXT, "
				+ "altura TEXT, "
				+ "email TEXT,"
				+ "direccion TEXT,"
				+ "poblacion TEXT, "
				+ "pais TEXT)");
		this.db.execSQL("CREATE TABLE IF NOT EXISTS mensajes"
				+ " (ID INTEGER PRIMARY KEY NOT NULL,"
				+ "doctor VARCHAR '20',"
				+ "paciente VARCHAR '20',"
				+ "fecha TIMESTAMP,"
				+ "tipo TEXT,"
				+ "mensaje TEXT)");
		this.db.execSQL("CREATE TABLE IF NOT EXISTS alertas "
				+ "(nombre TEXT,"
				+ "telefono VARCHAR '20' PRIMARY KEY NOT NULL) ");
		this.db.execSQL("CREATE TABLE IF NOT EXISTS medicamentos "
				+ "(nombre TEXT,id INTEGER PRIMARY KEY NOT NULL) ");
		this.db.execSQL("CREATE TABLE IF NOT EXISTS tableimage "
				+ "(image BLOB,id VARCHAR '20' PRIMARY KEY NOT NULL)");

	}
	
	//----   METODOS GESTION MEDICIONES -----

    public void putMedicion(long fecha, String nivelGlucosa, String ultimaComida, String horaUltimaComida, String medicamento, String sintoma, String telefonoPaciente)
    {
        // The new ID is the row count, raised past the highest stored ID, since rmPaciente may
        // have removed rows with lower IDs.
        Cursor c = this.db.rawQuery("SELECT ID FROM mediciones", null);
        // Worked case: stored IDs 0, 1 and 2 give count 3 and max(3, 2+1) = 3; after ID 0 is
        // removed, IDs 1 and 2 give count 2, and the loop raises it to 3.
        int i = c.getCount();
        while (c.moveToNext()) i = Math.max(i, c.getInt(0) + 1);
        c.close();
        // Every value is bound as a string, so a null argument is stored as the text "null".
        this.db.execSQL("INSERT INTO mediciones (ID,fecha,nivelGlucosa, ultimaComida, horaUltimaComida, medicamento,sintomas, telefonoPaciente) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?);",
                new Object[]{
                String.valueOf(i),
                String.valueOf(fecha),
                String.valueOf(nivelGlucosa),
                String.valueOf(ultimaComida),
                String.valueOf(horaUltimaComida),
                String.valueOf(medicamento),
                String.valueOf(sintoma),
                String.valueOf(telefonoPaciente)});
    }
    /**
     * Matches on the patient phone and returns rows in table order, each column read as a string
     * and passed to ObjetoMedicion in select order.
     */
    public ArrayList<ObjetoMedicion> getMedicionesPaciente (String idPaciente)
	{
		ArrayList<ObjetoMedicion> medicionArrayList = new ArrayList<ObjetoMedicion>();
		Cursor c = this.db.rawQuery("SELECT ID,fecha,nivelGlucosa, ultimaComida, horaUltimaComida, medicamento,sintomas, telefonoPaciente FROM mediciones WHERE telefonoPaciente = ? ", new String[]{String.valueOf(idPaciente)});
		
		if (c.moveToFirst()) 
		{
			 do
			 {
				 medicionArrayList.add(new ObjetoMedicion(c.getString(0),c.getString(1),c.getString(2),c.getString(3),c.getString(4),c.getString(5),c.getString(6),c.getString(7)));
			} 
			 while(c.moveToNext());
		}
		return medicionArrayList;
	}
	
	/**
	 * Returns null when no row has this ID; the ID is compared through its string form.
	 */
	public ObjetoMedicion getMedicionId (String medicionId)
	{
		ObjetoMedicion md = null;
		Cursor c = this.db.rawQuery("SELECT ID,fecha,nivelGlucosa, ultimaComida, horaUltimaComida, medicamento,sintomas, telefonoPaciente FROM mediciones WHERE ID = ? ", new String[]{String.valueOf(medicionId)});
		
		if (c.moveToFirst()) 
		{
			 md = new ObjetoMedicion(c.getString(0),c.getString(1),c.getString(2),c.getString(3),c.getString(4),c.getString(5),c.getString(6),c.getString(7));
		}
		return md;
	}
	
	/**
	 * Same ID rule as the other putMedicion; String.valueOf turns a null field into the
	 * text "null" rather than SQL NULL.
	 */
	public void putMedicion(ObjetoMedicion medicion)
	{
		Cursor c = this.db.rawQuery("SELECT ID FROM mediciones", null);
		int i = c.getCount();
		while (c.moveToNext()) i = Math.max(i, c.getInt(0) + 1);
		c.close();
		this.db.execSQL("INSERT INTO mediciones (ID,fecha,nivelGlucosa, ultimaComida, horaUltimaComida, medicamento,sintomas, telefonoPaciente) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?);",
				new Object[]{
				String.valueOf(i),
				String.valueOf(medicion.getFecha()),
				String.valueOf(medicion.getNivelGlucosa()),
				String.valueOf(medicion.getUltimaComida()),
				String.valueOf(medicion.getHoraUltimaComida()),
				String.valueOf(medicion.getMedicamento()),
				String.valueOf(medicion.getSintomas()),
				String.valueOf(medicion.getTelefonoPaciente())});
	}

	
	
	
	
	
	
	//-----  METODOS GESTION PACIENTES -------
	public void putPaciente(ObjetoPaciente paciente)
	{
		// Inserts only when no patient has this phone; otherwise the call does nothing, and
		// changes to an existing patient go through updatePaciente.
		if (getPacienteTelefono(paciente.getTelefono()) == null)
		{
	    // The lowercase column names still match Telefono and the other declared columns, because
	    // SQLite column names are case-insensitive.
	    this.db.execSQL("INSERT INTO pacientes" +
	    		" (telefono ," +
	    		"nombre ," +
	    		"edad ," +
	    		" nivelazucar ," +
	    		" nivelrecomendado ,"
	    		+ " enfermedades ," +
	    		" observaciones," +
	    		" peso ," +
	    		"altura ," +
	    		" email ," +
	    		"direccion ," +
	    		"poblacion ," +
	    		" pais)" +
	    		
	    		" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
	    		new Object[]{
	    		String.valueOf(paciente.getTelefono()),
	    		String.valueOf(paciente.getNombre()),
	    		String.valueOf(paciente.getFechaNacimiento()),
	    		String.valueOf(paciente.getNivelAzucar()),
	    		String.valueOf(paciente.getNivelRecomendado()),
	    		String.valueOf(paciente.getEnfermedades()),
	    		String.valueOf(paciente.getObservaciones()),
	    		String.valueOf(paciente.getPeso()),
	    		String.valueOf(paciente.getAltura()),
	    		String.valueOf(paciente.getEmail()),
	    		String.valueOf(paciente.getDireccion()),
	    		String.valueOf(paciente.getPoblacion()),
	    		String.valueOf(paciente.getPais())});
		}
	}

	public ArrayList<ObjetoPaciente> getListaPacientes()
	{
		ArrayList<ObjetoPaciente> pacienteArrayList = new ArrayList<ObjetoPaciente>();
		Cursor c = this.db.rawQuery("SELECT telefono, nombre , edad , nivelazucar , nivelrecomendado , enfermedades , observaciones, peso ,altura , email ,direccion ,poblacion , pais FROM pacientes ", null);
		if (c.moveToFirst()) 
		{
			 do
			 {
				 // The constructor arguments follow a different order from the select: nombre,
				 // nivelazucar, nivelrecomendado, enfermedades, observaciones, peso, altura, edad,
				 // telefono, email, direccion, poblacion, pais.
				 pacienteArrayList.add(new ObjetoPaciente(
				 		c.getString(1),
						Integer.valueOf(c.getString(3)),
						Integer.valueOf(c.getString(4)),
						c.getString(5),
						c.getString(6),
						Integer.valueOf(c.getString(7)),
						Integer.valueOf(c.getString(8)),
						c.getString(2),
				 		c.getString(0),
						c.getString(9),
						c.getString(10),
						c.getString(11),
						c.getString(12)));

			} 
			 while(c.moveToNext());
		}
		c.close();
		return pacienteArrayList;		 
	}
	
	/**
	 * Uses the same column-to-argument mapping as getListaPacientes. putPaciente and
	 * getListaPacientesMensajes rely on the null returned when no patient has this phone.
	 */
	public ObjetoPaciente getPacienteTelefono(String idPaciente)
	{
		ObjetoPaciente paciente = null;
		Cursor c = this.db.rawQuery("SELECT telefono, nombre , edad , nivelazucar , nivelrecomendado , enfermedades , observaciones, peso ," +
				"altura , email ,direccion ,poblacion , pais FROM pacientes WHERE telefono = ?", new String[]{String.valueOf(idPaciente)});
		if (c.moveToFirst()) 
		{
			 paciente = new ObjetoPaciente(c.getString(1),Integer.valueOf(c.getString(3)),Integer.valueOf(c.getString(4)),c.getString(5),
					 c.getString(6),Integer.valueOf(c.getString(7)),Integer.valueOf(c.getString(8)),c.getString(2),c.getString(0),
					 c.getString(9),c.getString(10),c.getString(11),c.getString(12));
			 
		}
		c.close();
		return paciente;
		 
	}
	
	public ArrayList<ObjetoPaciente> getListaPacientesMensajes()
	{
		ArrayList<ObjetoPaciente> listaPacientesMensajes = new ArrayList<ObjetoPaciente>();
		// GROUP BY yields one row per distinct paciente value among the messages.
		Cursor c = this.db.rawQuery("SELECT paciente FROM mensajes GROUP BY paciente ORDER BY fecha", null);
		if (c.moveToFirst()) 
		{
			 do
			 {
				ObjetoPaciente paciente = this.getPacienteTelefono(c.getString(0));
				// Phones that have messages but no pacientes row are left out of the result.
				if (paciente != null)
				{
					listaPacientesMensajes.add(paciente);
				}
			} 
			 while(c.moveToNext());
		}
		c.close();
		return listaPacientesMensajes;
	}
	
	//------   METODOS GESTION MENSAJES ------
	public void putMensaje (Mensaje mensaje)
	{
		Cursor c = this.db.rawQuery("SELECT ID FROM mensajes", null);
		// Unlike mediciones and medicamentos, message IDs start at 1: with 3 rows stored the new
		// message gets ID 4, or one past the highest stored ID when rmPaciente removed lower ones,
		// and the same ID is written back into the passed Mensaje before insertion.
		int i = c.getCount();
		i = i + 1;
		while (c.moveToNext()) i = Math.max(i, c.getInt(0) + 1);
		mensaje.setID(i);
		this.db.execSQL("INSERT INTO mensajes (ID, doctor, paciente, fecha, tipo, mensaje) VALUES (?, ?, ?, ?, ?, ?)",
						new Object[]{
						String.valueOf(mensaje.getID()),
						String.valueOf(mensaje.getDoctor()),
						String.valueOf(mensaje.getPaciente()),
						String.valueOf(mensaje.getFecha()),
						String.valueOf(mensaje.getTipo()),
						String.valueOf(mensaje.getMensaje())});
	}
	
	/**
	 * Both doctor and paciente must match, and messages come oldest first by fecha. ID is not
	 * selected, so each Mensaje is built from the five remaining columns.
	 */
	public ArrayList<Mensaje> getChatMensajes (String doctor, String paciente)
	{
		Mensaje mensaje;
		ArrayList<Mensaje> listaMensajes = new ArrayList<Mensaje>();
		Cursor c = this.db.rawQuery("SELECT doctor,paciente,fecha,mensaje,tipo FROM mensajes WHERE (doctor = ?" 
									+ " AND paciente = ?) ORDER BY fecha", new String[]{String.valueOf(doctor), String.valueOf(paciente)});
		if (c.moveToFirst()) 
		{
			 do
			 {
				 mensaje = new Mensaje(c.getString(0),c.getString(1),c.getString(2),c.getString(3),c.getString(4));
				 listaMensajes.add(mensaje);
			} 
			 while(c.moveToNext());
		}
		return listaMensajes;
		
	}
	
	 

	public void updatePaciente(ObjetoPaciente paciente)
	{
		Log.d("updatePaciente" , "Algo falla aqui");
		// This query and the logging below only write each stored phone and the incoming patient
		// to the log; they have no effect on the update.
		Cursor c = this.db.rawQuery("SELECT telefono, nombre , edad , nivelazucar , nivelrecomendado , enfermedades , observaciones, peso ," +
				"altura , email ,direccion ,poblacion , pais FROM pacientes ", null);
		if (c.moveToFirst()) 
		{
			 do
			 {
				 Log.d("updatePaciente" , "paciente: " + c.getString(0));
			} 
			 while(c.moveToNext());
		}
		c.close();
		
		if (paciente == null)
		{
			Log.d ("updatePaciente", "EL paciente es nulo");
		}
		else
		{
			Log.d ("updatePaciente", "acutalizar el paciente: " + paciente.getTelefono());
		}

		// The phone is both set and matched, so it cannot be changed through this call. The age
		// column holds the birth date, as in putPaciente.
		this.db.execSQL(
				"UPDATE pacientes " +
					"SET Telefono=?" +
					",nombre=?" +
					",edad=?" +
					",nivelazucar=?" +
					",nivelrecomendado=?" +
					",enfermedades=?" +
					",observaciones=?" +
					",peso=?" +
					",altura=?" +
					",email=?" +
					",direccion=?" +
					",poblacion=?" +
					",pais=? " +
					"WHERE Telefono = ?;",
				new Object[]{
					String.valueOf(paciente.getTelefono()),
					String.valueOf(paciente.getNombre()),
					String.valueOf(paciente.getFechaNacimiento()),
					String.valueOf(paciente.getNivelAzucar()),
					String.valueOf(paciente.getNivelRecomendado()),
					String.valueOf(paciente.getEnfermedades()),
					String.valueOf(paciente.getObservaciones()),
					String.valueOf(paciente.getPeso()),
					String.valueOf(paciente.getAltura()),
					String.valueOf(paciente.getEmail()),
					String.valueOf(paciente.getDireccion()),
					String.valueOf(paciente.getPoblacion()),
					String.valueOf(paciente.getPais()),
					String.valueOf(paciente.getTelefono())}
		);
	}
	
	public void rmPaciente(String tlf)
	{
		// No foreign keys are declared, so the three deletes are independent and their order does
		// not matter. Rows in alertas and tableimage for the same phone are kept. The gaps this
		// leaves in mediciones and mensajes IDs are why the insert methods scan for the highest
		// ID.
		this.db.execSQL(
				"DELETE FROM pacientes " +
				"WHERE telefono=?;", new Object[]{String.valueOf(tlf)} );
		this.db.execSQL(
				"DELETE FROM mensajes " +
				"WHERE paciente=?;", new Object[]{String.valueOf(tlf)} );
		this.db.execSQL(
				"DELETE FROM mediciones " +
				"WHERE telefonoPaciente=?;", new Object[]{String.valueOf(tlf)} );
	}
	
	public ArrayList<ObjetoMedicion> getMedicionesEntreFechas (Long fechaInicial , Long fechaFinal , String paciente)
	{
		ArrayList<ObjetoMedicion> medicionArrayList = new ArrayList<ObjetoMedicion>();
		// BETWEEN includes both ends. Because fecha has NUMERIC affinity, the bound strings are
		// compared as numbers, so bounds 1000 and 2000 return rows with fecha from 1000 to 2000,
		// newest first.
		Cursor c = this.db.rawQuery("SELECT ID,fecha,nivelGlucosa, ultimaComida, horaUltimaComida, medicamento,sintomas, telefonoPaciente " +
                "FROM mediciones " +
                "WHERE ((telefonoPaciente = ?" +
				")AND fecha BETWEEN ? AND ?) " +
                "ORDER BY fecha DESC;",
                new String[]{String.valueOf(paciente), String.valueOf(fechaInicial), String.valueOf(fechaFinal)});
		
		if (c.moveToFirst())
		{
			 do
			 {
				 medicionArrayList.add(new ObjetoMedicion(c.getString(0),c.getString(1),c.getString(2),c.getString(3),c.getString(4),c.getString(5),c.getString(6),c.getString(7)));
			} 
			 while(c.moveToNext());
		}
		return medicionArrayList;
	}
	
	
	
	
	/**
	 * Returns one ObjetoAlerta per row, in table order.
	 */
	public ArrayList<ObjetoAlerta> getAlertas()
	{
		ArrayList<ObjetoAlerta> alertasList = new ArrayList<ObjetoAlerta>();
		Cursor c = this.db.rawQuery("SELECT telefono,nombre FROM alertas ", null);
		
		if(c.moveToFirst())
		{
			do
			{
				// ObjetoAlerta takes the name first and the phone second, the reverse of the
				// select order.
				alertasList.add(new ObjetoAlerta(c.getString(1), c.getString(0)));
			}while(c.moveToNext());
		}
		
		return alertasList;
	}
	
	public void rmAlerta(String telefono)
	{
		this.db.execSQL("DELETE FROM alertas " +
                        "WHERE telefono=?;", new Object[]{String.valueOf(telefono)});
	}

	/**
	 * Returns a text trace rather than a flag: "putAlertaMeto a: " followed by the phone and name
	 * when the alert is inserted, or "putAlertaNo he metido nada: 1" when the phone is already
	 * stored, in which case the stored name is left unchanged.
	 */
	public String putAlerta (String tlfPaciente, String nombrePaciente)
	{
		String result = "putAlerta";
		Cursor c = this.db.rawQuery("SELECT telefono,nombre FROM alertas WHERE telefono = ?;", new String[]{String.valueOf(tlfPaciente)});
		if (c.getCount() == 0)
		{
			result = result.concat("Meto a: " + tlfPaciente + " " + nombrePaciente);
			Log.d("BD", "he metido la alerta");
			this.db.execSQL("INSERT INTO alertas (telefono,nombre) VALUES (?, ?)",
                            new Object[]{String.valueOf(tlfPaciente), String.valueOf(nombrePaciente)});
		}
		else
		{
			result = result.concat("No he metido nada: " + c.getCount());
		}
		return result;
	}
	
	/**Funcion  para coger la ultima medicion registrada en la base de datos
	 * @return	devolve la ultima medicion coo un ObjetoMedicion
	 */
	public ObjetoMedicion getUltimaMedicion ()
	{
		ObjetoMedicion medicion = null;
		// There is no patient filter, so this is the newest measurement of any patient, taken as
		// the first row of the descending fecha order.
		Cursor c = this.db.rawQuery("SELECT ID,fecha,nivelGlucosa, ultimaComida, horaUltimaComida, medicamento,sintomas, telefonoPaciente " +
		        "FROM mediciones " +
				"ORDER BY fecha DESC;", null);
		if (c.moveToFirst())
		{
			 medicion = new ObjetoMedicion(c.getString(0),c.getString(1),c.getString(2),c.getString(3),c.getString(4),c.getString(5),c.getString(6),c.getString(7));
		}
		return medicion;
		
	}
	
	public Mensaje getUltimoMensajeRecibido ()
	{
		Mensaje mensaje = null;
		// Covers every chat; the newest 'recibido' message by fecha is returned, or null if there
		// is none.
		Cursor c = this.db.rawQuery("SELECT doctor,paciente,fecha,mensaje,tipo " +
                "FROM mensajes " +
				"WHERE tipo = 'recibido' "
                + "ORDER BY fecha DESC", null);
		if (c.moveToFirst())
		{
			mensaje = new Mensaje (c.getString(0) , c.getString(1), c.getString(2), c.getString(3), c.getString(4));
		}
		return mensaje;
		
	}
	
	/**
	 * Returns the row count, which equals the ID the next putMedicion will assign while no row
	 * has been removed.
	 */
	public Integer getIdMedicionTemporal()
	{
		Cursor c = this.db.rawQuery("SELECT ID FROM mediciones" , null);
		return c.getCount();
	}
	
	
	/**
	 * Only the names are returned, in table order; the id column is selected but not used.
	 */
	public ArrayList<String> getTodosMedicamentos()
	{
		ArrayList<String> medicamentosArrayList = new ArrayList<String>();
		Cursor c = this.db.rawQuery("SELECT nombre, id FROM medicamentos ", null);
		
		if (c.moveToFirst()) 
		{
			 do
			 {
				 medicamentosArrayList.add(c.getString(0));
			} 
			 while(c.moveToNext());
		}
		return medicamentosArrayList;
	}
	
	public void putMedicamento (String medicamento)
	{
		Cursor c = this.db.rawQuery("SELECT id FROM medicamentos", null);
		 // The new id is the row count, so the first medication gets 0 and the second 1. No method
		 // in this class deletes from medicamentos, so the count stays equal to the next unused
		 // id. The name is not checked, so the same name can be stored twice.
		 int i = c.getCount();
		this.db.execSQL("INSERT INTO medicamentos (nombre,id) " +
				"VALUES (?, ?);", new Object[]{String.valueOf(medicamento), String.valueOf(i)});
	}
	
	/**
	 * Returns null when no row has this id. id is the primary key, so the loop reads at most one
	 * blob, and BitmapFactory.decodeByteArray also returns null when the bytes are not a decodable
	 * image.
	 */
	public Bitmap getImage (String id)
	{
		Log.d("getImage" , "id: " + id);
		Bitmap bitmap = null;
		Cursor c = this.db.rawQuery("SELECT image FROM tableimage WHERE id = ?", new String[]{String.valueOf(id)});
		if (c != null)
		{
			if (c.getCount() > 0)
			{
			        byte[] img;	
			        c.moveToFirst();
					do 
					{
						img = c.getBlob(0);
						// Concatenating a byte array logs the array reference, not its contents.
						Log.d("getImage" , "bytes: " + img);
					}
					while (c.moveToNext());
					bitmap = BitmapFactory.decodeByteArray(img, 0 , img.length);
			}
			else
			{
				Log.d("getImage" , "cursor <= 0");
			}
		}
		else
		{
			Log.d("getImage" , "cursor es null");
		}
		return bitmap;
	}

	/**
	 * cv must carry the "image" and "id" columns. The delete uses the id argument while the insert
	 * uses cv's own id, and the two log lines print both so they can be compared. If they differ,
	 * an existing row with cv's id stays, and insert returns -1 instead of adding a row.
	 */
	public void putImagen(String id, ContentValues cv)
	{
		this.db.execSQL ("DELETE FROM tableimage WHERE id=?;", new Object[]{String.valueOf(id)} );
		this.db.insert("tableimage", null, cv);
		Log.d ("put Image" , "id cv: " + cv.getAsString("id"));
		Log.d ("put Image" , "id metodo: " + id);
	}
	
	
}
