package com.veltanix.controlesperiodicos.georgia.cp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto.BusquedaElemento;
import com.veltanix.controlesperiodicos.georgia.contexto.InfoElemento;
import com.veltanix.controlesperiodicos.georgia.contexto.InfoExtintor;
import com.veltanix.controlesperiodicos.georgia.contexto.MarcaElemento;
import com.veltanix.controlesperiodicos.georgia.contexto.TipoElemento;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Empresa;
import com.veltanix.controlesperiodicos.georgia.modelo.Sector;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.CapacidadExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.EquipoExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.EstadoInspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionConElemento;
import com.veltanix.controlesperiodicos.georgia.ui.TextViewListener;
import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;
import com.veltanix.controlesperiodicos.georgia.util.ArrayUtils;
import com.veltanix.controlesperiodicos.georgia.util.Constants;
import com.veltanix.controlesperiodicos.georgia.util.PersistirSesionAsyncTask;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ElementosActivity extends ListActivity {

	public static final String ELEMENTO_EXTINTOR = "Extintor";
	public static final String EXTRA_TIPO_ELEMENTO = "tipo_elemento";

	private final Logger logger = new Logger(this.getClass().getSimpleName());

	private ControlPeriodico mControl;
	private String mTipoElemento;
	private AlertDialog mDialog;

	private static final int REQUEST_CODE_CREAR_ELEMENTO = 10;
	private static final int REQUEST_CODE_EDITAR_ELEMENTO = 11;

	public static void iniciarActividadConTransicion(Activity actividadActiva, int idControlPeriodico, String tipoElemento){
		
		Intent intent = new Intent(actividadActiva, ElementosActivity.class);
		intent.putExtra("controlperiodico", idControlPeriodico);
		intent.putExtra(ElementosActivity.EXTRA_TIPO_ELEMENTO, tipoElemento);
		actividadActiva.startActivity(intent);		
		// The transition is applied right after the next activity starts, as the framework asks;
		// finish applies the reverse animation.
		actividadActiva.overridePendingTransition(R.anim.slide_left_to_right_out, R.anim.slide_left_to_right_in);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Si no hay Contexto, se cierra la activity
		if (ActivityHelper.finalizarActividadSiNoHayContexto(this, this.logger))
			return;

		setContentView(R.layout.activity_elementos);

		if (!cargarModeloDesdeIntent()) {
			finish();
			return;
		}

		// Modelo de selección múltiple con action mode
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		getListView().setMultiChoiceModeListener(new ListViewActionModeHandler(this));

		cargarElementosEnListView();

		((EditText) findViewById(R.id.filtro)).addTextChangedListener(new TextViewListener() {
			@Override
			protected void onTextChanged(String viejoTexto, String nuevoTexto, String cortado, String agregado) {
				if (getListAdapter() != null)
					((Filterable) getListAdapter()).getFilter().filter(nuevoTexto);
			}
		});

		// Se configuran los botones de la action bar
		final ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Se infla el menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_elementos, menu);

		// Se configura el menu item segun el tipo de elemento
		MenuItem menuItemNuevoElemento = menu.findItem(R.id.menu_nuevo_elemento);
		// Only ELEMENTO_EXTINTOR is handled. Any other type keeps the menu's default title, and a
		// null type would throw here, but cargarModeloDesdeIntent rejects null first.
		switch (mTipoElemento) {
		case ELEMENTO_EXTINTOR:
			menuItemNuevoElemento.setTitle("Nuevo extintor");
			break;
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Icono de la action bar: se cierra la actividad
			finish();
			return true;
		case R.id.menu_nuevo_elemento:
			iniciarActividadDeCreacionDeElemento();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		ActivityHelper.logActivityResult(logger, requestCode, resultCode, intent);

		switch (requestCode) {
		case REQUEST_CODE_CREAR_ELEMENTO:
		case REQUEST_CODE_EDITAR_ELEMENTO:

			if (resultCode == RESULT_OK) {
				Elemento elemento = null;

				// Se recupera el elemento devuelto por la actividad
				switch (mTipoElemento) {
				case ELEMENTO_EXTINTOR:
					// The edit activity returns the element as a Serializable under "elemento".
					// Without it, nothing is updated.
					elemento = (Elemento) intent.getSerializableExtra("elemento");
					break;
				}

				if (elemento == null) {
					return;
				}

				// Se agrega/actualiza el elemento al Contexto
				BusquedaElemento busqueda = null;
				switch (mTipoElemento) {
				case ELEMENTO_EXTINTOR:
					busqueda = Contexto.getCurrentContext().getBusquedaExtintores();
					break;
				}

				if (busqueda == null) {
					return;
				}

				// Creation adds a new element, while editing records a changed one. Only creation
				// also adds it to the adapter below, because an edited element is already there.
				if (requestCode == REQUEST_CODE_CREAR_ELEMENTO) {
					busqueda.agregarNuevoElementoA(mControl.getEmpresa().getId(), mControl.getEmpresa().getIdSucursal(),
							elemento);
				} else {
					busqueda.agregarElementoEditadoA(mControl.getEmpresa().getId(), mControl.getEmpresa().getIdSucursal(),
							elemento);
				}

				// Se persiste el cambio en el contexto
				new PersistirSesionAsyncTask(logger).execute();

				// Se actualiza la ListView
				if (getListAdapter() == null) {
					cargarElementosEnListView();
				} else {

					if (requestCode == REQUEST_CODE_CREAR_ELEMENTO) {
						// Se agrega el elemento al adapter
						((ElementosListViewAdapter) getListAdapter()).addItem(elemento);
					}

					// Se fuerza una llamada a los getView de cada item de la ListView
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				}
			}
			break;

		default:
			break;
		}
		// Invocamos al método super
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
	}

	// ***************************** METODOS PRIVADOS *****************************
	/**
	 * Se carga el modelo de negocio recibido en la actividad a través del Intent
	 */
	private boolean cargarModeloDesdeIntent() {

		Bundle extras = this.getIntent().getExtras();
		// Both the control id and the element type are required. Each missing value is logged, and
		// onCreate then closes the activity.
		if (extras == null || extras.size() == 0) {
			this.logger.logError("No se recibió el control periodico en el Intent. Se cierra la actividad.");
			return false;
		}

		// -1 serves as the marker for "not sent", so a real control id of -1 cannot be received.
		int idControl = extras.getInt("controlperiodico", -1);
		if (idControl == -1) {
			this.logger.logError("No se recibió el control periodico en el Intent. Se cierra la actividad.");
			return false;
		}

		// Se carga el control con la activity
		mControl = Contexto.getCurrentContext().buscarControl(idControl);
		if (mControl == null) {
			this.logger
					.logError(String.format("No se encuentra el control periodico con id %d. Se cierra la actividad.",
							idControl));
			return false;
		}

		mTipoElemento = extras.getString(EXTRA_TIPO_ELEMENTO);
		if (mTipoElemento == null) {
			this.logger.logError("No se recibió el tipo de elemento en el Intent. Se cierra la actividad.");
			return false;
		}

		return true;
	}

	@SuppressWarnings("unchecked")
	private void cargarElementosEnListView() {

		BusquedaElemento busqueda = null;
		InfoElemento infoElementos = null;
		switch (mTipoElemento) {
		case ELEMENTO_EXTINTOR:
			busqueda = Contexto.getCurrentContext().getBusquedaExtintores();
			infoElementos = Contexto.getCurrentContext().getInfoExtintores();
			break;
		}

		if (busqueda == null)
			return;

		Empresa cliente = mControl.getEmpresa();
		List<Elemento> manguerasCliente = busqueda.buscarElementosDeCliente(cliente.getId(), cliente.getIdSucursal());

		// An empty list gets no adapter, and getListAdapter stays null until onActivityResult
		// reloads it.
		if (manguerasCliente.size() > 0) {
			// Se ordena primero por número de elemento, y luego por tipo de elemento
			Collections.sort(manguerasCliente, new ElementosPorNumeroElementoComparator());
			// Collections.sort is stable, so sorting by number first and then by type name leaves
			// elements of the same type ordered by number. Swapping the two sorts would change the
			// visible order.
			Collections.sort(manguerasCliente, new ElementosPorTipoElementoComparator(infoElementos));

			// Se configura el adapter de la List View
			setListAdapter(new ElementosListViewAdapter(manguerasCliente));
		}

		// Se actualiza la visibilidad de los elementos de la Activity
		configurarVisibilidadDeListView(manguerasCliente.size() == 0);
	}

	private void configurarVisibilidadDeListView(boolean esListaVacia) {

		TextView txtListaVacia = (TextView) findViewById(R.id.lista_vacia);

		if (!esListaVacia) {
			txtListaVacia.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		} else {
			txtListaVacia.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
		}
	}

	// ******************* NUEVO/EDITAR/VALIDAR/ELIMINAR ELEMENTOS  ***********************
	private void iniciarActividadDeCreacionDeElemento() {

		switch (mTipoElemento) {
		case ELEMENTO_EXTINTOR:
			Intent i = new Intent(this, CrearEquipoExtintorActivity.class);
			i.setAction("com.veltanix.controlesperiodicos.georgia.actions.CREARELEMENTO");
			i.putExtra("empresa_id", mControl.getEmpresa().getId());
			i.putExtra("sucursal_id", mControl.getEmpresa().getIdSucursal());
			startActivityForResult(i, REQUEST_CODE_CREAR_ELEMENTO);
			break;

		default:
			return;
		}
	}

	private void iniciarActividadDeEdicionDeEquipo(int idElemento) {

		switch (mTipoElemento) {
		case ELEMENTO_EXTINTOR:		
			Intent i = new Intent(this, CrearEquipoExtintorActivity.class);
			i.setAction("com.veltanix.controlesperiodicos.georgia.actions.EDITARELEMENTO");
			i.putExtra("empresa_id", mControl.getEmpresa().getId());
			i.putExtra("sucursal_id", mControl.getEmpresa().getIdSucursal());
			i.putExtra("elemento_id", idElemento);
			startActivityForResult(i, REQUEST_CODE_EDITAR_ELEMENTO);
			break;

		default:
			return;
		}
	}

	private boolean validarEliminacionDeElemento(int idElemento) {

		// Se busca el elemento seleccionado
		Elemento elemento = null;
		switch (mTipoElemento) {
		case ELEMENTO_EXTINTOR:
			elemento = Contexto.getCurrentContext().getBusquedaExtintores()
					.buscarElementoNuevo(mControl.getEmpresa().getId(), mControl.getEmpresa().getIdSucursal(), idElemento);
			break;
		}

		// Si no está dentro de los nuevos elementos, no se puede eliminar
		if (elemento == null) {
			mDialog = new AlertDialog.Builder(this)
					.setTitle("No se puede eliminar el elemento")
					.setMessage("No se puede eliminar un elemento que no fue creado en esta sesión")
					.setIcon(R.drawable.ic_dialog_alert_holo_dark)
					.setCancelable(true)
					.setPositiveButton("OK", null)
					.create();
			mDialog.show();

			return false;
		}

		switch (mTipoElemento) {
		case ELEMENTO_EXTINTOR:
			// Se chequea que no existan inspecciones del control asociadas
			// al extintor que se intenta eliminar
			for (Sector sector : mControl.getEmpresa().getSectores()) {
				for (Inspeccion inspeccion : sector.getInspecciones()) {

					// Solo se consideran inspecciones de extintores con estado 1
					if ("Extintor".equals(inspeccion.getPuesto().getTipoPuesto())
							&& inspeccion.getEstado() == EstadoInspeccion.ESTADO_REALIZADA) {

						// The cast assumes every "Extintor" puesto inspection is an
						// InspeccionConElemento.
						InspeccionConElemento inspeccionConElemento = (InspeccionConElemento) inspeccion;
						if (inspeccionConElemento.getIdElementoInspeccionado() == elemento.getId()) {

							// No se puede eliminar el extintor
							mDialog = new AlertDialog.Builder(this)
									.setTitle("No se puede eliminar el extintor")
									.setMessage(
											String.format(Locale.getDefault(),
													"No se puede eliminar el extintor %s ya que el mismo esta asociado a una inspección del puesto %s",
													elemento.getNroElemento(), inspeccion.getPuesto().getNumero()))
									.setIcon(R.drawable.ic_dialog_alert_holo_dark)
									.setCancelable(true)
									.setPositiveButton("OK", null)
									.create();
							mDialog.show();

							return false;
						}
					}
				}
			}
			break;

		default:
			return true;
		}
		return true;
	}

	private void eliminarElemento(Elemento elemento) {

		// Se elimina el elemento de la estructura de datos
		BusquedaElemento busqueda = null;
		switch (mTipoElemento) {
		case ELEMENTO_EXTINTOR:
			busqueda = Contexto.getCurrentContext().getBusquedaExtintores();
			break;
		}
		// busqueda stays null for any type other than ELEMENTO_EXTINTOR, so this method is only
		// reached for extintores.
		busqueda.quitarNuevoElementoDe(mControl.getEmpresa().getId(), mControl.getEmpresa().getIdSucursal(),
				elemento.getId());

		// Se persiste el cambio en el Contexto
		new PersistirSesionAsyncTask(logger).execute();

		// Se elimina el elemento del adapter asociado a la ListView
		((ElementosListViewAdapter) this.getListAdapter()).removeItemById(elemento.getId());
		((ElementosListViewAdapter) this.getListAdapter()).notifyDataSetChanged(); // Syncha el adapter con los cambios
		configurarVisibilidadDeListView(this.getListAdapter().getCount() == 0);

		Toast.makeText(this, "Elemento eliminado correctamente", Toast.LENGTH_LONG).show();
	}

	// / **************************** COMPARERS ****************************/
	static class ElementosPorNumeroElementoComparator implements Comparator<Elemento> {
		@Override
		public int compare(Elemento lhs, Elemento rhs) {
			// A null on either side compares as equal, so nulls stay where the stable sort found
			// them instead of failing the sort.
			if (lhs == null || rhs == null)
				return 0;

			return lhs.getNroElemento().compareTo(rhs.getNroElemento());
		}
	}

	static class ElementosPorTipoElementoComparator implements Comparator<Elemento> {

		private InfoElemento mInfoElementos;

		public ElementosPorTipoElementoComparator(InfoElemento infoElementos) {
			this.mInfoElementos = infoElementos;
		}

		@Override
		public int compare(Elemento lhs, Elemento rhs) {
			if (lhs == null || rhs == null)
				return 0;

			try {
				// Tipos are looked up by id; an unknown id makes that pair compare as equal.
				TipoElemento tipoLhs = this.mInfoElementos.getTipoElemento(lhs.getIdTipo());
				TipoElemento tipoRhs = this.mInfoElementos.getTipoElemento(rhs.getIdTipo());
				if (tipoLhs == null || tipoRhs == null)
					return 0;
				return tipoLhs.getNombre().compareTo(tipoRhs.getNombre());
			} catch (Exception excepcion) {
				return 0;
			}
		}
	}

	/*
	 * ********************** LIST VIEW ADAPTER *****************************/
	private final class ElementosListViewAdapter extends BaseAdapter implements Filterable {

		private final int ITEM_RESOURCE_ID = R.layout.listviewitem_manguera;
		private final int TXT_RESOURCE_ID = R.id.tipo_manguera;
		private final int TXT_RESOURCE2_ID = R.id.numero_manguera;
		private final int TXT_RESOURCE_ID_ESTADO = R.id.datos_extra;

		private List<Elemento> mOriginalList;
		private List<Elemento> mFilteredList;

		public ElementosListViewAdapter(List<Elemento> elementos) {
			// La lista filtrada es una copia de la original
			mOriginalList = elementos;
			mFilteredList = new ArrayList<>(elementos);
		}

		@Override
		public int getCount() {
			if (mFilteredList == null)
				return 0;
			return mFilteredList.size();
		}

		@Override
		public Object getItem(int position) {
			if (mFilteredList == null || mFilteredList.size() == 0)
				return null;

			return mFilteredList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// This casts the result of getItem, which returns null when the filtered list is
			// empty, so it needs a valid position over a non-empty list.
			return ((Elemento) getItem(position)).getId();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		public void addItem(Elemento elemento) {
			mOriginalList.add(elemento);
			mFilteredList.add(elemento);
		}

		public void removeItemById(int id) {

			// Buscando el elemento dentro de la lista
			Elemento elementoEncontrado = null;
			for (Elemento elemento : mOriginalList) {
				if (elemento.getId() == id) {
					elementoEncontrado = elemento;
					break;
				}
			}

			// Si se encontró el elemento, se lo quita del listado
			if (elementoEncontrado != null) {
				mOriginalList.remove(elementoEncontrado);
				mFilteredList.remove(elementoEncontrado); // Esto es lo fundamental, que se actualice el mFilteredList usado por el listview
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Se reutiliza la vista o se infla una nueva
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(ITEM_RESOURCE_ID, parent, false);
			}

			switch (mTipoElemento) {
			case ELEMENTO_EXTINTOR:
				row = getView_Extintor(position, row);
				break;
			}

			return row;
		}

		private View getView_Extintor(int position, View row) {

			// Se obtienen los datos necesarios
			EquipoExtintor extintor = (EquipoExtintor) getItem(position);
			InfoExtintor infoExtintores = Contexto.getCurrentContext().getInfoExtintores();
			TipoElemento tipo = infoExtintores.getTipoElemento(extintor.getIdTipo());
			// Missing catalogue entries are replaced with placeholders so the row can still
			// render.
			if (tipo == null) {
				// Este caso no deberia suceder, pero por las dudas...
				tipo = new TipoElemento(-1, "Sin tipo");
			}

			MarcaElemento marca = infoExtintores.getMarcaElemento(extintor.getIdMarca());
			if (marca == null) {
				// Este caso no deberia suceder, pero por las dudas...
				marca = new MarcaElemento(-1, "Sin marca");
			}

			CapacidadExtintor capacidad = infoExtintores.getCapacidad(extintor.getIdCapacidad());
			if (capacidad == null) {
				// Este caso no deberia suceder, pero por las dudas...
				capacidad = new CapacidadExtintor(-1, 0.0);
			}

			// Se obtienen las vistas y se completan con los datos correpondientes
			TextView txtNumeroExtintor = (TextView) row.findViewById(R.id.numero_manguera);
			txtNumeroExtintor.setText(String.format("Nro: %s", extintor.getNroElemento()));

			TextView txtTipoExtintor = (TextView) row.findViewById(R.id.tipo_manguera);
			// Locale.US fixes the decimal separator as a point, so a capacity of 2.5 is shown as
			// "2.50 Kg" whatever the device language.
			txtTipoExtintor.setText(String.format(Locale.US, "%s - Tipo: %s %.2f Kg", marca.getNombre(),
					tipo.getNombre(), capacidad.getCapacidad()));

			TextView txtDatosExtra = (TextView) row.findViewById(R.id.datos_extra);

			// Se configuran los distintos colores de la vista
			row.setBackgroundResource(android.R.color.transparent);

			txtDatosExtra.setText(String.format("Vencimiento PH: %s Vencimiento carga: %s",
					extintor.getFechaVencimientoPH() != null ? Constants.DMYformatter.format(extintor
							.getFechaVencimientoPH()) : "n/a", extintor.getFechaVencimientoCarga() != null ? Constants.DMYformatter
							.format(extintor.getFechaVencimientoCarga()) : "n/a"));
			// getColor(int) without a theme is the older Resources overload.
			txtDatosExtra.setTextColor(getResources().getColor(R.color.gris_muy_claro));

			// Si el item está seleccionado, se pone otro background
			if (getListView().isItemChecked(position))
				row.setBackgroundResource(R.drawable.listview_background);

			return row;
		}

		// **** Filterable interface implementation.
		@Override
		public Filter getFilter() {

			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {

					FilterResults results = new FilterResults();

					// With no original items, results keeps count 0 and values null, so
					// publishResults sets mFilteredList to null. getCount then returns 0.
					if (mOriginalList == null || mOriginalList.size() <= 0) {
						return results;
					}

					// Divide el criterio de busqueda en palabras y busca en cada palabra
					String[] palabrasFiltro = constraint.toString().toLowerCase().split("\\s");

					List<Elemento> FilteredArrayNames = new ArrayList<Elemento>();
					// The == here compares references, not string contents, so the empty-string
					// case depends on identity. When the test fails, palabrasFiltro is {""}, and
					// contains("") is true for every number, so every element still passes.
					if (palabrasFiltro.length == 1 && palabrasFiltro[0] == "") {
						palabrasFiltro = new String[0];
					}
					// El elemento debe contener todas las palabras en su número
					for (Elemento elemento : mOriginalList) {
						if (palabrasFiltro.length == 0) {
							FilteredArrayNames.add(elemento);
						} else {
							boolean cumpleFiltro = true;
							for (String palabra : palabrasFiltro) {
								if (!elemento.getNroElemento().toLowerCase().contains(palabra)) {
									cumpleFiltro = false;
									break;
								}
							}

							if (cumpleFiltro) {
								FilteredArrayNames.add(elemento);
							}
						}
					}

					results.count = FilteredArrayNames.size();
					results.values = FilteredArrayNames;

					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {

					// mFilteredList is replaced by the filter's own list, while addItem and
					// removeItemById keep writing to both lists. Items added after a filter
					// therefore appear without being matched against it.
					mFilteredList = (List<Elemento>) results.values;
					// A count of 0 invalidates the data set instead of only notifying a change,
					// and the empty-list text is shown in place of the ListView.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
					configurarVisibilidadDeListView(results.count == 0);
				}
			};
		}
	}

	/*
	 * ********************* ACTION MODE PARA LOS ITEM SELECCIONADOS
	 ***********************/
	private class ListViewActionModeHandler implements AbsListView.MultiChoiceModeListener {

		private Context mContext;
		private MenuItem mMenuEditarElemento;
		private MenuItem mMenuEliminarElemento;
		private MenuItem mMenuDuplicarElemento;

		public ListViewActionModeHandler(Context context) {
			mContext = context;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.contextmenu_elementos_lv, menu);

			mMenuEditarElemento = menu.findItem(R.id.ab_editar_elemento);
			mMenuEliminarElemento = menu.findItem(R.id.ab_eliminar_elemento);
			mMenuDuplicarElemento = menu.findItem(R.id.ab_duplicar_elemento);

			switch (mTipoElemento) {
			case ELEMENTO_EXTINTOR:
				mode.setTitle("Extintores");
				mode.setSubtitle("Seleccione un extintor");
				break;
			}

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed; visibility is handled
			// in onItemCheckedStateChanged instead.
			return false; // Return false if nothing is done
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// The menu items belong to a single action mode and are released when it ends.
			// onCreateActionMode sets them again before the next check event.
			mMenuEditarElemento = null;
			mMenuEliminarElemento = null;
			mMenuDuplicarElemento = null;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

			// Se recuperan los ids seleccionados
			int[] elementosId = ArrayUtils.convertirArray(getListView().getCheckedItemIds());
			if (elementosId.length == 0)
				return true;

			// Se recupera el BusquedaElemento segun el tipo de elemento
			BusquedaElemento busqueda = null;
			switch (mTipoElemento) {
			case ELEMENTO_EXTINTOR:
				busqueda = Contexto.getCurrentContext().getBusquedaExtintores();
				break;
			}

			// Se revisa la opción seleccionada
			switch (item.getItemId()) {
			case R.id.ab_eliminar_elemento:

				// Only the first checked id is used, which matches the single-selection rule
				// enforced in onItemCheckedStateChanged.
				if (!validarEliminacionDeElemento(elementosId[0])) {
					return true;
				}

				// validarEliminacionDeElemento has already confirmed that this id is among the new
				// elements, so the search is expected to find it here.
				final Elemento elementoAEliminar = busqueda.buscarElementoNuevo(mControl.getEmpresa().getId(),
						mControl.getEmpresa().getIdSucursal(), elementosId[0]);
				String mensajeDialogo = "";
				switch (mTipoElemento) {
				case ELEMENTO_EXTINTOR:
					mensajeDialogo = String.format("¿Esta seguro de eliminar el extintor %s?",
							elementoAEliminar.getNroElemento());
					break;
				}

				mDialog = new AlertDialog.Builder(mContext)
						.setTitle("Eliminar elemento")
						.setMessage(mensajeDialogo)
						.setIcon(R.drawable.ic_dialog_alert_holo_dark)
						.setCancelable(true)
						.setPositiveButton("Sí", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// The item to delete is read again from the checked position when
								// the user confirms, not from elementoAEliminar captured above. If
								// the selection changes while the dialog is open, the newly
								// checked item is the one deleted.
								int position = getFirstSelectedItemPosition();
								if (position == -1)
									return; // not found

								Elemento elementoAEliminar = (Elemento) getListView().getAdapter()
										.getItem(position);

								eliminarElemento(elementoAEliminar);

								mode.finish(); // Action picked, so close the CAB
							}
						}).setNegativeButton("No", null).create();

				mDialog.show();

				return true;

			case R.id.ab_editar_elemento:

				iniciarActividadDeEdicionDeEquipo(elementosId[0]);

				mode.finish(); // Action picked, so close the CAB
				return true;

			// Duplicar is never made visible, so this branch only closes the action mode.
			case R.id.ab_duplicar_elemento:

				// Opción sin funcionalidad: solo se cierra el CAB
				mode.finish();
				return true;
				
			default:
				return false;
			}
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

			int numItemsSeleccionados = getListView().getCheckedItemCount();
			switch (numItemsSeleccionados) {
			case 0:

				switch (mTipoElemento) {
				case ELEMENTO_EXTINTOR:
					mode.setTitle("Extintores");
					mode.setSubtitle("Seleccione un extintor");
					break;
				}

				break;

			case 1:

				switch (mTipoElemento) {
				case ELEMENTO_EXTINTOR:
					mode.setTitle("Extintores");
					mode.setSubtitle("Un extintor seleccionado");
					break;
				}

				break;

			// Only one item may be checked at a time. A second check is undone at once, and
			// setItemChecked calls this method again with one item checked, which restores the
			// title and menu state.
			default: // Cualquier otro número de items seleccionados, se cancela el seleccionado

				if (checked) {
					getListView().setItemChecked(position, false);
					// Returning here skips the menu visibility update below; the nested call made
					// by setItemChecked has already done it.
					return;
				}
			}

			// Editar y eliminar solo se muestran con un único item seleccionado; duplicar nunca
			mMenuEditarElemento.setVisible(numItemsSeleccionados == 1);
			mMenuEliminarElemento.setVisible(numItemsSeleccionados == 1);
			mMenuDuplicarElemento.setVisible(false);

			// Se notifica al adaper para que se refresque la vista
			((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
		}

		/**
		 * This returns the first checked position within the adapter's count, or -1 if nothing is
		 * checked.
		 */
		private int getFirstSelectedItemPosition() {

			ListView listView = getListView();
			SparseBooleanArray positions = listView.getCheckedItemPositions();

			for (int i = 0; i < listView.getAdapter().getCount(); i++) {
				if (positions.get(i)) {
					return i;
				}
			}

			return -1; // not found
		}
	}
}
