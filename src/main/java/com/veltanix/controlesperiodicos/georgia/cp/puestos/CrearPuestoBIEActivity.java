/*
 * Shows a form for one BIE puesto and either creates a new one or edits one that already exists in
 * the current sector, depending on the intent action. onCreate binds the views and hides the
 * enabled checkbox in create mode. onResume copies the stored puesto into the form once, unless
 * saved state has already been restored. guardarPuestoYFinalizarActividad validates the input,
 * checks that the number is unique in the sector, writes the fields and finishes with RESULT_OK.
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
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.PuestoBIE;
import com.veltanix.controlesperiodicos.georgia.ui.CodigoDeBarrasOnClickListener;
import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;
import com.veltanix.controlesperiodicos.georgia.util.RandomTempIdGenerator;

/**
 * Permite crear o editar un puesto de BIE.
 */
public class CrearPuestoBIEActivity extends CrearPuestoActivity {
    /**
     * Bundle keys for the form values. onSaveInstanceState writes them and onRestoreInstanceState
     * reads them back, so renaming a key on only one side loses that field when the activity is
     * recreated.
     */
    private static final String KEY_NUMERO_PUESTO = "nro_puesto";
    private static final String KEY_UBICACION = "ubicacion";
    private static final String KEY_CODIGOBARRAS = "codigobarras";
    private static final String KEY_FOTOS_REQUERIDAS = "fotos_requeridas";
    private static final String KEY_PUESTO_HABILITADO = "puesto_habilitado";

    private EditText mNumeroPuesto;
    private EditText mUbicacion;
    private EditText mCodigoDeBarras;
    private CheckBox mFotosRequeridasCuandoHayErrores;
    private CheckBox mPuestoHabilitado;
    /**
     * Set once the form holds either restored state or the stored puesto. onResume checks it, so
     * the puesto is copied into the fields at most once per activity instance.
     */
    private boolean mStateRestored;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Returns before any view is inflated when the helper reports that no current context
        // exists, because every later step reads data through Contexto.
        if (ActivityHelper.finalizarActividadSiNoHayContexto(this, null))
            return;
        
        setContentView(R.layout.activity_crear_puesto_bie);
        
        // If the intent data cannot be loaded, the screen closes before any view is bound or
        // shown.
        if (!cargarDatosDesdeIntent()) {
            finish();
            return;
        }
        
        Contexto.getCurrentContext();
        
        final ImageView scanBtn = (ImageView) findViewById(R.id.btn_codigobarras);
        // onCodigoDeBarrasEscaneado below puts a scanned code into the barcode field.
        scanBtn.setOnClickListener(new CodigoDeBarrasOnClickListener(this, 11));

        mNumeroPuesto = (EditText) findViewById(R.id.numero_puesto);
        mUbicacion = (EditText) findViewById(R.id.ubicacion);
        mCodigoDeBarras = (EditText) findViewById(R.id.codigobarras);
        mFotosRequeridasCuandoHayErrores = (CheckBox) findViewById(R.id.chk_fotos_requeridas);
        mPuestoHabilitado = (CheckBox) findViewById(R.id.chk_puesto_habilitado);

        // The intent action selects the mode. CREARPUESTO means a new puesto, and any other action
        // means editing the puesto identified by mIdPuesto. getAction() must not return null,
        // because equals is called on its result.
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
        // Saves the current field text and checkbox states, including the hidden enabled checkbox,
        // so typed input survives recreation such as a rotation.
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
        mCodigoDeBarras.setText(savedInstanceState.getString(KEY_CODIGOBARRAS));
        // When a key is missing, both checkboxes default to checked.
        mFotosRequeridasCuandoHayErrores.setChecked(savedInstanceState.getBoolean(KEY_FOTOS_REQUERIDAS, true));
        mPuestoHabilitado.setChecked(savedInstanceState.getBoolean(KEY_PUESTO_HABILITADO, true));
        // Marks the form as filled, so the next onResume keeps these values instead of reloading
        // the stored puesto.
        mStateRestored = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs after returning from the barcode scanner or another screen. The
        // stored puesto is loaded once per screen, so later input and restored state are kept.
        if (mStateRestored)
            return;
        mStateRestored = true;

        // Edit mode only. The puesto is looked up through control, company and sector, then cast
        // to PuestoBIE, so mIdPuesto must refer to a BIE puesto in that sector.
        if (!getIntent().getAction().equals("com.veltanix.controlesperiodicos.georgia.actions.CREARPUESTO")) {
            final PuestoBIE puesto =
                    (PuestoBIE) Contexto.getCurrentContext()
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
     * Copies each field that guardarPuestoYFinalizarActividad writes back, plus the enabled state,
     * into the form.
     */
    private void cargarPuestoEnPantalla(PuestoBIE puesto) {
        mNumeroPuesto.setText(puesto.getNumero());
        mUbicacion.setText(puesto.getUbicacion());
        mCodigoDeBarras.setText(puesto.getCodigoDeBarras());
        mFotosRequeridasCuandoHayErrores.setChecked(puesto.getFotosRequeridasCuandoHayErrores());
        mPuestoHabilitado.setChecked(puesto.getHabilitado());
    }

    @Override
    protected void guardarPuestoYFinalizarActividad() {
        // Checks stop at the first failure and show one error dialog, and nothing is modified
        // until every check passes. Emptiness is judged by length alone, so text made only of
        // spaces is accepted.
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

        // The barcode is optional and may be saved empty.
        final String codigoDeBarras = mCodigoDeBarras.getText().toString();
        final boolean fotosRequeridasCuandoHayErrores = mFotosRequeridasCuandoHayErrores.isChecked();
        final boolean isHabilitado = mPuestoHabilitado.isChecked();

        final boolean isCrear = getIntent().getAction().equals("com.veltanix.controlesperiodicos.georgia.actions.CREARPUESTO");
        final Contexto contextoActual = Contexto.getCurrentContext();
        final Sector sector = contextoActual
                .buscarControl(mIdControl)
                .getEmpresa()
                .buscarSector(mIdSector);

        final PuestoBIE puesto;

        // In create mode, any puesto in the sector that already has this number blocks the save.
        // For example, if "12" exists and the user types "12", an error is shown and no puesto is
        // built.
        if (isCrear) {
            final Puesto tmp = sector.buscarPuestoPorNumero(numeroPuesto);
            if (tmp != null) {
                mostrarDialogoDeError(String.format("Ya existe un puesto con el número '%s'.", numeroPuesto));
                return;
            }

            // A new puesto gets a temporary random id and orden 0.
            final int idNuevoPuesto = RandomTempIdGenerator.getNewId();
            puesto = new PuestoBIE();
            puesto.setId(idNuevoPuesto);
            puesto.setOrden(0);

            // NOTA: Los puestos creados deben estar habilitados
            puesto.setHabilitado(true);
        } else {
            // In edit mode, the duplicate check skips the puesto being edited, comparing by
            // reference. Saving it again under its own number "12" passes, but taking number "7"
            // from another puesto fails. The sector's own object is changed in place and marked as
            // edited.
            puesto = (PuestoBIE) sector.buscarPuesto(mIdPuesto);
            final Puesto tmp = sector.buscarPuestoPorNumero(numeroPuesto);
            if (tmp != null && tmp != puesto) {
                mostrarDialogoDeError(String.format("Ya existe un puesto con el número '%s'.", numeroPuesto));
                return;
            }
            puesto.setFueEditado(true);
            puesto.setHabilitado(isHabilitado);
        }

        // These fields are applied in both modes, only after every check has passed.
        puesto.setNumero(numeroPuesto);
        puesto.setUbicacion(ubicacion);
        puesto.setCodigoDeBarras(codigoDeBarras);
        puesto.setFotosRequeridasCuandoHayErrores(fotosRequeridasCuandoHayErrores);

        // Only a newly created puesto is placed in the result, because an edited one was already
        // changed in place inside the sector.
        final Intent dataResult = new Intent();
        if (isCrear)
            dataResult.putExtra("puesto", puesto);
        
        setResult(RESULT_OK, dataResult);
        finish();
    }
}
