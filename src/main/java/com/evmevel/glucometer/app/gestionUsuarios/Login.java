package com.evmevel.glucometer.app.gestionUsuarios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.servidor.Conexion;
import com.evmevel.glucometer.app.servidor.ShareExternalServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Pantalla de Login con la que el usuario inicia sesión en su aplicación.
 * Controlamos la ejecución del login con la base de datos donde se almacena
 * cada usuario para tener una sesión y todos sus datos guardados.
 *
 */
public class Login extends Activity {
	
	
	private SharedPreferences prefs;
	private String nameStr, pwdStr;
	private boolean checking;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_login);
		
		// Comprobación que evita lanzar el login dos veces
		// Activada hasta que se reciba la respuesta del servidor
		checking = false;
		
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
		
		// Leemos preferencia inicializadas desde el registro
		prefs = getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
		nameStr = prefs.getString(Config.NOMBRE, null);
		pwdStr = prefs.getString(Config.PWD, "");
		
		
		// Ponemos el email y password guardados por defecto
		String emailStr = prefs.getString(Config.EMAIL, null);
		pwdStr = prefs.getString(Config.PWD, "");
		EditText passwordEditText = (EditText) findViewById(R.id.edt_password);
		passwordEditText.setText(pwdStr);
		final EditText mailEditText = (EditText) findViewById(R.id.edt_login);
		mailEditText.setText(emailStr);
				
		// Si el usuario olvida la contraseña se la enviamos por correo electrónico
		TextView recuperaPass = (TextView) findViewById(R.id.textView3);
	    recuperaPass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Leemos el email escrito en el momento de pulsar
				final String mail=  mailEditText.getText().toString();
				final ShareExternalServer share = new ShareExternalServer();

		        AsyncTask<Void, Void, String> recuperaPassTask = new AsyncTask<Void, Void, String>() {
		            @Override
		            protected String doInBackground(Void... params) {
		            	Log.d("Glucometer","Envío el siguiente mail: "+ mail);
		            	return share.recuperaPass(pwdStr ,mail);
		            }

		            @Override
		            protected void onPostExecute(String result) {
		            	Log.d("Glucometer","Respuesta recuperaPass: "+result);
		            	// Una respuesta vacía es un envío fallido
		            	Toast.makeText(getApplicationContext(),
                                getString(result.isEmpty() ? R.string.errorConexionServidor : R.string.EnvioPass),
                                Toast.LENGTH_LONG).show();
		            }

		        };

		        // Usamos AsyncTask por no meter trabas a la interfaz,
		        // para el envío de la petición.
		        recuperaPassTask.execute(null, null, null);
		  
			}
		});
			  
	    // Al pulsar login, enviamos el email y password al servidor para su comprobación.
		Button btnLogin = (Button) findViewById(R.id.btn_login);
	    btnLogin.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View view){
	            	
	            	if(checking==false){
	            	// Mediante un request enviamos el nombre de usuario y password
	            	// al servidor para su autorización y login
					ComprobarLogin();
					}
				}
			});
	    
	    // Al pulsar registro, navegamos al formulario donde podremos registrarnos.
		Button btnRegistro = (Button) findViewById(R.id.btn_registro);
	    btnRegistro.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View view){
	            	
	            	Intent i = new Intent(getApplicationContext(), Registro.class);
					startActivity(i);
					
				}
			});
	    
	    ComprobarLogin();
	    
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
	    }
	
	/**
	 * Obtenemos los datos introducidos por el usuario y los enviamos al servidor para
	 * hacer una comprobación de usuario y contraseña y poder dejar al usuario acceder con
	 * su sesión. Usamos AsyncTask para encolar la llamada y no bloquear la operación
	 * de la app.
	 * Llamamos a la función POST para lanzar al servidor una petición con los datos para comprobar
	 * si son correctos y leer la respuesta.
	 * Según la respuesta dirigiremos a una vista u otra, y si fallan los datos de acceso, indicaremos al
	 * usuario que son incorrectos
	 */
	private void ComprobarLogin() {
		
		checking= true;
		EditText passwordEditText = (EditText) findViewById(R.id.edt_password);
		final String passwordUser= String.valueOf(passwordEditText.getText());
		EditText mailEditText = (EditText) findViewById(R.id.edt_login);
		final String mailUser= String.valueOf(mailEditText.getText());
		
		AsyncTask<Void, Void, String> loginTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
            	
            	return POST("https://www.backend.example/GlucometerAPI/Login.php",mailUser, passwordUser);
            }

            @Override
            protected void onPostExecute(String respuesta) {
            	    Log.d("Glucometer","respuesta: "+respuesta);
            	    
					//Guardamos en preferencias los datos del usuario para no tener que volver a 
					//introducir el email y password la proxima vez que ejecute la app
            	    SharedPreferences.Editor editor = prefs.edit();
            	    if(respuesta.contains("paciente")){
            	    	editor.putString(Config.PWD, passwordUser);
            	    	editor.putString(Config.EMAIL, mailUser);
            	    	editor.putString(Config.ROL, Config.ROLPACIENTE);
            	    	editor.apply();
						
                   		// Lanzamos la vista Home para acceder a la aplicación
                    	
						Intent i = new Intent(getApplicationContext(), Home.class);
		            	startActivity(i);
		            	
		            	// Pedimos al servidor los datos del paciente
		            	Conexion c= new Conexion();
		            	c.obtenerDatosPaciente(mailUser, passwordUser, getApplicationContext());
            	    }else if(respuesta.contains("doctor")){
            	    	editor.putString(Config.PWD, passwordUser);
            	    	editor.putString(Config.EMAIL, mailUser);
            	    	editor.putString(Config.ROL, Config.ROLDOCTOR);
            	    	editor.apply();
						
                   		// Lanzamos la vista Home para acceder a la aplicación
                    	
						Intent i = new Intent(getApplicationContext(), Home.class);
		            	startActivity(i);
		            	
		            	// Pedimos al servidor los datos del doctor
		            	Conexion c= new Conexion();
		            	c.obtenerDatosDoctor(mailUser, passwordUser, getApplicationContext());
            	    	
					}
            	    
            	    // El login es incorrecto
            	    // Comprobamos si la respuesta contiene "incorrecto"
					// En este caso indicamos al usuario con un feedback visual que
					// ha introducido datos incorrectos.
					else if(respuesta.contains("incorrecto")) {
												
						TextView feedbackPwd = (TextView) findViewById(R.id.feedbackPwd);
						feedbackPwd.setVisibility(View.VISIBLE);
						
					}
					// Sin respuesta del servidor avisamos de que no se ha podido conectar
					else if(respuesta.isEmpty()) {
						Toast.makeText(getApplicationContext(), getString(R.string.errorConexionServidor), Toast.LENGTH_LONG).show();
					}
            	    checking = false;

            }

        };
        
        loginTask.execute(null, null, null);
		
		
		
	}
	
		 /**
		  * Método correspondiente al request, ánade los datos que comprueban que email y password introducidos
		  * por el usuario son correctos
		  * @param url dirección del servicio de login
		  * @param emailUser email del usuario
		  * @param passUser contraseña del usuario
		  * @return respuesta del servidor, o cadena vacía si falla la petición
		  */
		 private String POST(String url, String emailUser, String passUser){
		        InputStream inputStream = null;
		        String result = "";
		        try {
		 
		            // 1. Creamos el cliente
		            HttpClient httpclient = new DefaultHttpClient();
		 
		            // 2. Creamos el POST con el cliente
		            HttpPost httpPost = new HttpPost(url);
		 
		            // 3. Vinculamos los datos en una lista
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		            nameValuePairs.add(new BasicNameValuePair("login", emailUser));
		            nameValuePairs.add(new BasicNameValuePair("pass", String.valueOf(passUser)));
		            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            
		            // Ajustamos las cabeceras
		            httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
		            
		            // 4. Ejecutamos el POST
		            HttpResponse httpResponse = httpclient.execute(httpPost);
		            Log.d("Glucometer","StatusCode " + String.valueOf(httpResponse.getStatusLine().getStatusCode()));
		            if(httpResponse.getStatusLine().getStatusCode()== HttpStatus.SC_OK){
				            	
				            	// 5. recibimos la respuesta como inputStream
				            	inputStream = httpResponse.getEntity().getContent();
				 
				            	// 6. convertimos el inputStream a string
				            	if(inputStream != null)
				            		result = convertInputStreamToString(inputStream);
				            	else
				            		result = "Did not work!";
		            }
		 
		        } catch (Exception e) {
		            Log.d("AquaeQuiz", "Exception: " + e.getMessage());
		            e.printStackTrace();
		            
		        }
		 
		        return result;
		 
		    }

		    /**
		     * Convertimos el inputStream en string, para poderlo leer y comprobar el resultado
		     * @param inputStream flujo de la respuesta
		     * @return contenido del flujo como texto
		     * @throws IOException si falla la lectura
		     */
			private String convertInputStreamToString(InputStream inputStream) throws IOException{
		        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		        String line = "";
		        String result = "";
		        try {
		        	while((line = bufferedReader.readLine()) != null)
		        		result += line;
		        } finally {
		        	// Cerramos el flujo también si falla la lectura
		        	inputStream.close();
		        }
		        return result;
		 
		    }

		
			
			
	}
