/*
 * Lets the user fill in a fire extinguisher's number, barcode, brand, type, capacity, manufacture
 * date and two expiry dates, then returns the resulting EquipoExtintor to the caller as a result
 * extra. onCreate picks edit mode when the action is EDITARELEMENTO, looking the equipment up by
 * ids in the intent, or create mode for CREARELEMENTO, optionally with a preset type and capacity.
 * Brand, type and capacity are held as catalog ids in fields set by the picker dialogs or by the
 * configurar methods. The menu save action validates those ids and the text fields before building
 * the result. Every AlertDialog shown is kept in mDialog so onPause can dismiss it.
 */
package com.veltanix.controlesperiodicos.georgia.cp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.contexto.InfoExtintor;
import com.veltanix.controlesperiodicos.georgia.contexto.MarcaElemento;
import com.veltanix.controlesperiodicos.georgia.contexto.TipoElemento;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.CapacidadExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.EquipoExtintor;
import com.veltanix.controlesperiodicos.georgia.ui.DatePickerDialogFragment;
import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;
import com.veltanix.controlesperiodicos.georgia.util.Constants;
import com.veltanix.controlesperiodicos.georgia.util.NumberFormats;
import com.veltanix.controlesperiodicos.georgia.util.RandomTempIdGenerator;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*******************************************************************************************************************
 * Actividad usada para crear un nuevo equipo extintor o editar uno existente.
 *******************************************************************************************************************/
public class CrearEquipoExtintorActivity extends Activity {

	/**
	 * Request code for the barcode capture activity; onActivityResult only reads the scan when the
	 * reply carries this code together with RESULT_OK.
	 */
	private static final int REQUEST_CODE_SCAN = 11;
	/**
	 * Catalog id of the chosen brand, or -1 while nothing is chosen; the type and capacity ids use
	 * the same -1 sentinel, and saving refuses to proceed while any of them is -1.
	 */
	private int mIdMarcaSeleccionada = -1;
	/**
	 * Last AlertDialog shown by this activity, so onPause can dismiss it; each new dialog
	 * overwrites the reference, and the date picker fragments are not tracked here.
	 */
	private Dialog mDialog;
	private final Logger logger;
	/**
	 * Equipment being edited, only set in edit mode; saving mutates this instance instead of
	 * creating a new one.
	 */
	private EquipoExtintor mEquipoEnEdicion;
	private int mIdTipoSeleccionado = -1;
	private int mIdCapacidadSeleccionada = -1;
	/**
	 * Result extra key under which the saved EquipoExtintor is returned to the caller.
	 */
	public static final String EXTRA_RESULT_ELEMENTO = "elemento";
	/**
	 * Optional int extras for create mode; when present they preset the type and capacity and hide
	 * their list buttons.
	 */
	public static final String EXTRA_TIPO_EQUIPO = "tipo_equipo";
	public static final String EXTRA_CAPACIDAD_EQUIPO = "capacidad_equipo";
	
	public CrearEquipoExtintorActivity(){
		super();
		logger = new Logger(getClass().getSimpleName());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stops before inflating the layout when the helper reports no current Contexto, since
		// every later step reads catalogs from Contexto.getCurrentContext().
		if ( ActivityHelper.finalizarActividadSiNoHayContexto(this, null)) {
			return;
		}
		
		setContentView(R.layout.activity_crear_equipo_extintor);
		
		Contexto contexto = Contexto.getCurrentContext();
		
		ImageView imageView = (ImageView)findViewById(R.id.btn_codigobarras);
		imageView.setOnClickListener(new CodigoDeBarrasOnClickListener());
		imageView = (ImageView)findViewById(R.id.btn_lista_marcas);
		// Each list button gets its catalog list from the current context once, at creation; the
		// listeners keep those list references for every dialog they build.
		imageView.setOnClickListener(new ListaMarcasOnClickListener(contexto.getInfoExtintores().getMarcasDisponibles()));
		imageView = (ImageView)findViewById(R.id.btn_lista_tipos);
		imageView.setOnClickListener(new ListaTiposOnClickListener(contexto.getInfoExtintores().getTiposDisponibles()));
		imageView = (ImageView)findViewById(R.id.btn_lista_capacidades);
		imageView.setOnClickListener(new ListaCapacidadesOnClickListener(contexto.getInfoExtintores().getCapacidadesDisponibles()));
		imageView = (ImageView)findViewById(R.id.btn_fecha_vencimiento_ph);
		imageView.setOnClickListener(new FechaVencimientoPHOnClickListener());
		imageView = (ImageView)findViewById(R.id.btn_fecha_vencimiento_carga);
		imageView.setOnClickListener(new FechaVencimientoCargaOnClickListener());
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Fields are only filled from the intent on first creation; after a recreation with saved
		// state, the fields keep their own text and the selection ids, the hidden list buttons and
		// mEquipoEnEdicion are restored in the else branch.
		if ( savedInstanceState == null ) {
			Intent intent = this.getIntent();
			if( intent != null ) {
				// Edit mode: if the ids in the intent do not lead to an existing equipment, the
				// activity finishes without setting a result.
				if( intent.getAction() != null && intent.getAction().equals("com.veltanix.controlesperiodicos.georgia.actions.EDITARELEMENTO") ) {
					mEquipoEnEdicion = recuperarEquipoDesdeIntent();
					if ( mEquipoEnEdicion == null) {
						finish();
						return;
					}
					
					TextView tv = (TextView)findViewById(R.id.titulo);
					tv.setText("Editar equipo");
					
					cargarEquipoExtintorEnPantalla(mEquipoEnEdicion);
				}
				else if( "com.veltanix.controlesperiodicos.georgia.actions.CREARELEMENTO".equals(intent.getAction())){
					// -1 is the sentinel for a missing extra; any other value fixes the type for
					// this equipment and hides its picker.
					int tipoEquipo = intent.getIntExtra(EXTRA_TIPO_EQUIPO, -1);
					if( tipoEquipo != -1 ) {
						this.configurarTipoDeEquipo(tipoEquipo);
					}
					
					int capacidadEquipo = intent.getIntExtra(EXTRA_CAPACIDAD_EQUIPO, -1);
					if( capacidadEquipo != -1 ) {
						this.configurarCapacidadDeEquipo(capacidadEquipo);
					}
				}
			}
		}
		else {
			// Restores the ids and the visibility of the two list buttons saved in
			// onSaveInstanceState; a missing visibility key reads as 0, which is View.VISIBLE.
			mIdMarcaSeleccionada = savedInstanceState.getInt("marca", -1);
			mIdTipoSeleccionado = savedInstanceState.getInt("tipo", -1);
			mIdCapacidadSeleccionada = savedInstanceState.getInt("capacidad", -1);
			findViewById(R.id.btn_lista_tipos).setVisibility(savedInstanceState.getInt("btn_lista_tipos"));
			findViewById(R.id.btn_lista_capacidades).setVisibility(savedInstanceState.getInt("btn_lista_capacidades"));
			// mEquipoEnEdicion is not saved in the bundle, so edit mode looks it up again from the
			// intent ids.
			if( "com.veltanix.controlesperiodicos.georgia.actions.EDITARELEMENTO".equals(getIntent().getAction()) ) {
				mEquipoEnEdicion = recuperarEquipoDesdeIntent();
				if ( mEquipoEnEdicion == null) {
					finish();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("marca", mIdMarcaSeleccionada);
		outState.putInt("tipo", mIdTipoSeleccionado);
		outState.putInt("capacidad", mIdCapacidadSeleccionada);
		// Visibility is saved because the configurar methods hide these buttons, and a recreated
		// layout would otherwise show them again.
		outState.putInt("btn_lista_tipos", findViewById(R.id.btn_lista_tipos).getVisibility());
		outState.putInt("btn_lista_capacidades", findViewById(R.id.btn_lista_capacidades).getVisibility());
	}

	/**
	 * Reads elemento_id, sucursal_id and empresa_id from the intent, treating -1 as missing, and
	 * returns null with a warning at the first missing id or when the search finds nothing; both
	 * callers finish the activity on null.
	 */
	private EquipoExtintor recuperarEquipoDesdeIntent() {
		Intent i = this.getIntent();
		int retVal;

		retVal = i.getIntExtra("elemento_id", -1);
		if ( retVal == -1 ) {
			logger.logWarning("No se encuentra el id de manguera en el intent. Finalizando actividad.");
			return null;
		}
		int idEquipo = retVal;
		
		retVal = i.getIntExtra("sucursal_id", -1);
		if ( retVal == -1 ) {
			logger.logWarning("No se encuentra el id de sucursal en el intent. Finalizando actividad.");
			return null;
		}
		int idSucursal = retVal;
		
		retVal = i.getIntExtra("empresa_id", -1);
		if ( retVal == -1 ) {
			logger.logWarning("No se encuentra el id de cliente en el intent. Finalizando actividad.");
			return null;
		}
		int idEmpresa = retVal;
		
		Contexto contexto = Contexto.getCurrentContext();
		
		// The search result is cast to EquipoExtintor, so the ids must refer to an extinguisher
		// element.
		EquipoExtintor equipo = (EquipoExtintor)contexto.getBusquedaExtintores().buscarElemento(idEmpresa, idSucursal, idEquipo);
		if ( equipo == null ) {
			logger.logWarning("No se encuentra el equipo a editar. Finalizando actividad");
			return null;
		}
		
		return equipo;
	}
	
	/**
	 * Fills the form from an existing equipment for edit mode.
	 */
	private void cargarEquipoExtintorEnPantalla(EquipoExtintor equipoExtintor){
		InfoExtintor infoExtintor = Contexto.getCurrentContext().getInfoExtintores();
		
		EditText et = (EditText)findViewById(R.id.numero_elemento);
		et.setText(equipoExtintor.getNroElemento());
		// The element number is shown but locked, so it cannot be changed while editing.
		et.setEnabled(false);
		
		et = (EditText)findViewById(R.id.codigobarras);
		et.setText(equipoExtintor.getCodigoInterno());
		
		// The brand id is kept even when the catalog has no entry for it; the brand field is then
		// not filled, yet saving still passes the brand check.
		mIdMarcaSeleccionada = equipoExtintor.getIdMarca();
		MarcaElemento marcaElemento = infoExtintor.getMarcaElemento(mIdMarcaSeleccionada);
		if ( marcaElemento != null ) {
			et = (EditText)findViewById(R.id.marca_elemento);
			et.setText(marcaElemento.getNombre());
		}
		
		// Type and capacity go through the configurar methods, which also hide their pickers, so
		// editing can change the brand but not the type or capacity.
		this.configurarTipoDeEquipo(equipoExtintor.getIdTipo());
		this.configurarCapacidadDeEquipo(equipoExtintor.getIdCapacidad());
		
		et = (EditText)findViewById(R.id.fecha_fabricacion);
		et.setText(equipoExtintor.getFechaFabricacion());
		
		// A null expiry date leaves its field empty, and saving then rejects the form until a date
		// is entered.
		Date fecha = equipoExtintor.getFechaVencimientoPH();
		if ( fecha != null ) {
			et = (EditText)findViewById(R.id.fecha_vencimiento_ph);
			et.setText(Constants.DMYformatter.format(fecha));
		}
		
		fecha = equipoExtintor.getFechaVencimientoCarga();
		if ( fecha != null ) {
			et = (EditText)findViewById(R.id.fecha_vencimiento_carga);
			et.setText(Constants.DMYformatter.format(fecha));
		}
	}
	
	/**
	 * Stores the type id, shows its name when the catalog knows it, and hides the type picker so
	 * the value stays fixed; the id is kept even when the lookup returns null.
	 */
	private void configurarTipoDeEquipo(int id) {
		mIdTipoSeleccionado = id; 
		
		InfoExtintor infoExtintor = Contexto.getCurrentContext().getInfoExtintores();
		
		TipoElemento tipoElemento = infoExtintor.getTipoElemento(mIdTipoSeleccionado);
		
		if ( tipoElemento != null ) {
			EditText et = (EditText)findViewById(R.id.tipo_elemento);
			et.setText(tipoElemento.getNombre());
		}
		
		View ib = findViewById(R.id.btn_lista_tipos);
		ib.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Capacity counterpart of configurarTipoDeEquipo; the value is formatted with
	 * NumberFormats.getDefault(), while the picker dialog uses a US number format.
	 */
	private void configurarCapacidadDeEquipo(int id) {
		mIdCapacidadSeleccionada = id; 
		
		InfoExtintor infoExtintor = Contexto.getCurrentContext().getInfoExtintores();
		
		CapacidadExtintor capacidad = infoExtintor.getCapacidad(mIdCapacidadSeleccionada);
		
		if ( capacidad != null ) {
			EditText et = (EditText)findViewById(R.id.capacidad_equipo);
			et.setText(NumberFormats.getDefault().format(capacidad.getCapacidad()));
		}
		
		View ib = findViewById(R.id.btn_lista_capacidades);
		ib.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		ActivityHelper.logActivityResult( logger, requestCode, resultCode, data );

		// Any other request code, or a cancelled scan, is handed to the superclass and leaves the
		// barcode field untouched.
		if( requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK )
		{
			String codigoDeBarras = data.getStringExtra( "SCAN_RESULT" );
			EditText et = (EditText)findViewById(R.id.codigobarras);
			et.setText(codigoDeBarras);
		}
		else
		{
			super.onActivityResult( requestCode, resultCode, data );
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Dismisses the last shown dialog so it is not left attached to a window that is going
		// away.
		if( mDialog != null ) {
			mDialog.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_crear_equipo_extintor, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        // The up button and back both report RESULT_CANCELED, so the caller can tell a discarded
        // form from a save.
        case android.R.id.home:
            this.setResult(RESULT_CANCELED);
            finish();
            return true;
		case R.id.menu_guardar:
			guardarElementoYFinalizarActividad();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		this.setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Validates in a fixed order (brand, type, capacity, manufacture date, PH expiry, charge
	 * expiry), shows an error dialog and returns at the first failure, and only then builds the
	 * equipment and finishes with RESULT_OK. Number and barcode are read but not validated, so
	 * either may be empty.
	 */
	private void guardarElementoYFinalizarActividad(){
		EditText et = (EditText)findViewById(R.id.numero_elemento);
		
		String numeroElemento = et.getText().toString();
		et = (EditText)findViewById(R.id.codigobarras);
		String codigoBarras = et.getText().toString();
		
		if( mIdMarcaSeleccionada == -1 ) {
			mostrarDialogoDeError( "No se seleccionó una marca" );
			return;
		}
		
		if( mIdTipoSeleccionado == -1 ) {
			mostrarDialogoDeError( "No se seleccionó un tipo de equipo" );
			return;
		}
		
		if( mIdCapacidadSeleccionada == -1 ) {
			mostrarDialogoDeError( "No se seleccionó una longitud" );
			return;
		}
		
		et = (EditText)findViewById(R.id.fecha_fabricacion);
		String fechaFabricacion = et.getText().toString();
		if( fechaFabricacion.length() == 0 ) {
			mostrarDialogoDeError("No se ingresó una fecha de fabricación para el equipo");
			return;
		}
		else if( !fechaFabricacion.matches("^\\d{2}((/\\d{2})?)$") ){
			mostrarDialogoDeError("La fecha de fabricación no tiene el formato correcto. Este debe ser 'mm/aa' o 'aa'.");
			return;
		}
		
		et = (EditText)findViewById(R.id.fecha_vencimiento_ph);
		Date fechaVencimientoPH;
		if( et.getText() == null || et.getText().length() == 0 ) {
			mostrarDialogoDeError("No ingresó la fecha de vencimiento de PH.");
			return;
		}
		else {
			// Parses with Constants.DMYformatter, the same formatter the date pickers and
			// cargarEquipoExtintorEnPantalla use to write this field, so picked values read back;
			// hand-typed text the formatter rejects shows the format error.
			try{
				fechaVencimientoPH = Constants.DMYformatter.parse(et.getText().toString());
			}
			catch(ParseException ex){
				mostrarDialogoDeError("La fecha de vencimiento de PH no tiene el formato correcto. Este debe ser 'dd/MM/yyyy'.");
				return;
			}
		}
		
		et = (EditText)findViewById(R.id.fecha_vencimiento_carga);
		Date fechaVencimientoCarga;
		if( et.getText() == null || et.getText().length() == 0 ) {
			mostrarDialogoDeError("No ingresó la fecha de vencimiento de carga.");
			return;
		}
		else {
			try{
				fechaVencimientoCarga = Constants.DMYformatter.parse(et.getText().toString());
			}
			catch(ParseException ex){
				mostrarDialogoDeError("La fecha de vencimiento de carga no tiene el formato correcto. Este debe ser 'dd/MM/yyyy'.");
				return;
			}
		}
		
		// Any intent whose action is not EDITARELEMENTO, including a missing intent or action,
		// counts as create mode.
		boolean creando = getIntent() == null || 
			getIntent().getAction() == null || 
			!getIntent().getAction().equals("com.veltanix.controlesperiodicos.georgia.actions.EDITARELEMENTO");

		EquipoExtintor equipo;
		
		if( creando ) {
			// A new equipment gets a temporary id from RandomTempIdGenerator and takes type and
			// brand in its constructor; in edit mode those two are set on the existing instance
			// instead.
			int idTemporal = RandomTempIdGenerator.getNewId();
			equipo = new EquipoExtintor(idTemporal, mIdTipoSeleccionado, mIdMarcaSeleccionada);
		}
		else {
			equipo = mEquipoEnEdicion;
			equipo.setIdMarca(mIdMarcaSeleccionada);
			equipo.setIdTipo(mIdTipoSeleccionado);
		}
		
		equipo.setNroElemento(numeroElemento);
		equipo.setIdCapacidad(mIdCapacidadSeleccionada);
		equipo.setFechaFabricacion(fechaFabricacion);
		equipo.setFechaVencimientoPH(fechaVencimientoPH);
		equipo.setFechaVencimientoCarga(fechaVencimientoCarga);
		equipo.setCodigoInterno(codigoBarras);

		Intent i = new Intent();
		// The equipment goes in as an extra, so putExtra needs EquipoExtintor to be Parcelable or
		// Serializable; the caller reads it under EXTRA_RESULT_ELEMENTO.
		i.putExtra(EXTRA_RESULT_ELEMENTO, equipo);
		setResult( RESULT_OK, i );
		
		finish();		
	}
	
	/**
	 * Shows a cancelable dialog whose single OK button only closes it; the reference is kept in
	 * mDialog for onPause.
	 */
	private void mostrarDialogoDeError(String mensaje) {
		mDialog = new AlertDialog.Builder(this)
			.setCancelable(true)
			.setTitle("Datos incompletos")
			.setMessage(mensaje)
			.setPositiveButton("OK", null)
			.create();
		
		mDialog.show();
	}
	
	private class CodigoDeBarrasOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The scan result comes back through onActivityResult under REQUEST_CODE_SCAN.
			ActivityHelper.iniciarActividadDeCapturaDeCodigoDeBarras(CrearEquipoExtintorActivity.this, REQUEST_CODE_SCAN);
		}
		
	}
	
	/**
	 * Acts both as the brand button's click listener, building a dialog with one row per brand
	 * name, and as that dialog's item listener, where the tapped position indexes back into the
	 * same list.
	 */
	private class ListaMarcasOnClickListener implements View.OnClickListener, Dialog.OnClickListener {

		private List<MarcaElemento> mList;
		
		public ListaMarcasOnClickListener(List<MarcaElemento> lista) {
			mList = lista;
		}
		
		@Override
		public void onClick(View v) {
			CharSequence[] items = new CharSequence[mList.size()];
			for(int i = 0; i < mList.size(); i++) {
				items[i] = mList.get(i).getNombre();
			}
			
			mDialog = new AlertDialog.Builder(CrearEquipoExtintorActivity.this)
				.setCancelable(true)
				.setTitle("Seleccione una marca")
				.setItems(items, this)
				.create();
			
			mDialog.show();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the row index in items, built in list order, so it maps straight to mList.
			MarcaElemento marca = mList.get(which);
			mIdMarcaSeleccionada = marca.getId();
			EditText et = (EditText)findViewById(R.id.marca_elemento);
			et.setText(marca.getNombre());
		}
		
	}
	
	/**
	 * Same pattern as ListaMarcasOnClickListener for types; its button is hidden once
	 * configurarTipoDeEquipo fixes a type.
	 */
	private class ListaTiposOnClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

		private List<TipoElemento> mList;
		
		public ListaTiposOnClickListener(List<TipoElemento> lista) {
			mList = lista;
		}
		
		@Override
		public void onClick(View v) {
			CharSequence[] items = new CharSequence[mList.size()];
			for(int i = 0; i < mList.size(); i++) {
				items[i] = mList.get(i).getNombre();
			}
			
			mDialog = new AlertDialog.Builder(CrearEquipoExtintorActivity.this)
				.setCancelable(true)
				.setTitle("Seleccione un tipo")
				.setItems(items, this)
				.create();
			
			mDialog.show();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			TipoElemento tipo = mList.get(which);
			mIdTipoSeleccionado = tipo.getId();
			EditText et = (EditText)findViewById(R.id.tipo_elemento);
			et.setText(tipo.getNombre());
		}
		
	}
	
	private class ListaCapacidadesOnClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

		private List<CapacidadExtintor> mList;
		
		public ListaCapacidadesOnClickListener(List<CapacidadExtintor> lista) {
			mList = lista;
		}
		
		@Override
		public void onClick(View v) {
			CharSequence[] items = new CharSequence[mList.size()];
			// Capacities are listed with US number formatting, so a capacity of 2.5 shows as
			// "2.5"; the selection writes the same format into the field.
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
			for(int i = 0; i < mList.size(); i++) {
				items[i] = nf.format(mList.get(i).getCapacidad());
			}
			
			mDialog = new AlertDialog.Builder(CrearEquipoExtintorActivity.this)
				.setCancelable(true)
				.setTitle("Seleccione una capacidad")
				.setItems(items, this)
				.create();
			
			mDialog.show();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			CapacidadExtintor capacidad = mList.get(which);
			mIdCapacidadSeleccionada = capacidad.getId();
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
			EditText et = (EditText)findViewById(R.id.capacidad_equipo);
			et.setText(nf.format(capacidad.getCapacidad()));
		}
		
	}
	
	/**
	 * Opens a DatePickerDialogFragment with this object as its listener and writes the chosen day
	 * into the PH expiry field.
	 */
	private class FechaVencimientoPHOnClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

		@Override
		public void onClick(View v) {
			DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
			dialogFragment.setOnDateSetListener(this);
			dialogFragment.show(getFragmentManager(), "datePicker");
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The Date constructor takes years since 1900 and a zero-based month; the picker's
			// month is also zero-based, so only the year is shifted.
			Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
			EditText et = (EditText)findViewById(R.id.fecha_vencimiento_ph);
			et.setText(Constants.DMYformatter.format(date));
		}
		
	}
	
	/**
	 * Same as the PH listener but for the charge expiry field; both fragments are shown under the
	 * "datePicker" tag.
	 */
	private class FechaVencimientoCargaOnClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

		@Override
		public void onClick(View v) {
			DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
			dialogFragment.setOnDateSetListener(this);
			dialogFragment.show(getFragmentManager(), "datePicker");
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
			EditText et = (EditText)findViewById(R.id.fecha_vencimiento_carga);
			et.setText(Constants.DMYformatter.format(date));
		}
		
	}
}
