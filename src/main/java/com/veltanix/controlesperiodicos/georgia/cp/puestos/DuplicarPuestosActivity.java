/*
 * Collects a prefix, a starting number and a count for copying an existing puesto, shows a live
 * sample of the resulting numbers, and returns those parameters to the calling activity; no
 * puestos are created here. startActivity passes the control, sector and puesto ids, which
 * cargarModelosDesdeIntent resolves through Contexto into mControl, mSector and mPuesto. Each edit
 * of the three fields reruns actualizarEjemplo. The duplicate action runs
 * validarYFinalizarActividad, which checks the input, can ask for an inspection type through
 * CreacionInspeccionHandler, and finishes with RESULT_OK and the parameters as extras.
 */
package com.veltanix.controlesperiodicos.georgia.cp.puestos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Sector;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;
import com.veltanix.controlesperiodicos.georgia.ui.OnTextChangedListener;
import com.veltanix.controlesperiodicos.georgia.ui.widgets.CampoNumericoWidget;
import com.veltanix.controlesperiodicos.georgia.ui.widgets.CampoTextualWidget;
import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;
import com.veltanix.controlesperiodicos.georgia.util.NumberFormats;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.text.ParseException;

public class DuplicarPuestosActivity extends Activity {
	final private Logger logger = new Logger(getClass().getSimpleName());
	
	/**
	 * These key names match the literal keys put into the result Intent in
	 * validarYFinalizarActividad.
	 */
	public static final String EXTRA_CANTIDAD = "cantidad";
	public static final String EXTRA_NUM_INICIO = "num_inicio";
	public static final String EXTRA_PREFIJO = "prefijo";
	public static final String EXTRA_TIPO_INSPECCION = "tipo_inspeccion";

	Puesto mPuesto;
	ControlPeriodico mControl;
	Sector mSector;
	CampoTextualWidget mPrefijo;
	CampoNumericoWidget mNumInicio;
	CampoNumericoWidget mCantidad;
	CheckBox mCrearInspeccion;
	TextView mEjemplo;
	/**
	 * Kept so that onPause can dismiss whichever validation dialog was shown last.
	 */
	private AlertDialog mDialog;
	
	/**
	 * Inicia un nueva actividad de duplicar puesto.
	 * 
	 * @param activity actividad encargada de iniciar la subactividad.
	 * @param requestCode si >= 0, este código es enviado de vuelta como parte de {@link android.app.Activity#onActivityResult}
	 * @param idControlPeriodico id del control periodico al cual pertenece el puesto a duplicar
	 * @param idSector id del sector al cual pertenece el puesto a duplicar
	 * @param idPuesto id del puesto a ser duplicado
	 */
	public static void startActivity(Activity activity, int requestCode, int idControlPeriodico, int idSector, int idPuesto) {
		Intent intent = new Intent(activity, DuplicarPuestosActivity.class);
		intent.putExtra("controlperiodico", idControlPeriodico);
		intent.putExtra("sector", idSector);
		intent.putExtra("puesto", idPuesto);
		activity.startActivityForResult(intent, requestCode);
		
		// The right-to-left slide here pairs with the left-to-right slide played in finish.
		activity.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_right_to_left_out);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (ActivityHelper.finalizarActividadSiNoHayContexto(this, logger))
			return;

		setContentView(R.layout.activity_duplicar_puesto);

		// Must run before validation, which reads mControl, mSector and mPuesto.
		cargarModelosDesdeIntent();
		
		// All three fields share one listener, so a change in any of them refreshes the sample
		// text.
		OnTextChangedListener editListener = new OnTextChangedListener() {
			@Override
			public void onTextChanged(String newValue) {
				actualizarEjemplo();
			}
		};
		
		mPrefijo = findViewById(R.id.numero_puesto_prefijo);
		mPrefijo.setOnTextChangedListener(editListener);
		
		mNumInicio = findViewById(R.id.numero_puesto_inicio);
		mNumInicio.setOnTextChangedListener(editListener);
		
		mCantidad = findViewById(R.id.cantidad_puestos);
		mCantidad.setOnTextChangedListener(editListener);
		
		mCrearInspeccion = findViewById(R.id.crear_actividad_con_puesto);
		
		mEjemplo = findViewById(R.id.ejemplo);

		// Fills the sample once with default values before the user types anything.
		actualizarEjemplo();
		
		// Configuracion del action bar - flecha volver
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Builds the sample from the current field values and substitutes defaults so that the preview
	 * always shows something: a missing start becomes 1, and a missing or non-positive count
	 * becomes 5. Numbers are zero-padded to three digits, so prefix "A", start 7 and count 3 show
	 * "A007, ..., A009", while count 2 lists "A007, A008". Numbers of four or more digits print
	 * unpadded.
	 */
	private void actualizarEjemplo() {
		String prefijo = mPrefijo.getText();
		int numInicio = parseInt(mNumInicio.getText());
		int cantidad = parseInt(mCantidad.getText());

		if (prefijo == null)
			prefijo = "";
		if (numInicio == -1)
			numInicio = 1;
		if (cantidad <= 0)
			cantidad = 5;
		
		if (cantidad == 1) {
			mEjemplo.setText(String.format("Ejemplo de numeración: %s%03d", prefijo, numInicio));
		} else if (cantidad == 2) {
			mEjemplo.setText(String.format("Ejemplos de numeración: %s%03d, %s%03d", prefijo, numInicio, prefijo, numInicio + 1));
		} else {
			mEjemplo.setText(String.format("Ejemplos de numeración: %s%03d, ..., %s%03d", prefijo, numInicio, prefijo, numInicio + cantidad - 1));
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Closes any dialog still open so that it does not stay up once the screen is left.
		if (mDialog != null)
			mDialog.dismiss();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_duplicar_puesto, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) { 
			case R.id.ab_duplicar_puesto:
				validarYFinalizarActividad();
				return true;
			case android.R.id.home:
				// The up arrow cancels with an empty result Intent.
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
				return true;
			default:
					return false;
		}
	}
	
	@Override
	public void finish() {
		// Every close, whether with a result or cancelled, plays the left-to-right slide.
		super.finish();
		
		overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
	}
	
	/**
	 * Validation differs from the preview: a missing or non-positive count is an error here
	 * instead of defaulting to 5, while a missing start still defaults to 1.
	 */
	private void validarYFinalizarActividad() {
		String prefijo = mPrefijo.getText();
		int cantidad = parseInt(mCantidad.getText());
		int numInicio = parseInt(mNumInicio.getText());

		if (prefijo == null)
			prefijo = "";
		
		// A prefix of 17 or more characters is rejected.
		if (prefijo.length() > 16) {
			mDialog = new AlertDialog.Builder(this)
				.setTitle("Prefijo muy largo")
				.setMessage("El prefijo debe ser menor a 17 caracteres")
				.setIcon(R.drawable.ic_dialog_alert_holo_dark)
				.setCancelable(true)
				.setPositiveButton("OK", null)
				.create();
			mDialog.show();
			return;
		}

		if (numInicio == -1)
			numInicio = 1;
		
		if (cantidad <= 0) {
			mDialog = new AlertDialog.Builder(this)
				.setTitle("Cantidad de puestos inválida")
				.setMessage("La cantidad de puestos a crear es inválida")
				.setIcon(R.drawable.ic_dialog_alert_holo_dark)
				.setCancelable(true)
				.setPositiveButton("OK", null)
				.create();
			mDialog.show();
			return;
		}
		
		// Each number the copy would produce is checked against the whole empresa, not just this
		// sector, and the first one already in use aborts with a dialog. For prefix "B", start 98
		// and count 3, the checked numbers are B098, B099 and B100.
		for (int n = numInicio; n < numInicio + cantidad; n++) {
			String numPuesto = String.format("%s%03d", prefijo, n);
			if (mControl.getEmpresa().buscarPuestoPorNumero(numPuesto) != null) {
				mDialog = new AlertDialog.Builder(this)
					.setTitle("Puesto ya existente")
					.setMessage(String.format("El puesto con número %s ya existe.\rDebe elegir una numeración diferente que no se superponga con puestos ya existentes.", numPuesto))
					.setIcon(R.drawable.ic_dialog_alert_holo_dark)
					.setCancelable(true)
					.setPositiveButton("OK", null)
					.create();
				mDialog.show();
				return;
			}
		}

		// With the checkbox on, the result waits until the user picks an inspection type, which is
		// added as the tipo_inspeccion extra. The prefix and start are copied into final locals
		// because the anonymous listener captures them.
		if (mCrearInspeccion.isChecked()) {
			final String prefijoFinal = prefijo;
			final int numInicioFinal = numInicio;
			new CreacionInspeccionHandler(
							this,
							mPuesto, 
							"Seleccione la actividad a asociar a los puestos",
							new CreacionInspeccionHandler.CreacionInspeccionHandlerListener() {	
								@Override
								public void onOpcionSeleccionada(int tipoInspeccion) {
									Intent data = new Intent();
									data.putExtra("sector", mSector.getId());
									data.putExtra("puesto", mPuesto.getId());
									data.putExtra("prefijo", prefijoFinal);
									data.putExtra("cantidad", cantidad);
									data.putExtra("num_inicio", numInicioFinal);
									data.putExtra("tipo_inspeccion", tipoInspeccion);
			
									// Comunicarse de vuelta con la actividad anterior
									setResult(Activity.RESULT_OK, data);
									finish();
								}
			
								@Override
								public void onInspeccionCreada(Inspeccion inspeccion) {
									// No se usa
								}
							}
												
						).mostrarOpcionesParaCreacion();
		} else {
			// Same extras as the inspection branch, without tipo_inspeccion.
			Intent data = new Intent();
			data.putExtra("sector", mSector.getId());
			data.putExtra("puesto", mPuesto.getId());
			data.putExtra("prefijo", prefijo);
			data.putExtra("cantidad", cantidad);
			data.putExtra("num_inicio", numInicio);
			
			// Comunicarse de vuelta con la actividad anterior
			setResult(Activity.RESULT_OK, data);	
			finish();
		}
	}

	/**
	 * Reads the three ids from the extras and resolves them in order: control, then empresa,
	 * sector and puesto. The first missing id or failed lookup logs an error and calls finish,
	 * leaving the later fields null; with no extras it returns without setting any model.
	 */
	private void cargarModelosDesdeIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || bundle.size() <= 0)
			return;

		int idControl, idSector, idPuesto;
		
		// Buscar control periodico
		idControl = bundle.getInt("controlperiodico", -1);
		if (idControl == -1) {
			logger.logError("cargarModelosDesdeIntent(): No se recibió el control periodico en el Intent. Se cierra la actividad.");
			finish();
			return;
		}
		
		// Buscar sector
		idSector = bundle.getInt("sector", -1);
		if (idSector == -1) {
			logger.logError("cargarModelosDesdeIntent(): No se recibió el sector en el Intent. Se cierra la actividad.");
			finish();
			return;
		}

		// Buscar puesto
		idPuesto = bundle.getInt("puesto", -1);
		if (idPuesto == -1) {
			logger.logError("cargarModelosDesdeIntent(): No se recibió el puesto en el Intent. Se cierra la actividad.");
			finish();
			return;
		}
				
		// Buscar el control periodico en el contexto de la aplicacion.
		mControl = Contexto.getCurrentContext().buscarControl(idControl);
		if (mControl == null) {
			logger.logError(String.format("cargarModelosDesdeIntent(): No se encontró el control periódico con id %d. Se cierra la actividad.", idControl));
			finish();
			return;
		}
		
		if (mControl.getEmpresa() == null) {
			logger.logError(String.format("cargarModelosDesdeIntent(): El control periódico con id %d no posee empresa asociada. Se cierra la actividad.", idControl));
			finish();
			return;			
		}
		
		mSector = mControl.getEmpresa().buscarSector(idSector);
		if (mSector == null) {
			logger.logError(String.format("cargarModelosDesdeIntent(): No se encontró el sector con id %d. Se cierra la actividad.", idSector));
			finish();
			return;
		}
		
		mPuesto = mSector.buscarPuesto(idPuesto);
		if (mPuesto == null) {
			logger.logError(String.format("cargarModelosDesdeIntent(): No se encontró el puesto con id %d. Se cierra la actividad.", idPuesto));
			finish();
			return;			
		}	
	}
	
	/**
	 * Returns -1 for null, empty or unparsable text, and callers treat -1 as missing. Parsing uses
	 * the app's default number format, and intValue truncates the parsed Number to an int.
	 */
	protected int parseInt(String text) {
		if (text == null || text.length() == 0)
			return -1;
		
		try {
			Number n = NumberFormats.getDefault().parse(text);
			return n.intValue();
		} catch (ParseException e) {
			return -1;
		}
	}

}
