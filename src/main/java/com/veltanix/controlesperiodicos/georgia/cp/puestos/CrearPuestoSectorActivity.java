/*
 * Lets the user create a new sector puesto or edit an existing one, chosen by whether the Intent
 * action is the CREARPUESTO action. onCreate binds the form and hides the enabled checkbox when
 * creating. In edit mode onResume fills the form from the model only once, while
 * onSaveInstanceState and onRestoreInstanceState carry typed values across recreation.
 * guardarPuestoYFinalizarActividad validates the input, applies it to a new or existing
 * PuestoSector and finishes with RESULT_OK. The control, sector and puesto ids it uses are
 * inherited fields, resolved through the shared Contexto.
 */
package com.veltanix.controlesperiodicos.georgia.cp.puestos;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.modelo.Sector;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.PuestoSector;
import com.veltanix.controlesperiodicos.georgia.ui.CodigoDeBarrasOnClickListener;
import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;
import com.veltanix.controlesperiodicos.georgia.util.RandomTempIdGenerator;

public class CrearPuestoSectorActivity extends CrearPuestoActivity {
	/**
	 * Set in onRestoreInstanceState and on the first onResume, so onResume can tell that the
	 * fields already hold user input and must not be reloaded from the model.
	 */
	private boolean mStateRestored;

	private static final String KEY_FOTOS_REQUERIDAS = "fotos_requeridas";
	private static final String KEY_PUESTO_HABILITADO = "puesto_habilitado";

	private EditText mNumeroPuesto;
	private EditText mUbicacion;
	private EditText mCodigoDeBarras;
	private CheckBox mFotosRequeridasCuandoHayErrores;
	private CheckBox mPuestoHabilitado;

	private static final String KEY_NUMERO_PUESTO = "nro_puesto";
	private static final String KEY_UBICACION = "ubicacion";
	private static final String KEY_CODIGOBARRAS = "codigobarras";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Ends setup early when the helper reports no current Contexto, so no layout is set and no
		// model lookups run.
		if (ActivityHelper.finalizarActividadSiNoHayContexto(this, null))
			return;
		
		setContentView(R.layout.activity_crear_puesto_sector);
		// When the Intent data cannot be loaded, the activity finishes before any view is bound,
		// so the view fields stay unset.
		if (!cargarDatosDesdeIntent()) {
			finish();
			return;
		}
		
        ImageView imageView = findViewById(R.id.btn_codigobarras);
        // The scan listener is given this activity; onCodigoDeBarrasEscaneado below puts a scanned
        // value into the barcode field.
        imageView.setOnClickListener(new CodigoDeBarrasOnClickListener(this, 11));
        
		mNumeroPuesto = findViewById(R.id.numero_puesto);
		mUbicacion = findViewById(R.id.ubicacion);
		mCodigoDeBarras = findViewById(R.id.codigobarras);
		mFotosRequeridasCuandoHayErrores = findViewById(R.id.chk_fotos_requeridas);
		mPuestoHabilitado = findViewById(R.id.chk_puesto_habilitado);
		// Creation always produces an enabled puesto, so the enabled checkbox is shown only when
		// editing.
		if (getIntent().getAction().equals("com.veltanix.controlesperiodicos.georgia.actions.CREARPUESTO"))
			mPuestoHabilitado.setVisibility(View.GONE);
		
		// Configuracion del action bar - Titulo y flecha volver
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// All five form values are saved so that a recreated screen shows the user's unsaved input
		// rather than the model's values.
		outState.putString(KEY_NUMERO_PUESTO, mNumeroPuesto.getText().toString());
		outState.putString(KEY_CODIGOBARRAS, mCodigoDeBarras.getText().toString());
		outState.putString(KEY_UBICACION, mUbicacion.getText().toString());
		outState.putBoolean(KEY_FOTOS_REQUERIDAS, mFotosRequeridasCuandoHayErrores.isChecked());
		outState.putBoolean(KEY_PUESTO_HABILITADO, mPuestoHabilitado.isChecked());

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mNumeroPuesto.setText(savedInstanceState.getString(KEY_NUMERO_PUESTO));
		mUbicacion.setText(savedInstanceState.getString(KEY_UBICACION));
		mCodigoDeBarras.setText(savedInstanceState
				.getString(KEY_CODIGOBARRAS));
		// Both checkboxes default to checked if their key is missing from the Bundle.
		mFotosRequeridasCuandoHayErrores
				.setChecked(savedInstanceState.getBoolean(KEY_FOTOS_REQUERIDAS,
						true));
		mPuestoHabilitado
				.setChecked(savedInstanceState.getBoolean(KEY_PUESTO_HABILITADO,
						true));

		// Necesitamos este flag porque onResume es llamado despues de
		// onRestoreInstanceState
		// Si el puesto esta siendo modificado y su estado ya fue restaurado (/mas
		// actual/), no debemos sobreescribirlo
		// con el valor guardado en la base de datos
		mStateRestored = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mStateRestored)
			return;

		// In edit mode the model values are loaded once per screen, so returning from the scanner
		// or another screen keeps unsaved field edits.
		mStateRestored = true;
		// Only edit mode loads values; in create mode the form keeps the layout's defaults. The
		// cast assumes the puesto found in this sector is a PuestoSector.
		if (!getIntent().getAction().equals("com.veltanix.controlesperiodicos.georgia.actions.CREARPUESTO")) {
			// Editar puesto. Cargar valores existentes en los EditText
			PuestoSector puesto = (PuestoSector) Contexto.getCurrentContext()
					.buscarControl(mIdControl).getEmpresa()
					.buscarSector(mIdSector)
					.buscarPuesto(mIdPuesto);
			TextView titulo = findViewById(R.id.titulo);
			titulo.setText("Editar puesto");
			cargarPuestoEnPantalla(puesto);
		}
	}

	@Override
	protected void onCodigoDeBarrasEscaneado(String codigoBarras) {
		// Looks up the same view as mCodigoDeBarras, so a scan overwrites any code the user typed.
		EditText text = findViewById(R.id.codigobarras);
		text.setText(codigoBarras);
	}

	/* Carga del puesto para editar */
	private void cargarPuestoEnPantalla(PuestoSector puesto) {
		mNumeroPuesto.setText(puesto.getNumero());
		mUbicacion.setText(puesto.getUbicacion());
		mCodigoDeBarras.setText(puesto.getCodigoDeBarras());
		mFotosRequeridasCuandoHayErrores.setChecked(puesto.getFotosRequeridasCuandoHayErrores());
		mPuestoHabilitado.setChecked(puesto.getHabilitado());
	}

	@Override
	protected void guardarPuestoYFinalizarActividad() {
		String numeroPuesto = mNumeroPuesto.getText().toString();
		// Number and location are required and are checked in that order. The first missing one
		// shows an error and keeps the screen open; the barcode may be empty.
		if (numeroPuesto.length() == 0) {
			mostrarDialogoDeError("No se ingresó un número de puesto");
			return;
		}

		String ubicacionPuesto = mUbicacion.getText().toString();
		if (ubicacionPuesto.length() == 0) {
			mostrarDialogoDeError("No se ingresó una ubicación");
			return;
		}
		
		String codigoBarras = mCodigoDeBarras.getText().toString();
		boolean fotosRequeridas = mFotosRequeridasCuandoHayErrores.isChecked();
		boolean puestoHabilitado = mPuestoHabilitado.isChecked();

		boolean crearPuesto = getIntent().getAction().equals(
				"com.veltanix.controlesperiodicos.georgia.actions.CREARPUESTO");
		PuestoSector puesto;
		Sector sector = Contexto.getCurrentContext().buscarControl(mIdControl)
				.getEmpresa().buscarSector(mIdSector);

		if (crearPuesto) {
			// Crear nuevo puesto
			if (sector.buscarPuestoPorNumero(numeroPuesto) != null) {
				mostrarDialogoDeError(String.format("Ya existe un puesto con el número '%s'.", numeroPuesto));
				return;
			}

			// The new puesto gets a temporary random id and order 0, and it is always enabled
			// whatever the hidden checkbox holds.
			int idPuesto = RandomTempIdGenerator.getNewId();

			puesto = new PuestoSector();
			puesto.setId(idPuesto);
			puesto.setOrden(0);
			puesto.setHabilitado(true);
		} else {
			// Modificar puesto existente
			puesto = (PuestoSector) sector.buscarPuesto(mIdPuesto);

			Puesto otroPuesto = sector.buscarPuestoPorNumero(numeroPuesto);
			// Comparing by identity lets an edited puesto keep its own number. Saving puesto 5 as
			// 5 passes, while renaming it to 6 fails if another puesto already has number 6.
			if (otroPuesto != null && otroPuesto != puesto) {
				mostrarDialogoDeError(String.format("Ya existe un puesto con el número '%s'.", numeroPuesto));
				return;
			}

			// Edits change the model object held by the sector directly and mark it as edited; the
			// enabled checkbox applies only here.
			puesto.setFueEditado(true);
			puesto.setHabilitado(puestoHabilitado);
		}

		puesto.setNumero(numeroPuesto);
		puesto.setUbicacion(ubicacionPuesto);
		puesto.setCodigoDeBarras(codigoBarras);
		puesto.setFotosRequeridasCuandoHayErrores(fotosRequeridas);

		// Comunicarse de vuelta con la actividad anterior
		Intent data = new Intent();
		// Only creation returns the puesto as an extra, because the new object is not added to the
		// sector here. Edits need no payload, since the sector already holds the changed object.
		if (crearPuesto)
			data.putExtra("puesto", (PuestoSector) puesto);
		setResult(RESULT_OK, data);

		finish();
	}

}
