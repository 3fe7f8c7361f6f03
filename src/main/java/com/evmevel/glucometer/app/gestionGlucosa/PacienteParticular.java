/*
 * Shows and edits one patient's record in one of two modes, chosen by the role saved in the shared
 * preferences named after Home. As doctor, the patient is loaded from ControladorPersistencia
 * using the phone passed in the launching intent. Disease notes, recommended level and
 * observations stay editable, while weight, height, birth date and photo are locked; saving
 * updates the local store and uploads the record. As patient, every field comes from the
 * preferences, the birth date is picked through a date dialog and the photo from the gallery.
 * Saving writes the fields back to the preferences and, when connected, uploads the record and the
 * stored photo to the doctor. The role read in onCreate also chooses which menu is inflated.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevel.glucometer.app.R;
import com.evmevel.glucometer.app.comunicacion.Alertas;
import com.evmevel.glucometer.app.comunicacion.Comunicacion;
import com.evmevel.glucometer.app.comunicacion.MensajesEnviarRecibir;
import com.evmevel.glucometer.app.comunicacion.MiDoctor;
import com.evmevel.glucometer.app.datos.ControladorPersistencia;
import com.evmevel.glucometer.app.gestionUsuarios.Home;
import com.evmevel.glucometer.app.gestionUsuarios.MiCuenta;
import com.evmevel.glucometer.app.servidor.ShareExternalServer;

import java.util.Calendar;

/**
 * Fields set in onCreate are shared by the click listeners, the photo result and the date dialog,
 * so onCreate must run before any of them.
 */
public class PacienteParticular extends Activity {


	private EditText edtEnfermedades;
	private EditText edtNivelrecomendado;
	private EditText edtObservaciones;
	private EditText edtPeso;
	private EditText edtAltura;
	private EditText edtFechaNacimiento;
	private Button guardarDatos;
    private ImageView imgContacto;
	/**
	 * Filled only in the doctor branch; the doctor's save path updates and uploads this same
	 * object.
	 */
	private ObjetoPaciente paciente;
	/**
	 * Phone number that keys the patient: the intent extra for a doctor, the stored telefono for a
	 * patient. It stays null for any other role and is then passed as null to the image lookup at
	 * the end of onCreate.
	 */
	private String idPaciente;
    /**
     * Set alongside idPaciente and read later by onCreateOptionsMenu to pick the menu.
     */
    private String rol;
	/**
	 * The preferences file named after Home, which holds the role, the patient's profile fields
	 * and the connection state; onActivityResult reassigns it to the same file.
	 */
	private SharedPreferences prefs;
	/**
	 * Application context, used for the toasts and to reach the persistence singleton.
	 */
	private Context context;
    /**
     * The activity itself, kept so the date dialog is built with an activity context.
     */
    private PacienteParticular activity;
    /**
     * Request code for the gallery pick; onActivityResult handles only this code.
     */
    private static final int SELECT_PHOTO = 100;



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		TextView txtEdad;
		TextView txtNivelGlucosa;
        TextView txtNombre;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_fichapaciente);

		context=getApplicationContext();
        activity=this;

		txtNombre = (TextView) findViewById(R.id.txt_nombrecontacto);
		txtNivelGlucosa = (TextView) findViewById(R.id.txt_nivel);
		txtEdad = (TextView) findViewById(R.id.txt_edad);
		guardarDatos=(Button) findViewById(R.id.btn_aceptar);
		edtEnfermedades= (EditText)  findViewById(R.id.edt_enfermedades);
		edtNivelrecomendado=(EditText)  findViewById(R.id.edt_nivelrecomendado);
		edtObservaciones=(EditText)  findViewById(R.id.edt_observaciones);
		edtPeso=(EditText)  findViewById(R.id.edt_peso);
		edtAltura=(EditText)  findViewById(R.id.edt_altura);
		edtFechaNacimiento=(EditText)  findViewById(R.id.edt_fechanac);
        imgContacto=(ImageView)  findViewById(R.id.imgcontacto);
		idPaciente=null;

		// The rol default ' ' matches neither role branch, so with no stored role none of the
		// fields are filled.
		prefs = getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
        TextView txtInsrFoto= (TextView) findViewById(R.id.textView4);
        txtInsrFoto.setVisibility(View.INVISIBLE);


		// Both branches here and the save handler test the same stored role string.
		if((prefs.getString("rol", " ").equals("doctor"))) //es el doctor
		{
            rol="doctor";
                // Phone extra supplied, for example, by PacientesAdapter when a doctor taps a
                // patient's photo.
                idPaciente=getIntent().getStringExtra("telefono");
               paciente=ControladorPersistencia.getInstance(getApplicationContext()).getPaciente(idPaciente);
            txtNombre.setText(paciente.getNombre());
			// The doctor view takes the age text from the stored patient, while the patient branch
			// computes the age itself from the stored milliseconds.
			txtEdad.setText(paciente.getEdadToString());
			edtEnfermedades.setBackgroundResource(R.drawable.bordeazul);
			edtNivelrecomendado.setBackgroundResource(R.drawable.bordeazul);
			edtObservaciones.setBackgroundResource(R.drawable.bordeazul);
			edtPeso.setBackgroundResource(R.drawable.bordeazul);
			edtAltura.setBackgroundResource(R.drawable.bordeazul);
			edtFechaNacimiento.setBackgroundResource(R.drawable.bordeazul);
			guardarDatos.setBackgroundResource(R.drawable.botonazul);

			edtEnfermedades.setText(paciente.getEnfermedades());
			edtNivelrecomendado.setText(String.valueOf(paciente.getNivelRecomendado()));
			edtObservaciones.setText(paciente.getObservaciones());
			edtPeso.setText(String.valueOf(paciente.getPeso()));
			edtAltura.setText(String.valueOf(paciente.getAltura()));
			// Weight, height, birth date and photo are display-only for the doctor; only the
			// patient branch lets them change.
			edtPeso.setEnabled(false);
			edtAltura.setEnabled(false);
            imgContacto.setEnabled(false);


			// '??' marks an unknown birth date; any other value must be a millisecond count as
			// text, because it goes through Long.parseLong.
			if (paciente.getFechaNacimiento().contentEquals("??")) {
				edtFechaNacimiento.setText(R.string.txt_fecha);
				edtFechaNacimiento.setEnabled(false);

			} else {
				Long nacimiento = Long.parseLong(paciente.getFechaNacimiento());
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(nacimiento);
				int dia = calendar.get(Calendar.DAY_OF_MONTH);
				int mes = calendar.get(Calendar.MONTH);
				int anyo = calendar.get(Calendar.YEAR);
				// Calendar months run from 0 to 11, so the array is indexed directly: a date of 5
				// March gives 5 + ' de ' + meses[2] + ' de ' + year.
				String[] meses = getResources().getStringArray(R.array.meses_array);
				String formatFecha = dia + " de " + meses[mes] + " de " + anyo;
				edtFechaNacimiento.setText(formatFecha);
				edtFechaNacimiento.setEnabled(false);


			}
		}

		else if ((prefs.getString("rol", " ").equals("paciente"))) // eres un paciente
		{
            rol="paciente";
            // The patient's own phone is the key for the glucose average and the stored photo.
            idPaciente=prefs.getString("telefono","");
			txtNombre.setText(prefs.getString("nombre", ""));
            // 'nacimineto' is the same key the date dialog writes and the save handler reads. '??'
            // again means not set, and the age label then shows '??'.
            final	String textNacimiento=prefs.getString("nacimineto", "??");
			if (textNacimiento.contentEquals("??")) {
				txtEdad.setText(textNacimiento);

			} else {
				Long nacimiento = Long.parseLong(textNacimiento);
				Long hoy=System.currentTimeMillis();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(nacimiento);
				int añoNacimiento = calendar.get(Calendar.YEAR);
                int dia = calendar.get(Calendar.DAY_OF_MONTH);
                int mes = calendar.get(Calendar.MONTH);
                String[] meses = getResources().getStringArray(R.array.meses_array);
                String formatFecha = dia + " de " + meses[mes] + " de " + añoNacimiento;
                // In the patient branch the formatted birth date is written here; when the date is
                // '??' the field is left untouched.
                edtFechaNacimiento.setText(formatFecha);
				// The same Calendar is reused for today only after the birth year, month and day
				// have been read from it.
				calendar.setTimeInMillis(hoy);
				int añoActual = calendar.get(Calendar.YEAR);
				// Difference of calendar years, less one before the birthday in the current year:
				// born 1990-12-31 and checked on 2024-01-01 it gives 33.
				int edad = añoActual - añoNacimiento;
				if (calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH) < mes * 100 + dia)
					edad--;
				txtEdad.setText(String.valueOf(edad));


			}
			// Only the patient can change the birth date, and only through the dialog.
			edtFechaNacimiento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lanzarDialogoFechaNacimiento();
                }


		});
			// Al tocar la foto se abre la galería para elegir una nueva
			imgContacto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picked image comes back through onActivityResult under SELECT_PHOTO.
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_PHOTO);
				}
			});

			edtEnfermedades.setText(prefs.getString("enfermedades", ""));
			edtNivelrecomendado.setText(prefs.getString("nivelrecomendado", ""));
			// The recommended level is shown to the patient, but only the doctor can set it.
			edtNivelrecomendado.setEnabled(false);
			edtObservaciones.setText(prefs.getString("observaciones", ""));
			edtPeso.setText(prefs.getString("peso", ""));
			edtAltura.setText(prefs.getString("altura", ""));
			String textoMedia = getString(R.string.txt_media);

			// The txt_media text must contain the literal '200', which is replaced by the stored
			// average of this patient's readings up to the current time; without that substring
			// the text is shown unchanged.
			textoMedia = textoMedia.replace("200", ControladorPersistencia.getInstance(getApplicationContext()).getMediaMediciones(idPaciente, String.valueOf(System.currentTimeMillis())));
			txtNivelGlucosa.setText(textoMedia);


			ImageView mensaje = (ImageView) findViewById(R.id.btn_enviarsms);
			mensaje.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// '??' means no doctor phone is stored, so messaging is refused with a toast.
					if (prefs.getString("doctortelefono", "??").contentEquals("??")) {
						Toast.makeText(context, getString(R.string.avisoDesconectado), Toast.LENGTH_LONG).show();
					} else {
						Intent  i = new Intent(getApplicationContext(), MensajesEnviarRecibir.class);
						startActivity(i);
					}
				}
			});



		}

		// On each click the role is read again from the preferences, not from the rol field.
		guardarDatos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String strEnfermedades=String.valueOf(edtEnfermedades.getText());
				final String strNivelrecomendado= String.valueOf(edtNivelrecomendado.getText());
				final String strObservaciones=String.valueOf(edtObservaciones.getText());
				final String strPeso =String.valueOf(edtPeso.getText());
				// Not final, because an empty height is turned into '0' before it is saved.
				String strAltura=String.valueOf(edtAltura.getText());


				if ((prefs.getString("rol", " ").equals("doctor"))) // si es el doctor
				{
					paciente.setEnfermedades(strEnfermedades);

					// An empty field is saved as 0; any other text must be a whole number for
					// Integer.valueOf.
					if (TextUtils.isEmpty(strNivelrecomendado)) {
						paciente.setNivelRecomendado(0);

					} else {
						paciente.setNivelRecomendado(Integer.valueOf(strNivelrecomendado));
					}
					paciente.setObservaciones(strObservaciones);
					// The record is saved locally first. The upload then runs on a background
					// thread and shows its own toast when it finishes.
					ControladorPersistencia.getInstance(getApplicationContext()).updatePaciente(paciente);

                    //ENVIAMOS NUESTROS CAMBIO AL SERVIDOR
					final ShareExternalServer share= new ShareExternalServer();
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							// The doctor's upload is keyed by the patient's phone, while the
							// patient's upload below is keyed by the doctor's phone.
							return share.enviarPaciente(String.valueOf(paciente.getTelefono()), paciente);
						}

						@Override
						protected void onPostExecute(final String success) {

							// An empty result is a failed upload, and the user is told so.
							Toast.makeText(getApplicationContext(), getString(success.isEmpty() ? R.string.errorConexionServidor : R.string.datosPacienteGuardadoEnviado), Toast.LENGTH_LONG).show();
						}


					}.execute(null, null, null);

					// Shown at once, so the local-save message appears before the upload's result
					// toast.
					Toast toast = Toast.makeText(context, getString(R.string.PacienteParticularExitoGuardarDatos), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();



				}


				else if ((prefs.getString("rol", " ").equals("paciente"))) // es un paciente

				{
					SharedPreferences.Editor editor = prefs.edit();

					editor.putString("enfermedades", strEnfermedades);
					editor.putString("observaciones", strObservaciones);
					// Empty height and weight are stored as '0' so that the Integer.valueOf calls
					// below have digits to parse.
					if (TextUtils.isEmpty(strAltura)) {
						strAltura = "0";
					}
					editor.putString("altura", strAltura);


					if (TextUtils.isEmpty(strPeso)) {


						editor.putString("peso", "0");

					} else {
						editor.putString("peso", strPeso);

					}
					// apply updates the in-memory preferences at once, so the reads that follow
					// see these values even before the disk write finishes.
					editor.apply();

					// With no birth date stored, the current time is used and the computed age is
					// 0.
					final String strNacimiento=prefs.getString("nacimineto", String.valueOf(System.currentTimeMillis()));

						Long nacimiento = Long.parseLong(strNacimiento);
						Long hoy = System.currentTimeMillis();
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(nacimiento);
						int añoNacimiento = calendar.get(Calendar.YEAR);
						// Month and day are packed as month*100+day so that one integer comparison
						// orders dates within a year. For 15 March the value is 2*100+15=215;
						// checked on 10 June (510), today is not smaller, so no year is taken off.
						int diaNacimiento = calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
						calendar.setTimeInMillis(hoy);
						int añoActual = calendar.get(Calendar.YEAR);
						// Less one before the birthday in the current year
						int edad = añoActual - añoNacimiento;
						if (calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH) < diaNacimiento)
							edad--;
						txtEdad.setText(String.valueOf(edad));


                        // The patient's level sent is the running average kept by Medicion, and the
                        // birth date sent is the raw millisecond string.
                        final ObjetoPaciente pacienteEnviar = new ObjetoPaciente(prefs.getString("nombre",""),prefs.getInt("media",0),Integer.valueOf(prefs.getString("nivelrecomendado","0")),prefs.getString("enfermedades",""),
                                prefs.getString("observaciones",""),Integer.valueOf(prefs.getString("peso","0")),Integer.valueOf(prefs.getString("altura","0")),strNacimiento,prefs.getString("telefono",""),prefs.getString("email","")
                                ,prefs.getString("direccion","")  ,prefs.getString("poblacion",""),prefs.getString("pais",""));



                    	//ENVIAMOS NUESTROS CAMBIO AL SERVIDOR


                        if (prefs.getString("estadoconexion", "desconectado").contentEquals("conectado"))
                        {

                            // Uploads start only when estadoconexion is 'conectado'; otherwise the
                            // changes stay local and only the save toast appears.
                            final ShareExternalServer share= new ShareExternalServer();
                            new AsyncTask<Void, Void, String>() {
                                @Override
                                protected String doInBackground(Void... params) {
                                    return share.enviarPaciente(prefs.getString("doctortelefono", " "), pacienteEnviar);
                                }

                                @Override
                                protected void onPostExecute(final String success) {

                                    // An empty result is a failed upload
                                    Toast.makeText(context, getString(success.isEmpty() ? R.string.errorConexionServidor : R.string.datosPacienteGuardadoEnviado), Toast.LENGTH_LONG).show();
                                }


                            }.execute(null, null, null);

                            // The stored photo, if there is one, is sent after the record in its
                            // own background task, to the same doctor phone.
                            if(ControladorPersistencia.getInstance(context).getImage(idPaciente)!=null) {
                                final Bitmap bm = ControladorPersistencia.getInstance(context).getImage(idPaciente);
                                if (bm != null) {
                                    new AsyncTask<Void, Void, String>() {
                                        @Override
                                        protected String doInBackground(Void... params) {
                                            ShareExternalServer share2 = new ShareExternalServer();
                                            return share2.enviarFotoPaciente(prefs.getString("doctortelefono", " "), idPaciente, bm);
                                        }

                                        @Override
                                        protected void onPostExecute(final String success) {

                                            Toast.makeText(context, success.isEmpty() ? getString(R.string.errorConexionServidor) : "Se ha enviado la imagen con éxito", Toast.LENGTH_LONG).show();
                                        }


                                    }.execute(null, null, null);

                                }
                            }

                        }
                    // Shown whether or not any upload was started.
                    Toast toast = Toast.makeText(context, getString(R.string.PacienteParticularExitoGuardarDatos), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
					}

			}

		});


        // Runs for both roles: when a photo is stored for idPaciente, it replaces the layout's
        // image.
        if(ControladorPersistencia.getInstance(context).getImage(idPaciente)!=null) {
            Bitmap bm = ControladorPersistencia.getInstance(context).getImage(idPaciente);
            if (bm != null) {
                imgContacto.setImageBitmap(bm);
            }
        }


	}




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch(requestCode) {
            case SELECT_PHOTO:
                // A cancelled pick returns a result other than RESULT_OK and changes nothing.
                if(resultCode == RESULT_OK){
                    Uri selectedImage = imageReturnedIntent.getData();
                    // The picked content URI is resolved to a file path through the MediaStore
                    // DATA column, and the bitmap is then decoded from that path.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();

                    Bitmap yourSelectedImage = BitmapFactory.decodeFile(filePath);
                    // decodeFile returns null when the file can't be decoded, and then nothing is
                    // stored or shown.
                    if(yourSelectedImage!=null) {
					    prefs = getSharedPreferences(Home.class.getSimpleName(), Context.MODE_PRIVATE);
                        // The image is keyed by the phone in the preferences, the same key the
                        // patient branch uses for idPaciente.
                        final String idPacienteTemp=prefs.getString("telefono","");
						ControladorPersistencia.getInstance(context).setImagenPaciente(idPacienteTemp,yourSelectedImage);
                        imgContacto.setImageBitmap(yourSelectedImage);

							}
                	}
                }
    }

	/**
	 * Shows a date picker seeded with the stored birth date, or with today when none is stored. On
	 * accept it saves the chosen date as a millisecond string under 'nacimineto' and shows it
	 * formatted in the birth date field.
	 */
	private void lanzarDialogoFechaNacimiento(){

		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		dialogo1.setTitle(getString(R.string.TituloDialogoFechaNacimiento));
		// Only the two buttons close the dialog.
		dialogo1.setCancelable(false);


		View viewDialog = inflater.inflate(R.layout.dialog_fecha, null);
		dialogo1.setView(viewDialog);
		dialogo1.create();



		final DatePicker datePicker = (DatePicker) viewDialog.findViewById(R.id.datePicker);
		// now is fixed when the dialog opens and is the upper limit checked on accept.
		final Long now=System.currentTimeMillis();
		String fechaNacimiento=prefs.getString("nacimineto", String.valueOf(now));
		final Calendar calendar = Calendar.getInstance();
		// An absent key falls back to now, so the picker opens on today.
		calendar.setTimeInMillis(Long.parseLong(fechaNacimiento));
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// The picker refuses dates after the current moment; its lower limit is set just below.
		datePicker.setMaxDate(System.currentTimeMillis());

		Calendar minDateCalendar = Calendar.getInstance();
		minDateCalendar.set(Calendar.YEAR, 1920);
		// Month index 1 with day 1 makes 1 February 1920 the earliest date the picker offers.
		minDateCalendar.set(Calendar.MONTH, 1);
		minDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
		datePicker.setMinDate(minDateCalendar.getTimeInMillis());
		datePicker.setCalendarViewShown(false);

		dialogo1.setPositiveButton(getString(R.string.BotonAceptar), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int id) {

				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int dayOfMonth = datePicker.getDayOfMonth();
				// Only the year, month and day change; the time of day stays from the stored
				// value, or from now when none was stored.
				calendar.set(year, month, dayOfMonth);
				Long fechaInMillis=calendar.getTimeInMillis();
				// A date later than the moment the dialog opened is not saved, and a warning toast
				// is shown instead.
				if (now>=fechaInMillis) {

					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("nacimineto", String.valueOf(fechaInMillis));
					editor.apply();

					String[] meses = getResources().getStringArray(R.array.meses_array);
					// Same '<day> de <month name> de <year>' format that onCreate uses, so the
					// field looks the same before and after an edit.
					String formatFecha = dayOfMonth + " de " + meses[month] + " de " + year;
					edtFechaNacimiento.setText(formatFecha);
					dialog.cancel();
				} else {

					Toast toast = Toast.makeText(context, getString(R.string.WarningFechaMedicion), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}

			}
		});

		dialogo1.setNegativeButton(getString(R.string.BotonCancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
			}
		});


		dialogo1.show();


	}


    //ACTION BAR
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // rol, set in onCreate, picks the patient or the doctor menu.
        if(rol.equals("paciente"))
        {
            getMenuInflater().inflate(R.menu.global, menu);
        }
        else if (rol.equals("doctor"))
        {
            getMenuInflater().inflate(R.menu.global_doctor, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;

        // Each destination is started and this activity is then finished, so it is not kept on the
        // back stack; unknown ids go to the superclass.
        switch(item.getItemId())
        {
            case R.id.action_comunicacion:
                i= new Intent(getApplicationContext(), Comunicacion.class);
                startActivity(i);
                finish();
                return true;
            case R.id.action_midoctor:
                i= new Intent(getApplicationContext(), MiDoctor.class);
                startActivity(i);
                finish();
                return true;
            case R.id.action_historial:
                i= new Intent(getApplicationContext(), Historial.class);
                startActivity(i);
                finish();
                return true;

            case R.id.action_home:
                i= new Intent(getApplicationContext(), Home.class);
                startActivity(i);
                finish();
                return true;

            case R.id.action_micuenta:
                i= new Intent(getApplicationContext(), MiCuenta.class);
                startActivity(i);
                finish();
                return true;

            case R.id.action_nueva_medicion:
                i= new Intent(getApplicationContext(), Medicion.class);
                startActivity(i);
                finish();
                return true;

            case R.id.action_alertas:
                i= new Intent(getApplicationContext(), Alertas.class);
                startActivity(i);
                finish();
                return true;


            case R.id.action_pacientes:
                i= new Intent(getApplicationContext(), ListadoPacientes.class);
                startActivity(i);
                finish();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
