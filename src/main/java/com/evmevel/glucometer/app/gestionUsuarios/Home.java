package com.evmevel.glucometer.app.gestionUsuarios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.comunicacion.Alertas;
import com.evmevel.glucometer.app.comunicacion.Comunicacion;
import com.evmevel.glucometer.app.comunicacion.Mensaje;
import com.evmevel.glucometer.app.comunicacion.MensajesEnviarRecibir;
import com.evmevel.glucometer.app.comunicacion.MiDoctor;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionGlucosa.Historial;
import com.evmevel.glucometer.app.gestionGlucosa.ListadoPacientes;
import com.evmevel.glucometer.app.gestionGlucosa.Medicion;
import com.evmevel.glucometer.app.gestionGlucosa.ObjetoMedicion;
import com.evmevel.glucometer.app.gestionGlucosa.PacienteParticular;

public class Home extends Activity {
	
    private SharedPreferences prefs;
	private Button btnMediciones, btnNuevaMedicion,btn_comunicacion; 
	private Button btn_consejos; 
	private Context context; 
	private String rol;
	
	/**
	 * Se encarga de asociar los objetos a su vista
	 * Se fija que botones estaban habiliados y deshabilitado
	 * Esto lo hace en función de si el usuario que puede ser
	 * paciente o doctor posee o no ese dato. Cada usuario
	 * tiene su vista particular acorde con su rol
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_home);
		
		/** Obtenemos el contexto **/
		context= getApplicationContext();
		
		/*
		 *  Asociamos la vista a la variable Btn_comunicacion, que puede adquirir 
		 *  diferentes significados segun el rol de usuario
		 *  paciente: navega a la lista de mensajes para responder mensajes
		 *  doctor: navega al listado de conversaciones
		 */
		btn_comunicacion = (Button) findViewById(R.id.btn_responder);
		this.btn_consejos = (Button) findViewById(R.id.btn_consejos);
		

		TextView	tv_legal = (TextView) findViewById(R.id.txt_legal);
			tv_legal.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Enviamos al usuario a la web de la empresa creadora de la app
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/politica-de-privacidad/"));
					startActivity(browserIntent);
					
				}
			});
			TextView	tv_app = (TextView) findViewById(R.id.txt_about);
			tv_app.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Enviamos al usuario a la web de la empresa creadora de la app
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/condiciones-de-uso-de-glucometer/"));
					startActivity(browserIntent);
					
				}
			});
		
		// Obtenemos el rol del usuario
		prefs = getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
		btnMediciones = (Button) findViewById(R.id.btn_mediciones);
		btnNuevaMedicion = (Button) findViewById(R.id.btn_medicion);
		if(prefs.getString("rol", " ").equals("doctor")){
			
			rol=Config.ROLDOCTOR;
				
			// Cambiamos el color de fondo de los botones para adecuarlos al rol del usuario
			btnMediciones.setBackgroundResource(R.drawable.botonazul);
			btn_comunicacion.setBackgroundResource(R.drawable.botonazul);
			btnNuevaMedicion.setBackgroundResource(R.drawable.botonazul);
			btn_consejos.setBackgroundResource(R.drawable.botonazul);
			/*
			 * Modificamos el boton ver pacientes, que posteriormente navegará a la lista de pacientes
			 * En caso de que el doctor no tenga pacientes, la lista se mostrara vacia por lo que esta 
			 * opción estará deshabilitada.
			 */
				if(ControladorPersistencia.getInstance(context).hayPacientes()){
					btnMediciones.setText(getString(R.string.homeBotonVerPacientes));
				btnMediciones.setOnClickListener(new View.OnClickListener(){
			            public void onClick(View view){
			            	Intent i = new Intent(getApplicationContext(), ListadoPacientes.class);
							startActivity(i);
						}
			        });
				}
				else {
					btnMediciones.setText(getString(R.string.HomeNoPacientes));
					btnMediciones.setEnabled(false);
				}
			/*
			 * Modificamos el boton comunicación para que dé acceso al listado de coversaciones. 
			 * Si no hay mensajes el listado se estara vacio por lo que esta opción estará deshabilitada.
			 * El acceso se asocia siempre, ya que onResume habilita el botón cuando llegan mensajes.
			 */
				btn_comunicacion.setOnClickListener(new View.OnClickListener(){
					 public void onClick(View view){
						 Intent i = new Intent(getApplicationContext(), Comunicacion.class);
						startActivity(i);
					}
			   });
				if(ControladorPersistencia.getInstance(context).hayMensajes()){
					btn_comunicacion.setText(getString(R.string.homeBotonComunicacion));
					btn_comunicacion.setEnabled(true);
			}else{
				btn_comunicacion.setText(getString(R.string.HomeNoMensajes));
				btn_comunicacion.setEnabled(false);
			}
				/*
			     * Modificamos el boton Alertas, para que desde su vista se dé acceso a las alertas existentes
				 * En caso de que no existan alertas, el botón lo indica y queda deshabilitado.
				 */
				if(ControladorPersistencia.getInstance(context).hayAlertas()){
					this.btn_consejos.setText(getString(R.string.homeBotonAlertas));
					btn_consejos.setOnClickListener(new View.OnClickListener(){
						 public void onClick(View view){
		 						Intent i = new Intent(getApplicationContext(), Alertas.class);
								startActivity(i);
						}
				   });
				}else {
					this.btn_consejos.setText(getString(R.string.noAlertasEnSistema));
					this.btn_consejos.setEnabled(false);
				}
				
				/*
			     * Modificamos el boton Nueva Medición sustituyendolo por MI CUENTA.
			     * este boton le llevara a la entidad Mi Cuenta del Doctor.
				 */
				
				btnNuevaMedicion.setText(getString(R.string.homeBotonMiCuenta));
					btnNuevaMedicion.setOnClickListener(new View.OnClickListener(){
						            public void onClick(View view){
									Intent i = new Intent(getApplicationContext(), MiCuenta.class);
									startActivity(i);
								}
					});
				
			
				
			
			
		}
		/*
		 * Posee otra vista completamente diferente
		 */
		else if(prefs.getString("rol", " ").equals("paciente")){
			
			rol=Config.ROLPACIENTE;
			
			/*
			 * Navega al historial de mediciones
			 */
			btnMediciones.setOnClickListener(new View.OnClickListener(){
			            public void onClick(View view) {
						Intent i = new Intent(getApplicationContext(), Historial.class);
						startActivity(i);
					}
			        });
			/*
			 * Da acceso a realizar una medición 
			 */
			btnNuevaMedicion.setOnClickListener(new View.OnClickListener(){
			            public void onClick(View view) {
						Intent i = new Intent(getApplicationContext(), Medicion.class);
						startActivity(i);
					}
			        });
			
			Button btn_consejos = (Button) findViewById(R.id.btn_consejos);
			
			/*
			 * Da acceso a la vista particular del paciente
			 */
			btn_consejos.setOnClickListener(new View.OnClickListener(){
			            public void onClick(View view) {
		 						Intent i = new Intent(getApplicationContext(), PacienteParticular.class);
								startActivity(i);
						}
				   });
			
		}
		
		
	}

	/**
	 * 
	 * Al volver a la vista necesitamos actualizar cierta información:
	 * -Ultima medición realizada en el caso de paciente
	 * -Ultimo mensaje recibido
	 * -Información en caso de que sea doctor
	 * -Estado: si esta conectado 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		
		String aux;
		String textoBoton=null;
		
		// Lo primero que hacemos es obtener el estado de conexión para ver si el paciente está conectado a su doctor
		// o por el contrario todavía no esta conectado
		// En funcion de ello modificamos el botón Mensajes, de tal forma que sea el acceso a las conversaciones
		// o sea para que te pida que contactes con tu doctor para obtener una conversación.
			// Si es doctor:
			// El botón mediciones actúa de acceso al listado de pacientes
			// El botón comunicacion actuará de acceso al listado de coversaciones
			// El botón consejos actuará de acceso a las alertas
		if (prefs.getString("rol", " ").equals(Config.ROLDOCTOR)){
			aux= getString(R.string.homeBotonVerPacientes);
			textoBoton= getString(R.string.homeBotonComunicacion);
		
		if(ControladorPersistencia.getInstance(context).hayAlertas()){
		btn_consejos = (Button) findViewById(R.id.btn_consejos);
		btn_consejos.setText(getString(R.string.homeBotonAlertas));
		btn_consejos.setEnabled(true);
		btn_consejos.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View view){
						Intent i = new Intent(getApplicationContext(), Alertas.class);
						startActivity(i);
				}
		   });
		}else {
			btn_consejos = (Button) findViewById(R.id.btn_consejos);
			btn_consejos.setText(getString(R.string.noAlertasEnSistema));
			btn_consejos.setEnabled(false);
		}
		
		if(ControladorPersistencia.getInstance(context).hayPacientes()){
			btnMediciones.setText(getString(R.string.homeBotonVerPacientes));
			btnMediciones.setEnabled(true);
			btnMediciones.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					Intent i = new Intent(getApplicationContext(), ListadoPacientes.class);
					startActivity(i);
				}
			});
		}else {
			btnMediciones.setText(getString(R.string.HomeNoPacientes));
			btnMediciones.setEnabled(false);
		}
		
		
		// Los pacientes tiene diferentes acciones en los botones y otra información a mostrar
		// Si el paciente está conecado ->los botones actuaran:
		// mediciones: acceso a listado de mediciones
		// 			   + ultima medicion realizada
		// Mensajes: accede a las conversaciones
		// 			 + ultimo mensaje recibido
		}else{
			String estadoConexion= prefs.getString(Config.ESTADOCONEXION, "desconectado"); 
			String textoMediciones = getString(R.string.btn_mediciones);
			if(estadoConexion.contentEquals("conectado")){
				textoBoton = getString(R.string.btn_responder);
				btn_comunicacion.setText(getString(R.string.btn_responder));
				
					btn_comunicacion.setOnClickListener(new View.OnClickListener(){
				            public void onClick(View view){
							Intent i = new Intent(getApplicationContext(), MensajesEnviarRecibir.class);
							startActivity(i);
						}
				    });
				}else{
					// Si el paciente no está conectado al doctor el boton comunicación actuará como acceso al formulario
					// para conectarse al doctor
					btn_comunicacion.setText(getString(R.string.HomeConectarConDoctor));
					textoBoton = getString(R.string.HomeConectarConDoctor);
					
						
					btn_comunicacion.setOnClickListener(new View.OnClickListener(){
				        	public void onClick(View view){
							 	Intent i = new Intent(getApplicationContext(), MiDoctor.class);
								startActivity(i);
						}
				      });
				}
			ObjetoMedicion ultimaMedicion= ControladorPersistencia.getInstance(context).getUltimaMedicion();
		if(ultimaMedicion!=null){
			aux=getString(R.string.HomeUltimaMedicion)+ultimaMedicion.getNivelGlucosa();
			textoMediciones=textoMediciones.concat("\n").concat(aux);
			btnMediciones.setText(textoMediciones);
		}
	}
			Mensaje ultimoMensaje = ControladorPersistencia.getInstance(context).getUltimoMensajeRecibido();
			if(ultimoMensaje!=null){
				aux = getString(R.string.HomeUltimoMensajeRecibido)+ ultimoMensaje.getMensaje();
				textoBoton=textoBoton.concat("\n").concat(aux);
				btn_comunicacion.setText(textoBoton);
				btn_comunicacion.setEnabled(true);
			}
	
	}
	
	/*
	 * Inflar el menu
	 * Segun el rol inflará un menu adecuado a los movimientos permitidos al usuario
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if(rol.equals(Config.ROLPACIENTE)){
			getMenuInflater().inflate(R.menu.global, menu);
		}else if(rol.equals(Config.ROLDOCTOR)){
			getMenuInflater().inflate(R.menu.global_doctor, menu);
		}
		
		return true;
	}
	
	/**
	 * Implementamos las opciones que aparecen en el ActionBar
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   
		boolean returnValue = true;
		Intent i;
		Toast toast=null;
	    switch (item.getItemId()) {
	 
		    case R.id.action_home:
		        break;
		    case R.id.action_micuenta:
		    	i = new Intent(getApplicationContext(), MiCuenta.class);
		    	startActivity(i);
		    	break;
		    case R.id.action_historial:
		    	 i = new Intent(getApplicationContext(), Historial.class);
		    	 startActivity(i);
		    	 break;
		    case R.id.action_nueva_medicion:
		    	i = new Intent(getApplicationContext(), Medicion.class);
		    	startActivity(i);
		    	break;
		    case R.id.action_midoctor:
		    	 i = new Intent(getApplicationContext(), MiDoctor.class);
				 startActivity(i);
				break;
			case R.id.action_pacientes:
				if(btnMediciones.isEnabled()){
					i = new Intent(getApplicationContext(), ListadoPacientes.class);
					startActivity(i);
				}
				else {
					 toast = Toast.makeText(context, getString(R.string.MensajeNoPacientes),Toast.LENGTH_LONG);
					 toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					 toast.show();
				}
				break;
			case R.id.action_comunicacion:
				if(btn_comunicacion.isEnabled()){
					i = new Intent(getApplicationContext(), Comunicacion.class);
					startActivity(i);
				}else {
					 toast = Toast.makeText(context, getString(R.string.MensajeNoComunicacionPacientes),Toast.LENGTH_LONG);
					 toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					 toast.show();
				}
				 break;
			case R.id.action_alertas:
				if(btn_consejos.isEnabled()){
					i = new Intent(getApplicationContext(), Alertas.class);
					startActivity(i);
					}else {
						 toast = Toast.makeText(context, getString(R.string.noAlertasEnSistema),Toast.LENGTH_LONG);
						 toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						 toast.show();
					}
		 				 
				 break;
			
	       default:
	        returnValue = super.onOptionsItemSelected(item);
	        break;
	    }
	 
	    return returnValue;
	}
	
	
}
