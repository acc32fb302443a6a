/*
 * Shows a form for one extinguisher puesto and either creates a new one or edits one that already
 * exists in the current sector, depending on the intent action. Besides the text fields and
 * checkboxes, the user picks a required equipment type and a required capacity from dialogs built
 * from the context's extinguisher data. Only their ids are kept, in two fields that start at -1.
 * onResume loads the stored puesto once unless state was restored.
 * guardarPuestoYFinalizarActividad validates the input, including both selections, checks that the
 * number is unique, writes the puesto and finishes with RESULT_OK.
 */
package com.veltanix.controlesperiodicos.georgia.cp.puestos;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.contexto.TipoElemento;
import com.veltanix.controlesperiodicos.georgia.modelo.Sector;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.CapacidadExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.PuestoExtintor;
import com.veltanix.controlesperiodicos.georgia.ui.CodigoDeBarrasOnClickListener;
import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;
import com.veltanix.controlesperiodicos.georgia.util.NumberFormats;
import com.veltanix.controlesperiodicos.georgia.util.RandomTempIdGenerator;

import java.util.List;

/**
 * Permite crear o editar un puesto de extintor.
 */
public class CrearPuestoExtintorActivity extends CrearPuestoActivity {
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState. Both sides must use the
     * same string for each field.
     */
    private static final String KEY_NUMERO_PUESTO = "nro_puesto";
    private static final String KEY_UBICACION = "ubicacion";
    private static final String KEY_CODIGOBARRAS = "codigobarras";
    private static final String KEY_FOTOS_REQUERIDAS = "fotos_requeridas";
    private static final String KEY_PUESTO_HABILITADO = "puesto_habilitado";
    private static final String KEY_CAPACIDAD_REQUERIDA = "capacidad";
    private static final String KEY_TIPO_EQUIPO = "tipo_equipo";

    /*
     * Id de la capacidad requerida que fue seleccionada para el puesto
     */
    private int mIdCapacidadSeleccionada = -1;

    /*
     * Id del tipo de equipo requerido que fue seleccionado para el puesto
     */
    private int mIdTipoEquipoSeleccionado = -1;

    private EditText mNumeroPuesto;
    private EditText mUbicacion;
    private EditText mCodigoDeBarras;
    private CheckBox mFotosRequeridasCuandoHayErrores;
    private CheckBox mPuestoHabilitado;
    private EditText mCapacidadRequerida;
    private EditText mTipoEquipo;
    /**
     * Becomes true after a restore or after the first load in onResume, so the stored puesto never
     * overwrites the form a second time.
     */
    private boolean mStateRestored;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Returns before any view is inflated when the helper reports that no current context
        // exists, because both picker lists are read from Contexto.
        if (ActivityHelper.finalizarActividadSiNoHayContexto(this, null))
            return;
        
        setContentView(R.layout.activity_crear_puesto_extintor);

        // If the intent data cannot be loaded, the screen closes before any view is bound.
        if (!cargarDatosDesdeIntent()) {
            finish();
            return;
        }

        final Contexto contexto = Contexto.getCurrentContext();
        
        final ImageView scanBtn = (ImageView) findViewById(R.id.btn_codigobarras);
        scanBtn.setOnClickListener(new CodigoDeBarrasOnClickListener(this, 11));

        final ImageView btn_tipos = (ImageView) findViewById(R.id.btn_lista_tipos_equipos);
        // Each picker holds the list it receives at this point. The dialog row index maps directly
        // to a position in that list.
        btn_tipos.setOnClickListener(new ListaTiposOnClickListener(contexto.getInfoExtintores().getTiposDisponibles()));

        final ImageView btn_capacidades = (ImageView) findViewById(R.id.btn_lista_capacidades);
        btn_capacidades.setOnClickListener(new ListaCapacidadesOnClickListener(contexto.getInfoExtintores().getCapacidadesDisponibles()));

        mNumeroPuesto = (EditText) findViewById(R.id.numero_puesto);
        mUbicacion = (EditText) findViewById(R.id.ubicacion);
        mCodigoDeBarras = (EditText) findViewById(R.id.codigobarras);
        mFotosRequeridasCuandoHayErrores = (CheckBox) findViewById(R.id.chk_fotos_requeridas);
        mPuestoHabilitado = (CheckBox) findViewById(R.id.chk_puesto_habilitado);
        mCapacidadRequerida = (EditText) findViewById(R.id.capacidad_equipo);
        mTipoEquipo = (EditText) findViewById(R.id.tipo_equipo);
        
        // The intent action selects the mode. CREARPUESTO means create, and anything else means
        // edit the puesto identified by mIdPuesto. getAction() must not return null.
        if (getIntent().getAction().equals("com.veltanix.controlesperiodicos.georgia.actions.CREARPUESTO")) {
            /*
             *  El usuario no debe indicar que el puesto está habilitado al crear
             *  el mismo, ya que el puesto siempre se crea habilitado.
             */
            mPuestoHabilitado.setVisibility(View.GONE);
        }

        final ActionBar actionBar = getActionBar();

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_NUMERO_PUESTO, mNumeroPuesto.getText().toString());
        outState.putString(KEY_CODIGOBARRAS, mCodigoDeBarras.getText().toString());
        outState.putString(KEY_UBICACION, mUbicacion.getText().toString());
        outState.putBoolean(KEY_FOTOS_REQUERIDAS, mFotosRequeridasCuandoHayErrores.isChecked());
        outState.putBoolean(KEY_PUESTO_HABILITADO, mPuestoHabilitado.isChecked());
        // Only the selected ids are stored, not the displayed text. onRestoreInstanceState
        // rebuilds the type and capacity fields from them.
        outState.putInt(KEY_CAPACIDAD_REQUERIDA, mIdCapacidadSeleccionada);
        outState.putInt(KEY_TIPO_EQUIPO, mIdTipoEquipoSeleccionado);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mNumeroPuesto.setText(savedInstanceState.getString(KEY_NUMERO_PUESTO));
        mUbicacion.setText(savedInstanceState.getString(KEY_UBICACION));
        mCodigoDeBarras.setText(savedInstanceState.getString(KEY_CODIGOBARRAS));
        mFotosRequeridasCuandoHayErrores.setChecked(savedInstanceState.getBoolean(KEY_FOTOS_REQUERIDAS, true));
        mPuestoHabilitado.setChecked(savedInstanceState.getBoolean(KEY_PUESTO_HABILITADO, true));
        // A missing key restores -1, leaving that selection empty.
        mIdCapacidadSeleccionada = savedInstanceState.getInt(KEY_CAPACIDAD_REQUERIDA, -1);
        mIdTipoEquipoSeleccionado = savedInstanceState.getInt(KEY_TIPO_EQUIPO, -1);

        // Looks up the restored ids again. When nothing matches, for example when the id is -1,
        // the field is cleared instead of keeping stale text.
        final Contexto contextoActual = Contexto.getCurrentContext();
        final TipoElemento tipo = contextoActual
                .getInfoExtintores()
                .getTipoElemento(mIdTipoEquipoSeleccionado);

        if (tipo != null)
            mTipoEquipo.setText(tipo.getNombre());
        else
            mTipoEquipo.setText("");

        final CapacidadExtintor capacidad = contextoActual
                .getInfoExtintores()
                .getCapacidad(mIdCapacidadSeleccionada);

        if (capacidad != null)
            mCapacidadRequerida.setText(NumberFormats.getDefaultEnglish().format(capacidad.getCapacidad()));
        else
            mCapacidadRequerida.setText("");

        // Prevents onResume from replacing the restored selections with the stored puesto's
        // values.
        mStateRestored = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restored state wins over the stored puesto, which is loaded once per screen. Otherwise
        // resuming (after a scan, too) would reset the user's selections to the saved values.
        if (mStateRestored)
            return;
        mStateRestored = true;

        // Edit mode only. The lookup result is cast to PuestoExtintor, so mIdPuesto must refer to
        // an extinguisher puesto in the sector.
        if (!getIntent().getAction().equals("com.veltanix.controlesperiodicos.georgia.actions.CREARPUESTO")) {
            final PuestoExtintor puesto =
                    (PuestoExtintor) Contexto.getCurrentContext()
                            .buscarControl(mIdControl)
                            .getEmpresa()
                            .buscarSector(mIdSector)
                            .buscarPuesto(mIdPuesto);

            ((TextView) findViewById(R.id.titulo)).setText("Editar puesto");
            cargarPuestoEnPantalla(puesto);
        }
    }

    @Override
    protected void onCodigoDeBarrasEscaneado(String codigo) {
        ((EditText) findViewById(R.id.codigobarras)).setText(codigo);
    }

    /**
     * Loads the puesto's values and its two required ids into the form. The visible type and
     * capacity text is then derived from those ids, as in onRestoreInstanceState, and an id with
     * no match leaves its field empty.
     */
    private void cargarPuestoEnPantalla(PuestoExtintor puesto) {
        mNumeroPuesto.setText(puesto.getNumero());
        mUbicacion.setText(puesto.getUbicacion());
        mCodigoDeBarras.setText(puesto.getCodigoDeBarras());
        mFotosRequeridasCuandoHayErrores.setChecked(puesto.getFotosRequeridasCuandoHayErrores());
        mPuestoHabilitado.setChecked(puesto.getHabilitado());
        mIdTipoEquipoSeleccionado = puesto.getIdTipoEquipoRequerido();
        mIdCapacidadSeleccionada = puesto.getIdCapacidadRequerida();

        final Contexto contextoActual = Contexto.getCurrentContext();
        final TipoElemento tipo = contextoActual
                .getInfoExtintores()
                .getTipoElemento(mIdTipoEquipoSeleccionado);

        if (tipo != null)
            mTipoEquipo.setText(tipo.getNombre());
        else
            mTipoEquipo.setText("");

        final CapacidadExtintor capacidad = contextoActual
                .getInfoExtintores()
                .getCapacidad(mIdCapacidadSeleccionada);

        if (capacidad != null)
            mCapacidadRequerida.setText(NumberFormats.getDefaultEnglish().format(capacidad.getCapacidad()));
        else
            mCapacidadRequerida.setText("");
    }

    @Override
    protected void guardarPuestoYFinalizarActividad() {
        // Validation order: number, location, type and capacity. Only the first failure is
        // reported. Emptiness is judged by length alone, so text made only of spaces passes.
        final String numeroPuesto = mNumeroPuesto.getText().toString();
        if (numeroPuesto.length() == 0) {
            mostrarDialogoDeError("No se ingresó un número de puesto");
            return;
        }

        final String ubicacion = mUbicacion.getText().toString();
        if (ubicacion.length() == 0) {
            mostrarDialogoDeError("No se ingresó una ubicación");
            return; 
        }

        final String codigoDeBarras = mCodigoDeBarras.getText().toString();
        final boolean fotosRequeridasCuandoHayErrores = mFotosRequeridasCuandoHayErrores.isChecked();
        final boolean isHabilitado = mPuestoHabilitado.isChecked();

        // The type and capacity are checked through their ids, not the text fields, so only a
        // choice from the pickers, a restore or the loaded puesto counts.
        if (mIdTipoEquipoSeleccionado == -1) {
            mostrarDialogoDeError("No se seleccionó un tipo de equipo");
            return; 
        }

        if (mIdCapacidadSeleccionada == -1) {
            mostrarDialogoDeError("No se seleccionó una capacidad de equipo esperada");
            return; 
        }

        final boolean isCrear = getIntent().getAction().equals("com.veltanix.controlesperiodicos.georgia.actions.CREARPUESTO");
        final Contexto contextoActual = Contexto.getCurrentContext();
        final Sector sector = contextoActual
                .buscarControl(mIdControl)
                .getEmpresa()
                .buscarSector(mIdSector);

        final PuestoExtintor puesto;
        // In create mode, any existing puesto with the same number in the sector blocks the save.
        // For example, if "5" exists and the user types "5", an error is shown and nothing is
        // created.
        if (isCrear) {
            final Puesto tmp = sector.buscarPuestoPorNumero(numeroPuesto);
            if (tmp != null) {
                mostrarDialogoDeError(String.format("Ya existe un puesto con el número '%s'.", numeroPuesto));
                return; 
            }

            // A new puesto gets a temporary random id and orden 0.
            final int idNuevoPuesto = RandomTempIdGenerator.getNewId();
            puesto = new PuestoExtintor();
            puesto.setId(idNuevoPuesto);
            puesto.setOrden(0);

            // NOTA: Los puestos creados deben estar habilitados
            puesto.setHabilitado(true);
        } else {
            // In edit mode, a match on the same object, compared by reference, is allowed, so
            // keeping the puesto's own number passes. The sector's object is modified directly and
            // marked as edited.
            puesto = (PuestoExtintor) sector.buscarPuesto(mIdPuesto);
            final Puesto tmp = sector.buscarPuestoPorNumero(numeroPuesto);
            if (tmp != null && tmp != puesto) {
                mostrarDialogoDeError(String.format("Ya existe un puesto con el número '%s'.", numeroPuesto));
                return; 
            }

            puesto.setFueEditado(true);
            puesto.setHabilitado(isHabilitado);
        }

        // These values, including both selected ids, are written only after every check has
        // passed.
        puesto.setNumero(numeroPuesto);
        puesto.setUbicacion(ubicacion);
        puesto.setCodigoDeBarras(codigoDeBarras);
        puesto.setFotosRequeridasCuandoHayErrores(fotosRequeridasCuandoHayErrores);
        puesto.setIdTipoEquipoRequerido(mIdTipoEquipoSeleccionado);
        puesto.setIdCapacidadRequerida(mIdCapacidadSeleccionada);

        // Only a new puesto is returned in the result, because an edited one already lives updated
        // inside the sector.
        final Intent dataResult = new Intent();
        if (isCrear)
            dataResult.putExtra("puesto", puesto);
        
        setResult(RESULT_OK, dataResult);
        finish();
    }

            /**
     * Permite mostrar una lista de tipos de equipos de extinción
     * disponibles para ser elegidos por el usuario.
     */
    private class ListaTiposOnClickListener implements View.OnClickListener,
                                                       DialogInterface.OnClickListener
    {
        /**
         * The types passed in when the listener was created. Dialog indexes refer to this list.
         */
        private List<TipoElemento> mList;

        public ListaTiposOnClickListener(List<TipoElemento> list) {
            mList = list;
        }
    
        @Override
        public void onClick(View v) {
            // Builds one label per type in list order, so row i of the dialog stands for
            // mList.get(i). An empty list gives a dialog with no rows.
            CharSequence[] items = new CharSequence[mList.size()];

            for (int i = 0; i < mList.size(); i++)
                items[i] = mList.get(i).getNombre();

            // The dialog is kept in mDialog and this listener also handles the row taps. It can be
            // cancelled, which leaves the current selection unchanged.
            mDialog = new AlertDialog.Builder(CrearPuestoExtintorActivity.this)
                                .setCancelable(true)
                                .setTitle("Seleccione un tipo")
                                .setItems(items, this)
                                .create();
            mDialog.show();
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The tapped row's type becomes the selection: its id is stored for saving and its
            // name is shown in the field.
            final TipoElemento tipo = mList.get(which);
            mIdTipoEquipoSeleccionado = tipo.getId();
            mTipoEquipo.setText(tipo.getNombre());
        }
    }

        /**
     * Permite mostrar una lista de capacidades
     * disponibles para ser elegidas por el usuario.
     */
    private class ListaCapacidadesOnClickListener implements View.OnClickListener,
                                                             DialogInterface.OnClickListener
    {
        /**
         * The capacities passed in when the listener was created, indexed the same way as the
         * dialog rows.
         */
        private List<CapacidadExtintor> mList;

        public ListaCapacidadesOnClickListener(List<CapacidadExtintor> list) {
            mList = list;
        }
    
        @Override
        public void onClick(View v) {
            // Row labels are the formatted capacity values in list order, so row i maps to
            // mList.get(i).
            CharSequence[] items = new CharSequence[mList.size()];

            for (int i = 0; i < mList.size(); i++)
                items[i] = NumberFormats.getDefault().format(mList.get(i).getCapacidad());

            mDialog = new AlertDialog.Builder(CrearPuestoExtintorActivity.this)
                                .setCancelable(true)
                                .setTitle("Seleccione una capacidad")
                                .setItems(items, this)
                                .create();
            mDialog.show();
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Stores the chosen capacity's id for saving and shows its formatted value in the
            // capacity field.
            final CapacidadExtintor capacidad = mList.get(which);
            mIdCapacidadSeleccionada = capacidad.getId();
            mCapacidadRequerida.setText(NumberFormats.getDefault().format(capacidad.getCapacidad()));
        }
    }
}
