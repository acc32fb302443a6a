/*
 * Drives the screen where one inspection of a single post within a periodic control is filled in.
 * The control, sector and inspection ids arrive in the launching Intent and are resolved against
 * the current Contexto. For inspections that carry an element, the screen shows the element now on
 * the post and offers a menu to scan it, find it by number, create, edit, remove or view it, or
 * mark it absent or inaccessible. Each choice is written into the InspeccionConElemento, and the
 * type-specific fragment is notified. Leaving the screen always goes through finalizarInspeccion,
 * which validates the inspection, sets states on the inspection and the control, and saves the
 * session in the background.
 */
package com.veltanix.controlesperiodicos.georgia.cp.inspecciones;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.controlesperiodicos.georgia.ActivityConDialogReference;
import com.veltanix.controlesperiodicos.georgia.FotosFragment;
import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.cp.CrearEquipoExtintorActivity;
import com.veltanix.controlesperiodicos.georgia.cp.VerEquipoExtintorActivity;
import com.veltanix.controlesperiodicos.georgia.cp.puestos.CrearPuestoBIEActivity;
import com.veltanix.controlesperiodicos.georgia.cp.puestos.CrearPuestoExtintorActivity;
import com.veltanix.controlesperiodicos.georgia.cp.puestos.CrearPuestoSectorActivity;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Empresa;
import com.veltanix.controlesperiodicos.georgia.modelo.EstadoControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Sector;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.EquipoExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.EstadoInspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionConElemento;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.PuestoExtintor;
import com.veltanix.controlesperiodicos.georgia.settings.Settings;
import com.veltanix.controlesperiodicos.georgia.ui.ListWithIconsDialogAdapter;
import com.veltanix.controlesperiodicos.georgia.ui.ListWithIconsDialogAdapterItem;
import com.veltanix.controlesperiodicos.georgia.ui.OnTextChangedListener;
import com.veltanix.controlesperiodicos.georgia.ui.widgets.ComentariosWidget;
import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;
import com.veltanix.controlesperiodicos.georgia.util.PersistirSesionAsyncTask;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every dialog built in this class, including those built in the inner listeners, is stored in the
 * inherited mDialogoAbierto before it is shown.
 */
public class InspeccionActivity extends ActivityConDialogReference {

    /**
     * Fragment tags let onResume find fragments already added to the FragmentManager and reuse
     * them, instead of adding a second copy each time the screen resumes.
     */
    private static final String FOTOS_FRAGMENT_TAG = "fotosFragment";
    private static final String INSPECCION_ELEMENTO_FRAGMENT_TAG = "elementoFragment";

    /**
     * onActivityResult dispatches on these request codes. REQUEST_CODE_EDITAR_PUESTO has no case
     * of its own there, so its result goes straight to the superclass.
     */
    private static final int REQUEST_CODE_SCAN = 12;
    private static final int REQUEST_CODE_CREAR_ELEMENTO = 10;
    private static final int REQUEST_CODE_EDITAR_ELEMENTO = 11;
    private static final int REQUEST_CODE_EDITAR_PUESTO = 995;


    /**
     * Added with add(fragment, tag) and no container, so it has no place in this layout. It is
     * kept so the missing-photo dialog can start the camera through it.
     */
    private FotosFragment mFotosFragment;
    /**
     * Assigned in agregarElementoFragment on every onResume. It is used to validate an element
     * before loading it and to tell the extintor fragment about element changes.
     */
    private InspeccionFragment mInspeccionFragment;
    private final Logger logger = new Logger(getClass().getSimpleName());

    /**
     * These three are filled by cargarDatosDesdeIntent in onCreate. Every other method reads them
     * without a null check, because onCreate finishes the activity when loading fails.
     */
    private ControlPeriodico mControl;
    private Sector mSector;
    private Inspeccion mInspeccion;
    /**
     * Created before onCreate runs, which is fine because its getters read mInspeccion only when
     * called. They must not be called before cargarDatosDesdeIntent has set it.
     */
    private TextosHelper mTextosHelper = new TextosHelper();

    /**
     * These three views are bound only when the with-element layout is used. For other inspections
     * they stay null and must not be touched.
     */
    CheckBox mCheckBoxElementoSustituto;
    TextView mTextViewNumeroElementoActual;
    EditText mEditTextNumeroElementoSustituto;
    /**
     * Edits in this widget are copied into the inspection's observaciones as they happen.
     */
    private ComentariosWidget mComentarios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context check must come first, because cargarDatosDesdeIntent looks everything up
        // through Contexto.getCurrentContext().
        if (ActivityHelper.finalizarActividadSiNoHayContexto(this, logger)) { return; }

        // Any missing id or unknown inspection closes the screen with RESULT_CANCELED before a
        // layout is set.
        if (!cargarDatosDesdeIntent()) { setResult(RESULT_CANCELED); finish(); return; }

        // The layout depends on the inspection's runtime type. Only InspeccionConElemento gets the
        // element header, the substitute checkbox and the action menu.
        if(mInspeccion instanceof InspeccionConElemento) {
            setContentView(R.layout.activity_inspeccion_con_elemento);

            TextView elementoActual = findViewById(R.id.elemento_actual);
            elementoActual.setText(mTextosHelper.getTextoElementoActual());

            RelativeLayout btn = findViewById(R.id.btn_info_elemento_actual);
            // Tapping the current-element block opens the action menu built in
            // ScanCodeOnClickListener.onClick(View).
            btn.setOnClickListener(new ScanCodeOnClickListener());

            mCheckBoxElementoSustituto = findViewById(R.id.chk_se_dejo_sustituto);
            // Checking the box shows the substitute-number field, and unchecking it hides the
            // field and clears it.
            mCheckBoxElementoSustituto.setOnCheckedChangeListener(new EquipoSustitutoOnCheckChangedListener());

            mTextViewNumeroElementoActual = findViewById(R.id.numero_elemento);
            mEditTextNumeroElementoSustituto = findViewById(R.id.numero_equipo_sustituto);
            // The field starts hidden. If the setChecked call made while loading changes the
            // checkbox state, the listener above shows or hides the field to match.
            mEditTextNumeroElementoSustituto.setVisibility(View.GONE);

            cargarElementoDeInspeccionEnPantalla((InspeccionConElemento)mInspeccion);
        }
        else {
            setContentView(R.layout.activity_inspeccion);
        }

        TextView tvPuesto = findViewById(R.id.puesto_titulo);
        // The title shows the post number, for example "Inspección de puesto 14".
        tvPuesto.setText(String.format("Inspección de puesto %s", mInspeccion.getPuesto().getNumero()));

        mComentarios = findViewById(R.id.comentarios);
        // Each change is written straight into the model. finalizarInspeccion therefore never
        // needs to read the widget.
        mComentarios.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                mInspeccion.setObservaciones(text);
            }
        });

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        // Up navigation arrives as android.R.id.home, which onOptionsItemSelected treats like
        // Back, so the inspection is finalized in lenient mode.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Chooses the header text from the inspection flags in a fixed order: absent (red, substitute
     * checkbox shown), otherwise obstructed (red), otherwise the loaded element's number, a
     * not-found text, or the no-element text. Because absent is checked first, an inspection
     * flagged both absent and obstructed shows as absent. For example, an inspection that is
     * neither absent nor obstructed, with id 57 resolving to element "A12", shows "Extintor nro:
     * A12". When no element search exists for the post type, the method returns early and the
     * substitute controls are not synchronized.
     */
    private void cargarElementoDeInspeccionEnPantalla(InspeccionConElemento inspeccionConElemento) {
        Contexto.BusquedaElemento busquedaElemento = Contexto.getCurrentContext().getBusquedaElemento(inspeccionConElemento.getPuesto().getTipoPuesto());
        if (busquedaElemento == null) { return; }
        if (!inspeccionConElemento.getElementoAusente()) {
            if (inspeccionConElemento.getElementoObstruido()) {
                mTextViewNumeroElementoActual.setText(mTextosHelper.getTextoElementoInaccesible());
                mTextViewNumeroElementoActual.setTextColor(getResources().getColor(R.color.red));
            }
            else {
                int idElementoCargado = inspeccionConElemento.getIdElementoInspeccionado();
                // Elemento.ID_SIN_ELEMENTO marks an inspection with no element loaded, so there is
                // no lookup and the no-element text is shown.
                if (idElementoCargado != Elemento.ID_SIN_ELEMENTO) {
                    Empresa empresa = mControl.getEmpresa();
                    Elemento elemento = busquedaElemento.buscarElemento(empresa.getId(), empresa.getIdSucursal(), idElementoCargado);
                    if (elemento != null) {
                        mTextViewNumeroElementoActual.setText(String.format("%s %s", mTextosHelper.getTextoElementoNro(), elemento.getNroElemento()));
                    }
                    else {
                        // The saved id no longer resolves in the element search for this company
                        // and branch. The screen shows a not-found text and logs a warning instead
                        // of failing.
                        mTextViewNumeroElementoActual.setText(mTextosHelper.getTextoElementoNoEncontrado());
                        logger.logWarning(String.format(Locale.getDefault(),
                                "Error al cargar puesto %s: No se encuentra el elemento actual con id %d.",
                                inspeccionConElemento.getPuesto().getNumero(), idElementoCargado));
                    }
                }
                else {
                    mTextViewNumeroElementoActual.setText(mTextosHelper.getTextoElementoNoCargado());
                }
            }
        }
        else {
            mTextViewNumeroElementoActual.setText(mTextosHelper.getTextoElementoAusente());
            mTextViewNumeroElementoActual.setTextColor(getResources().getColor(R.color.red));
            mCheckBoxElementoSustituto.setVisibility(View.VISIBLE);
        }

        // Any non-null saved substitute number, even an empty one, puts the checkbox in the
        // checked state. Null unchecks it and clears the field.
        if (inspeccionConElemento.getNumeroElementoSustituto() != null) {
            mCheckBoxElementoSustituto.setChecked(true);
            mEditTextNumeroElementoSustituto.setText(inspeccionConElemento.getNumeroElementoSustituto());
        }
        else {
            mCheckBoxElementoSustituto.setChecked(false);
            mEditTextNumeroElementoSustituto.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to the screen, for example after the camera or the element
        // editor. The fragment helpers reuse any fragment already registered under its tag.
        try {
            agregarFotosFragment();
        }
        catch (InvalidParameterException e) {
            logger.logError("Ocurrió un problema al cargar el menú de fotos.", e);
            setResult(RESULT_CANCELED);
            finish();
        }

        try {
            // The extras are the same ones cargarDatosDesdeIntent already checked, so the three
            // ids passed on to the fragment are known to be present.
            agregarElementoFragment(getIntent().getExtras());
        }
        catch (Exception e) {
            // The catch covers any exception raised while choosing or adding the element fragment.
            // It logs the error and closes the screen with RESULT_CANCELED.
            logger.logError("Ocurrió un problema al cargar el fragment del elemento.", e);
            setResult(RESULT_CANCELED);
            finish();
        }

        // The comments field is reloaded from the model on every resume, so the stored
        // observaciones are what the user sees.
        mComentarios.setText(mInspeccion.getObservaciones());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_control, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home behaves exactly like Back: lenient finalization, then finish.
                onBackPressed();
                return true;
            case R.id.menu_ver_puesto:
                startEditarPuestoActivity(mInspeccion.getPuesto());
                return true;
            case R.id.menu_finalizar_inspeccion:
                // The finish action uses strict validation. The screen closes only if every check
                // passed. On failure, a dialog has already been shown and false is returned.
                boolean finalizar = finalizarInspeccion(true);
                if (finalizar) {finish();}
                return finalizar;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In lenient mode finalizarInspeccion never stops on a failed check and always returns
        // true. Its result is ignored here, and the screen always closes.
        finalizarInspeccion(false);
        finish();
    }

    @Override
    public void finish() {
        // Every way out of the screen, including the cancel paths in onCreate and onResume, plays
        // the same left-to-right slide animation.
        super.finish();
        overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
    }

    /**
     * Creates the photo fragment only if none is registered under FOTOS_FRAGMENT_TAG. It is given
     * the control and inspection ids, so it works on this inspection's photos.
     */
    private void agregarFotosFragment() throws InvalidParameterException {
        FragmentManager fm = getFragmentManager();
        mFotosFragment = (FotosFragment)fm.findFragmentByTag(FOTOS_FRAGMENT_TAG);
        if (mFotosFragment == null) {
            mFotosFragment = new FotosFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("id_control", mControl.getId());
            arguments.putInt("id_inspeccion", mInspeccion.getId());
            mFotosFragment.setArguments(arguments);
            fm.beginTransaction().add(mFotosFragment, FOTOS_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Picks the fragment class from the post type string: "Extintor", "Hidrante" or "Sector". An
     * existing fragment found by tag is re-attached instead of being recreated. Any exception
     * thrown here is caught in onResume, which logs it and closes the screen.
     */
    private void agregarElementoFragment(Bundle arguments) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment fragment = fm.findFragmentByTag(INSPECCION_ELEMENTO_FRAGMENT_TAG);
        if (fragment == null) {
            String idTipoPuesto = mInspeccion.getPuesto().getTipoPuesto();
            switch (idTipoPuesto) {
                case "Extintor": { fragment = new InspeccionExtintorFragment(); } break;
                case "Hidrante": { fragment = new InspeccionBIEFragment(); } break;
                case "Sector":   { fragment = new InspeccionSectorFragment(); } break;
            }
            Bundle fragmentArguments = new Bundle();
            {
                // Only these three ids are passed on, and the fragment looks its data up from
                // them.
                fragmentArguments.putInt("controlperiodico", arguments.getInt("controlperiodico"));
                fragmentArguments.putInt("sector", arguments.getInt("sector"));
                fragmentArguments.putInt("inspeccion", arguments.getInt("inspeccion"));
            }
            fragment.setArguments(fragmentArguments);
            ft.add(R.id.fragment_container, fragment, INSPECCION_ELEMENTO_FRAGMENT_TAG);
        }
        else {
            ft.attach(fragment);
        }

        ft.commit();
        // All three fragment classes are used as InspeccionFragment through this cast.
        mInspeccionFragment = (InspeccionFragment)fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is logged before dispatch, including cancelled ones and codes handled by
        // the superclass.
        ActivityHelper.logActivityResult(logger, requestCode, resultCode, intent);

        switch (requestCode) {
            // The scan result's SCAN_RESULT extra holds an internal code that is looked up for
            // this company and branch. An unknown code shows a dialog. Scanning the element
            // already loaded does nothing. An element already used on another post shows a dialog.
            // Otherwise the element is loaded through cargarElementoExistente.
            case REQUEST_CODE_SCAN:
                if (resultCode == RESULT_OK) {
                    String codigoInterno = intent.getStringExtra("SCAN_RESULT");

                    Empresa empresa = mControl.getEmpresa();
                    Contexto.BusquedaElemento busquedaElemento = Contexto.getCurrentContext().getBusquedaElemento(mInspeccion.getPuesto().getTipoPuesto());
                    if (busquedaElemento == null) { return; }
                    Elemento elemento = busquedaElemento.buscarElementoPorCodigoInterno(empresa.getId(), empresa.getIdSucursal(), codigoInterno);

                    if (elemento == null) {
                        mDialogoAbierto = new AlertDialog.Builder(this).
                                setCancelable(true).
                                setTitle("No se encuentra el elemento escaneado").
                                setNegativeButton("OK", null).create();
                        mDialogoAbierto.show();
                        return;
                    }

                    // The cast holds because the scan can only be started from the menu, and that
                    // menu exists only in the with-element layout. Returning early here avoids
                    // running the fragment's validation and callbacks again for the same element.
                    if (((InspeccionConElemento)mInspeccion).getIdElementoInspeccionado() == elemento.getId()) { return; }
                    if(!validarQueElementoNoEsteEnUsoEnOtroPuesto(elemento)) { return; }
                    cargarElementoExistente(elemento);
                }
                break;
            // Only the Extintor post type reads an element from the "elemento" extra. For other
            // types elemento stays null and the result is dropped.
            case REQUEST_CODE_CREAR_ELEMENTO: {
                if (resultCode == RESULT_OK) {
                    Elemento elemento = null;
                    String idTipoPuesto = mInspeccion.getPuesto().getTipoPuesto();
                    switch (idTipoPuesto) {
                        case "Extintor": {
                            elemento = (Elemento)intent.getSerializableExtra("elemento");
                            break;
                        }
                    }

                    if (elemento == null) { return; }
                    // A newly created element is first registered in the element search, then
                    // loaded as if it had been found there.
                    cargarElementoNuevo(elemento);
                }
            }
            break;
            // The edited element replaces the stored copy in the element search and is then
            // reloaded. This refreshes the header and the fragment.
            case REQUEST_CODE_EDITAR_ELEMENTO: {
                if (resultCode == RESULT_OK) {
                    Elemento elemento = null;
                    String idTipoPuesto = mInspeccion.getPuesto().getTipoPuesto();
                    switch (idTipoPuesto) {
                        case "Extintor": {
                            elemento = (Elemento)intent.getSerializableExtra("elemento");
                            break;
                        }
                    }

                    if (elemento == null) { return; }
                    cargarElementoEditado(elemento);
                }
                break;
            }
            // Other request codes, including REQUEST_CODE_EDITAR_PUESTO, are left to the
            // superclass.
            default: { super.onActivityResult(requestCode, resultCode, intent); }
        }
    }

    /**
     * Opens the post editor that matches the post type. An Extintor post opens
     * CrearPuestoExtintorActivity with the EDITARPUESTO action. Unknown types open nothing. The
     * control, sector and post ids let the editor find the post.
     */
    private void startEditarPuestoActivity(Puesto puesto) {
        Intent intent = null;
        String idTipoPuesto = puesto.getTipoPuesto();
        switch (idTipoPuesto) {
            case "Extintor": { intent = new Intent(this, CrearPuestoExtintorActivity.class); break; }
            case "Hidrante": { intent = new Intent(this, CrearPuestoBIEActivity.class); break; }
            case "Sector":   { intent = new Intent(this, CrearPuestoSectorActivity.class); break; }
        }
        if (intent == null) { return; }

        intent.setAction("com.veltanix.controlesperiodicos.georgia.actions.EDITARPUESTO");
        intent.putExtra("controlperiodico", mControl.getId());
        intent.putExtra("sector", mSector.getId());
        intent.putExtra("puesto", puesto.getId());

        startActivityForResult(intent, REQUEST_CODE_EDITAR_PUESTO);
    }

    /**
     * Reads the three ids with -1 as the "missing" default, so an id of -1 is rejected like an
     * absent one. Empty extras are rejected too. On any failure the reason is logged and false is
     * returned, and onCreate then finishes with RESULT_CANCELED.
     */
    private boolean cargarDatosDesdeIntent() {
        Bundle args = getIntent().getExtras();

        if (args == null || args.size() <= 0) {
            logger.logError("No se recibieron datos en el Intent. Se cierra la actividad.");
            return false;
        }

        int idControl = args.getInt("controlperiodico", -1);
        if (idControl == -1) { logger.logError("No se recibió el control periodico en el Intent. Se cierra la actividad."); return false; }

        int idSector = args.getInt("sector", -1);
        if (idSector == -1) { logger.logError("No se recibió el sector en el Intent. Se cierra la actividad."); return false; }

        int idInspeccion = args.getInt("inspeccion", -1);
        if (idInspeccion == -1) { logger.logError("No se recibió la inspección en el Intent. Se cierra la actividad."); return false; }

        mControl = Contexto.getCurrentContext().buscarControl(idControl);
        mSector = mControl.getEmpresa().buscarSector(idSector);

        // The inspection is searched only inside the sector given in the Intent.
        mInspeccion = mSector.buscarInspeccion(idInspeccion);
        if (mInspeccion == null) { logger.logError(String.format("No se encuentra la inspección con id %d. Se cierra la actividad.", idInspeccion)); return false; }

        return true;
    }

    /**
     * Walks every inspection in every sector of the company, not just the current sector. It skips
     * inspections without an element and the current inspection, matched by id. At the first other
     * inspection holding the same element id, it shows a dialog naming that post and sector and
     * returns false. For example, if element "A12" (id 57) is already loaded on post 3 of sector
     * 2, this returns false and nothing is loaded.
     */
    private boolean validarQueElementoNoEsteEnUsoEnOtroPuesto(Elemento elemento) {
        Empresa empresa = mControl.getEmpresa();
        for (Sector sector : empresa.getSectores()) {
            for (Inspeccion inspeccion : sector.getInspecciones()) {
                if (!(inspeccion instanceof InspeccionConElemento)) { continue; }
                if (mInspeccion.getId() == inspeccion.getId()) { continue; }
                InspeccionConElemento inspeccionConElemento = (InspeccionConElemento)inspeccion;
                // The sentinel test stops two inspections from matching merely because both have
                // no element.
                boolean elementoCargado = inspeccionConElemento.getIdElementoInspeccionado() != Elemento.ID_SIN_ELEMENTO
                        && inspeccionConElemento.getIdElementoInspeccionado() == elemento.getId();
                if (elementoCargado){
                    String mensaje = String.format(Locale.getDefault(),
                            "El elemento nro '%s' ya se encuentra asociado al puesto nro %s del sector %s ('%s'). No puede asociarlo a más de un puesto.",
                            elemento.getNroElemento(), inspeccion.getPuesto().getNumero(), sector.getNumero(), sector.getNombre());
                    mDialogoAbierto = new AlertDialog.Builder(this).
                            setCancelable(true).
                            setTitle("Elemento en uso").
                            setMessage(mensaje).
                            setNegativeButton("OK", null).create();
                    mDialogoAbierto.show();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * If the post type has no element search, the new element is neither registered nor loaded.
     */
    private void cargarElementoNuevo(final Elemento elemento) {
        Contexto.BusquedaElemento busquedaElemento = Contexto.getCurrentContext().getBusquedaElemento(mInspeccion.getPuesto().getTipoPuesto());
        if (busquedaElemento == null) { return; }
        Empresa empresa = mControl.getEmpresa();

        // The element must be in the search before cargarElementoExistente, so later lookups by
        // id, for example in the header or the view action, can resolve it.
        busquedaElemento.agregarNuevoElementoA(empresa.getId(), empresa.getIdSucursal(), elemento);
        cargarElementoExistente(elemento);
    }

    private void cargarElementoEditado(Elemento elemento) {
        Contexto.BusquedaElemento busquedaElemento = Contexto.getCurrentContext().getBusquedaElemento(mInspeccion.getPuesto().getTipoPuesto());
        if (busquedaElemento == null) { return; }
        Empresa empresa = mControl.getEmpresa();

        busquedaElemento.agregarElementoEditadoA(empresa.getId(), empresa.getIdSucursal(), elemento);
        cargarElementoExistente(elemento);
    }

    /**
     * Loads an element into the current inspection only if the fragment accepts it under the
     * verification type from getTipoDeVerificacionDeElementoARealizar. If it is rejected, neither
     * the model nor the screen changes. On success it stores the element id, clears the absent and
     * obstructed flags, shows the number in grey, matches the substitute field's visibility to the
     * checkbox, and tells an extintor fragment about the new element.
     */
    private void cargarElementoExistente(Elemento elemento) {
        InspeccionConElemento inspeccionConElemento = (InspeccionConElemento)mInspeccion;
        int tipoDeVerificacionDeElementoARealizar = getTipoDeVerificacionDeElementoARealizar();
        boolean validado = mInspeccionFragment.validarElementoAntesDeCargarlo(elemento, tipoDeVerificacionDeElementoARealizar);
        if (!validado) { return; }

        inspeccionConElemento.setIdElementoInspeccionado(elemento.getId());
        inspeccionConElemento.setElementoAusente(false);
        inspeccionConElemento.setElementoObstruido(false);

        mTextViewNumeroElementoActual.setText(String.format("%s %s", mTextosHelper.getTextoElementoNro(), elemento.getNroElemento()));
        mTextViewNumeroElementoActual.setTextColor(getResources().getColor(R.color.gris_muy_claro));

        if (mCheckBoxElementoSustituto.isChecked()) { mEditTextNumeroElementoSustituto.setVisibility(View.VISIBLE); }
        else { mEditTextNumeroElementoSustituto.setVisibility(View.GONE); }

        if (mInspeccionFragment instanceof InspeccionExtintorFragment) {
            InspeccionExtintorFragment iEFragment = (InspeccionExtintorFragment)mInspeccionFragment;
            iEFragment.onElementoRecargado(elemento);
        }
    }

    /**
     * A non-zero company setting wins. Otherwise the configuration decides:
     * getVerificarQueManguerasEstenEnPuestos true gives 1 and false gives 3. For example, company
     * 2 returns 2, while company 0 with the setting true returns 1.
     */
    private int getTipoDeVerificacionDeElementoARealizar() {
        Empresa empresa = mControl.getEmpresa();

        int tipoVerificacion = empresa.getTipoVerificacionElemento();
        // 0: la empresa no define el tipo de verificación, se toma de la configuración
        if (tipoVerificacion == 0) {
            tipoVerificacion = Contexto.getCurrentContext().getConfiguraciones().getVerificarQueManguerasEstenEnPuestos()
                    ? 1
                    : 3;
        }

        // This last step guarantees the method never returns 0.
        if (tipoVerificacion == 0) {
            tipoVerificacion = 3;
        }

        return tipoVerificacion;
    }

    /**
     * Strict mode (true) shows a dialog at the first failed check and returns false without saving
     * or changing states. Lenient mode (false) only records failures in hayErrores, sets estado 0
     * if any occurred, and always saves and returns true. The checks run in order: substitute
     * number, the inspection's own validation, then required photos.
     */
    private boolean finalizarInspeccion(boolean validarInspeccionCompleta) {
        // In the layout without an element this lookup can return null. Its first use is inside
        // the InspeccionConElemento branch, where the view exists, and the later use checks for
        // null.
        CheckBox chkSustituto = findViewById(R.id.chk_se_dejo_sustituto);
        boolean hayErrores = false;

        Inspeccion inspeccion = mInspeccion;

        if (inspeccion instanceof InspeccionConElemento) {
            InspeccionConElemento inspeccionConElemento = (InspeccionConElemento)inspeccion;

            if (chkSustituto.isChecked()) {
                // A substitute number made only of whitespace counts as missing. In lenient mode
                // the value is still stored as typed.
                if (mEditTextNumeroElementoSustituto.getText().toString().trim().length() == 0) {
                    hayErrores = true;
                    if (validarInspeccionCompleta) {
                        mDialogoAbierto = new AlertDialog.Builder(this).
                                setCancelable(true).
                                setTitle(mTextosHelper.getTextoDialogDebeCargarElementoSustitutoEnPuesto()).
                                setNegativeButton("OK", null).create();
                        mDialogoAbierto.show();
                        return false;
                    }
                }

                // Trims the field itself to its first 20 characters, so both the screen and the
                // stored value hold at most 20. A 25-character entry keeps characters 0 to 19.
                if (mEditTextNumeroElementoSustituto.getText().length() > 20) {
                    mEditTextNumeroElementoSustituto.setText(mEditTextNumeroElementoSustituto.getText().subSequence(0, 20));
                }

                inspeccionConElemento.setNumeroElementoSustituto(mEditTextNumeroElementoSustituto.getText().toString());
            }
            else {
                // Storing null makes the checkbox load unchecked the next time the screen opens.
                inspeccionConElemento.setNumeroElementoSustituto(null);
            }
        }

        // validarInspeccion returns null when the inspection is valid. Otherwise its text becomes
        // the body of the "Inspección incompleta" dialog.
        String erroresInspeccion = mInspeccion.validarInspeccion();
        if (erroresInspeccion != null) {
            if (validarInspeccionCompleta) {
                mDialogoAbierto = new AlertDialog.Builder(this).
                        setCancelable(true).
                        setTitle("Inspección incompleta").
                        setMessage(erroresInspeccion).
                        setNegativeButton("OK", null).create();
                mDialogoAbierto.show();
                return false;
            }
            else {
                hayErrores = true;
            }
        }

        // A photo is required when the configuration makes post photos mandatory, or when the
        // inspection reports problems and the post asks for photos in that case. The
        // non-short-circuit | evaluates both sides every time.
        boolean requiereAlMenosUnaFoto = Contexto.getCurrentContext().getConfiguraciones().getFotosEnPuestosObligatorias() |
                (mInspeccion.getInspeccionReportaProblemas() &&
                        mInspeccion.getPuesto().getFotosRequeridasCuandoHayErrores());

        // In debug mode the photo requirement is dropped entirely.
        boolean esModoDebug = new Settings(ActivityHelper.getAppContext()).getModoDebug();
        if (esModoDebug) {
            requiereAlMenosUnaFoto = false;
        }

        if (requiereAlMenosUnaFoto) {
            // Zero photos are tolerated only when the inspection allows empty photos, this is not
            // the control's first visit, and the post was not created in it. For example, with
            // permitirFotosVacias true, esPrimerVisita false and fueCreado false, a required photo
            // may be missing. Flipping any one of these makes it an error.
            if (mInspeccion.getFotos().size() == 0 && (!mInspeccion.getPermitirFotosVacias() || mControl.getEsPrimerVisita() || mInspeccion.getPuesto().getFueCreado())) {
                if (validarInspeccionCompleta) {
                    mDialogoAbierto = new AlertDialog.Builder(this)
                            .setCancelable(true)
                            .setTitle("Debe cargar al menos una foto para la inspección")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // OK opens the camera through the photo fragment. Either
                                    // button leaves the screen open, because the method has
                                    // already returned false.
                                    mFotosFragment.iniciarActividadDeCamara();
                                }
                            })
                            .setNegativeButton("Cancelar", null).create();
                    mDialogoAbierto.show();
                    return false;
                }

                hayErrores = true;
            }
        }

        // Only a strict pass changes states. The inspection gets estado 2 when the substitute
        // checkbox is checked and 1 otherwise, and it is stamped with the current time. The
        // control gets estado 1 when todasLasInspeccionesEstanCompletas is true and 2 otherwise.
        if (validarInspeccionCompleta) {
            if(chkSustituto != null && chkSustituto.isChecked()) {
                mInspeccion.setEstado(EstadoInspeccion.ESTADO_REALIZADA_CON_SUSTITUTO);
            }
            else {
                mInspeccion.setEstado(EstadoInspeccion.ESTADO_REALIZADA);
            }
            mInspeccion.setFechaInspeccion(new Date());
            // The inspection's own state is set first, so whatever this check reads from the
            // current inspection already holds the new value.
            if (mControl.todasLasInspeccionesEstanCompletas()) {
                mControl.setEstadoControl(EstadoControlPeriodico.REALIZADA);
            }
            else {
                mControl.setEstadoControl(EstadoControlPeriodico.INICIADA);
            }
        }
        else if (hayErrores) {
            mInspeccion.setEstado(EstadoInspeccion.ESTADO_NO_REALIZADA);
        }

        // Saving runs in the background, and callers finish the screen right after without waiting
        // for it.
        new PersistirSesionAsyncTask(logger).execute();

        return true;
    }

    /**
     * Only EquipoExtintor elements have a detail screen here. Any other element type is ignored.
     * The activity is started without waiting for a result.
     */
    private void iniciarActividadParaVerElemento(Elemento elemento, int idEmpresa, int idSucursal) {
        if (elemento instanceof EquipoExtintor) {
            Intent intent = new Intent(this, VerEquipoExtintorActivity.class);
            intent.putExtra("elemento_id", elemento.getId());
            intent.putExtra("empresa_id", idEmpresa);
            intent.putExtra("sucursal_id", idSucursal);
            startActivity(intent);
        }
    }

    /**
     * Unchecking also clears the typed number, so the next finalizarInspeccion stores null for the
     * substitute.
     */
    private class EquipoSustitutoOnCheckChangedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) { mEditTextNumeroElementoSustituto.setVisibility(View.VISIBLE); }
            else { mEditTextNumeroElementoSustituto.setVisibility(View.GONE); mEditTextNumeroElementoSustituto.setText(""); }
        }
    }

    /**
     * The constructor flag chooses which id to show: true for the inspected element, false for the
     * expected one. It is then resolved through the element search for this company and branch.
     */
    private class ElementoOnClickListener implements View.OnClickListener {
        private boolean mBuscarElementoActual;

        public ElementoOnClickListener(boolean buscarElementoActual) {
            mBuscarElementoActual = buscarElementoActual;
        }

        @Override
        public void onClick(View view) {
            InspeccionConElemento inspeccionConElemento = (InspeccionConElemento)mInspeccion;
            int idElemento = (mBuscarElementoActual)
                    ? inspeccionConElemento.getIdElementoInspeccionado()
                    : inspeccionConElemento.getIdElementoEsperado();

            if (idElemento == Elemento.ID_SIN_ELEMENTO) {
                mDialogoAbierto = new AlertDialog.Builder(InspeccionActivity.this).
                        setCancelable(true).
                        setTitle(mTextosHelper.getTextoDialogNoExisteElemento()).
                        setNegativeButton("OK", null).create();
                return;
            }

            Empresa empresa = mControl.getEmpresa();
            int idEmpresa = empresa.getId();
            int idSucursal = empresa.getIdSucursal();

            // Without an element search for the post type the tap does nothing.
            Contexto.BusquedaElemento busquedaElemento = Contexto.getCurrentContext().getBusquedaElemento(inspeccionConElemento.getPuesto().getTipoPuesto());
            if (busquedaElemento == null) { return; }
            Elemento elemento = busquedaElemento.buscarElemento(idEmpresa, idSucursal, idElemento);
            if (elemento == null) {
                mDialogoAbierto = new AlertDialog.Builder(InspeccionActivity.this).
                        setCancelable(true).
                        setTitle(mTextosHelper.getTextoDialogNoSeEncuentraElemento()).
                        setNegativeButton("OK", null).create();
                mDialogoAbierto.show();
            }
            else {
                iniciarActividadParaVerElemento(elemento, idEmpresa, idSucursal);
            }
        }
    }

    /**
     * One object handles both the tap that builds the action menu and the selection in that menu.
     * The ID_BTN_ constants are item ids, not list positions. The selection is mapped by reading
     * the item back from the list, so the optional entries never shift the meaning. With no
     * element loaded, "ausente" is at position 3; with one loaded, it is at position 6. In both
     * cases its id is 7.
     */
    private class ScanCodeOnClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

        static final int ID_BTN_ESCANEAR_ELEMENTO = 1;
        static final int ID_BTN_BUSCAR_NUMERO = 2;
        static final int ID_BTN_CREAR_ELEMENTO = 3;
        static final int ID_BTN_EDITAR_ELEMENTO = 4;
        static final int ID_BTN_QUITAR_ELEMENTO = 5;
        static final int ID_BTN_VER_ELEMENTO = 6;
        static final int ID_BTN_ELEMENTO_AUSENTE = 7;
        static final int ID_BTN_ELEMENTO_INACCESIBLE = 8;
        /**
         * Cancelar has no case in the selection switch, so picking it only closes the menu.
         */
        static final int ID_BTN_CANCELAR = 99;

        @Override
        public void onClick(View view) {
            List<ListWithIconsDialogAdapterItem> items = new ArrayList<>();

            items.add(new ListWithIconsDialogAdapterItem(ID_BTN_ESCANEAR_ELEMENTO, mTextosHelper.getTextoMenuEscanearElemento(), R.drawable.ic_menu_find_holo_dark));
            items.add(new ListWithIconsDialogAdapterItem(ID_BTN_BUSCAR_NUMERO, "Buscar por número", R.drawable.ic_menu_find_holo_dark));
            items.add(new ListWithIconsDialogAdapterItem(ID_BTN_CREAR_ELEMENTO, mTextosHelper.getTextoMenuCrearElemento(), R.drawable.ic_menu_btn_add));
            // Edit, remove and view are offered only while an element id is loaded.
            if (hayElementoInspeccionado()) {
                items.add(new ListWithIconsDialogAdapterItem(ID_BTN_EDITAR_ELEMENTO, mTextosHelper.getTextoMenuEditarElemento(), R.drawable.ic_menu_edit));
                items.add(new ListWithIconsDialogAdapterItem(ID_BTN_QUITAR_ELEMENTO, mTextosHelper.getTextoMenuQuitarElemento(), R.drawable.ic_menu_btn_remove));
                items.add(new ListWithIconsDialogAdapterItem(ID_BTN_VER_ELEMENTO, mTextosHelper.getTextoMenuVerElemento(), R.drawable.ic_menu_info_details));
            }
            items.add(new ListWithIconsDialogAdapterItem(ID_BTN_ELEMENTO_AUSENTE, mTextosHelper.getTextoMenuElementoAusente(), R.drawable.ic_menu_block));
            items.add(new ListWithIconsDialogAdapterItem(ID_BTN_ELEMENTO_INACCESIBLE, mTextosHelper.getTextoMenuElementoInaccesible(), R.drawable.ic_menu_block));
            items.add(new ListWithIconsDialogAdapterItem(ID_BTN_CANCELAR, "Cancelar", R.drawable.ic_menu_block));

            mDialogoAbierto = new AlertDialog.Builder(InspeccionActivity.this).
                    setCancelable(true).
                    setTitle("¿Qué desea hacer?").
                    setAdapter(new ListWithIconsDialogAdapter(InspeccionActivity.this, items), this).create();
            mDialogoAbierto.show();
        }

        private boolean hayElementoInspeccionado() {
            return ((InspeccionConElemento)mInspeccion).getIdElementoInspeccionado() != Elemento.ID_SIN_ELEMENTO;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int pos) {
            // The menu is being closed, so its reference is dropped. Actions below may store a new
            // dialog in mDialogoAbierto.
            mDialogoAbierto = null;
            dialogInterface.dismiss();

            InspeccionConElemento inspeccionConElemento = (InspeccionConElemento)mInspeccion;
            ListWithIconsDialogAdapterItem item = getSelectedItemId(dialogInterface, pos);

            switch (item.id) {
                case ID_BTN_ELEMENTO_AUSENTE:
                    // An id below ID_SIN_ELEMENTO is handed to quitarNuevoElementoDe before it is
                    // cleared. The same rule applies to the inaccessible and remove actions. If no
                    // element search exists, the action stops before changing anything.
                    if (inspeccionConElemento.getIdElementoInspeccionado() < Elemento.ID_SIN_ELEMENTO) {
                        Empresa empresa = mControl.getEmpresa();
                        Contexto.BusquedaElemento busquedaElemento = Contexto.getCurrentContext().getBusquedaElemento(inspeccionConElemento.getPuesto().getTipoPuesto());
                        if (busquedaElemento == null) { return; }
                        busquedaElemento.quitarNuevoElementoDe(empresa.getId(), empresa.getIdSucursal(), inspeccionConElemento.getIdElementoInspeccionado());
                    }

                    // Absent sets the absent flag and clears the obstructed and vencido flags and
                    // the element id. The header turns red, and the extintor fragment is told.
                    inspeccionConElemento.setIdElementoInspeccionado(Elemento.ID_SIN_ELEMENTO);
                    inspeccionConElemento.setElementoAusente(true);
                    inspeccionConElemento.setElementoObstruido(false);
                    inspeccionConElemento.setElementoVencido(false);
                    mTextViewNumeroElementoActual.setText(mTextosHelper.getTextoElementoAusente());
                    mTextViewNumeroElementoActual.setTextColor(getResources().getColor(R.color.red));
                    if(mCheckBoxElementoSustituto.isChecked()) { mEditTextNumeroElementoSustituto.setVisibility(View.VISIBLE); }
                    else { mEditTextNumeroElementoSustituto.setVisibility(View.GONE); }

                    if (mInspeccionFragment instanceof InspeccionExtintorFragment) {
                        InspeccionExtintorFragment iEFragment = (InspeccionExtintorFragment)mInspeccionFragment;
                        iEFragment.onElementoAusente();
                    }
                    break;

                case ID_BTN_BUSCAR_NUMERO:
                    mostrarDialogoNumeroDeElemento();
                    break;

                case ID_BTN_CREAR_ELEMENTO:
                    iniciarActividadDeCreacionDeElemento();
                    break;

                case ID_BTN_EDITAR_ELEMENTO:
                    if (inspeccionConElemento.getIdElementoInspeccionado() != Elemento.ID_SIN_ELEMENTO) {
                        iniciarActividadDeEdicionDeEquipo();
                    }
                    break;

                case ID_BTN_ELEMENTO_INACCESIBLE:
                    if (inspeccionConElemento.getIdElementoInspeccionado() < Elemento.ID_SIN_ELEMENTO) {
                        Empresa empresa = mControl.getEmpresa();
                        Contexto.BusquedaElemento busquedaElemento = Contexto.getCurrentContext().getBusquedaElemento(inspeccionConElemento.getPuesto().getTipoPuesto());
                        if (busquedaElemento == null) { return; }
                        busquedaElemento.quitarNuevoElementoDe(empresa.getId(), empresa.getIdSucursal(), inspeccionConElemento.getIdElementoInspeccionado());
                    }
                    // Inaccessible mirrors the absent case, but sets the obstructed flag instead.
                    inspeccionConElemento.setIdElementoInspeccionado(Elemento.ID_SIN_ELEMENTO);
                    inspeccionConElemento.setElementoAusente(false);
                    inspeccionConElemento.setElementoObstruido(true);
                    inspeccionConElemento.setElementoVencido(false);
                    mTextViewNumeroElementoActual.setText(mTextosHelper.getTextoElementoInaccesible());
                    mTextViewNumeroElementoActual.setTextColor(getResources().getColor(R.color.red));
                    if(mCheckBoxElementoSustituto.isChecked()) { mEditTextNumeroElementoSustituto.setVisibility(View.VISIBLE); }
                    else { mEditTextNumeroElementoSustituto.setVisibility(View.GONE); }

                    if (mInspeccionFragment instanceof InspeccionExtintorFragment) {
                        InspeccionExtintorFragment iEFragment = (InspeccionExtintorFragment)mInspeccionFragment;
                        iEFragment.onElementoObstruido();
                    }
                    break;

                case ID_BTN_ESCANEAR_ELEMENTO:
                    // The scanner result comes back in onActivityResult under REQUEST_CODE_SCAN.
                    ActivityHelper.iniciarActividadDeCapturaDeCodigoDeBarras(InspeccionActivity.this, REQUEST_CODE_SCAN);
                    break;

                case ID_BTN_QUITAR_ELEMENTO:
                    // The model and the header change only when an element is loaded. The
                    // substitute field is hidden, while the checkbox keeps its state.
                    if (inspeccionConElemento.getIdElementoInspeccionado() != Elemento.ID_SIN_ELEMENTO) {
                        if (inspeccionConElemento.getIdElementoInspeccionado() < Elemento.ID_SIN_ELEMENTO) {
                            Empresa empresa = mControl.getEmpresa();
                            Contexto.BusquedaElemento busquedaElemento = Contexto.getCurrentContext().getBusquedaElemento(inspeccionConElemento.getPuesto().getTipoPuesto());
                            if (busquedaElemento == null) { return; }
                            busquedaElemento.quitarNuevoElementoDe(empresa.getId(), empresa.getIdSucursal(), inspeccionConElemento.getIdElementoInspeccionado());
                        }

                        inspeccionConElemento.setIdElementoInspeccionado(Elemento.ID_SIN_ELEMENTO);
                        inspeccionConElemento.setElementoAusente(false);
                        inspeccionConElemento.setElementoObstruido(false);
                        inspeccionConElemento.setElementoVencido(false);

                        mTextViewNumeroElementoActual.setText(mTextosHelper.getTextoElementoNoCargado());
                        mTextViewNumeroElementoActual.setTextColor(getResources().getColor(R.color.gris_muy_claro));
                        mEditTextNumeroElementoSustituto.setVisibility(View.GONE);
                    }

                    // This notification is sent even when no element was loaded.
                    if (mInspeccionFragment instanceof InspeccionExtintorFragment) {
                        InspeccionExtintorFragment iEFragment = (InspeccionExtintorFragment)mInspeccionFragment;
                        iEFragment.onElementoQuitado();
                    }

                    break;

                case ID_BTN_VER_ELEMENTO:
                    // Reuses the view listener with the current-element flag. The view argument is
                    // not read.
                    new ElementoOnClickListener(true).onClick(mTextViewNumeroElementoActual);
                    break;
            }
        }

        /**
         * Returns the adapter item at the tapped position, not an id. The cast assumes the dialog
         * is the AlertDialog built in onClick(View).
         */
        private ListWithIconsDialogAdapterItem getSelectedItemId(DialogInterface dialogInterface, int selectedItem) {
            return (ListWithIconsDialogAdapterItem)((AlertDialog)dialogInterface).getListView().getItemAtPosition(selectedItem);
        }

        /**
         * Asks for an element number with numeric input. The dialog cannot be cancelled, so the
         * user must press OK or Cancelar. OK runs the same checks as a scan result: an unknown
         * number gives a toast and reopens the menu; the same element does nothing; an element in
         * use elsewhere shows a dialog; otherwise the element is loaded. Cancelar also reopens the
         * menu.
         */
        private void mostrarDialogoNumeroDeElemento() {
            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_dialog_edit_text, null);
            final EditText etNumeroEquipo = layout.findViewById(R.id.layout_dialog_edit_text_edit_text);
            etNumeroEquipo.setInputType(InputType.TYPE_CLASS_NUMBER);

            mDialogoAbierto = new AlertDialog.Builder(InspeccionActivity.this).
                    setCancelable(false).
                    setTitle("Ingrese el número de elemento").
                    setView(layout).
                    setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            String numeroElemento = etNumeroEquipo.getText().toString();

                            Empresa empresa = mControl.getEmpresa();
                            Contexto.BusquedaElemento busquedaElemento = Contexto.getCurrentContext().getBusquedaElemento(mInspeccion.getPuesto().getTipoPuesto());
                            if (busquedaElemento == null) { return; }
                            Elemento elemento = busquedaElemento.buscarElementoPorNumero(empresa.getId(), empresa.getIdSucursal(), numeroElemento);

                            if (elemento == null) {
                                Toast.makeText(InspeccionActivity.this, String.format("No se encuentra el elemento '%s'", numeroElemento), Toast.LENGTH_LONG).show();
                                // onClick(View) does not read its view, so null is enough to
                                // rebuild and reopen the action menu.
                                ScanCodeOnClickListener.this.onClick(null);
                                return;
                            }

                            if (((InspeccionConElemento)mInspeccion).getIdElementoInspeccionado() == elemento.getId()) { return; }
                            if(!validarQueElementoNoEsteEnUsoEnOtroPuesto(elemento)) { return; }
                            cargarElementoExistente(elemento);
                        }
                    }).
                    setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            ScanCodeOnClickListener.this.onClick(null);
                        }
                    }).create();
            mDialogoAbierto.show();
        }

        /**
         * Only the Extintor post type can create an element. The post's required equipment type
         * and capacity are passed as defaults only when the company's own verification type is
         * exactly 2. The configuration fallback used in getTipoDeVerificacionDeElementoARealizar
         * is not applied here.
         */
        private void iniciarActividadDeCreacionDeElemento() {
            Intent intent = null;
            String idTipoPuesto = mInspeccion.getPuesto().getTipoPuesto();
            int requestCode = 0;
            switch (idTipoPuesto) {
                case "Extintor":
                    intent = new Intent(InspeccionActivity.this, CrearEquipoExtintorActivity.class);
                    int idTipoEquipoRequerido = ((PuestoExtintor)mInspeccion.getPuesto()).getIdTipoEquipoRequerido();
                    int idCapacidadRequerida = ((PuestoExtintor)mInspeccion.getPuesto()).getIdCapacidadRequerida();
                    if (mControl.getEmpresa().getTipoVerificacionElemento() == Empresa.VERIFICACION_ELEMENTO_ELEMENTO_COMPATIBLE) {
                        intent.putExtra("tipo_equipo", idTipoEquipoRequerido);
                        intent.putExtra("capacidad_equipo", idCapacidadRequerida);
                    }
                    requestCode = REQUEST_CODE_CREAR_ELEMENTO;
                    break;
            }
            if (intent == null) { return; }

            intent.setAction("com.veltanix.controlesperiodicos.georgia.actions.CREARELEMENTO");

            // The new element comes back in onActivityResult under REQUEST_CODE_CREAR_ELEMENTO.
            startActivityForResult(intent, requestCode);
        }

        /**
         * Opens the extintor editor on the loaded element, identified by company, branch and
         * element id. Other post types return without starting anything.
         */
        private void iniciarActividadDeEdicionDeEquipo() {
            Intent intent;
            String idTipoPuesto = mInspeccion.getPuesto().getTipoPuesto();
            int requestCode = 0;
            switch (idTipoPuesto) {
                case "Extintor":
                    intent = new Intent(InspeccionActivity.this, CrearEquipoExtintorActivity.class);
                    requestCode = REQUEST_CODE_EDITAR_ELEMENTO;
                    break;
                default:
                    return;
            }

            intent.setAction("com.veltanix.controlesperiodicos.georgia.actions.EDITARELEMENTO");
            intent.putExtra("empresa_id", mControl.getEmpresa().getId());
            intent.putExtra("sucursal_id", mControl.getEmpresa().getIdSucursal());
            intent.putExtra("elemento_id", ((InspeccionConElemento)mInspeccion).getIdElementoInspeccionado());

            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Supplies the element wording for the screen. Every getter reads the post type of mInspeccion
     * at call time, and only the Extintor type has texts here.
     */
    private class TextosHelper {

        private static final String TEXTO_EXTINTOR_ANTERIOR = "Extintor esperado";
        private static final String TEXTO_EXTINTOR_ACTUAL = "Extintor actual";
        private static final String TEXTO_EXTINTOR_NRO = "Extintor nro:";
        private static final String TEXTO_EXTINTOR_AUSENTE = "Extintor ausente en puesto";
        private static final String TEXTO_EXTINTOR_INACCESIBLE = "Extintor inaccesible";
        private static final String TEXTO_EXTINTOR_NO_CARGADO = "Sin extintor";
        private static final String TEXTO_EXTINTOR_NO_SE_ENCUENTRA = "No se encuentra el extintor";

        private static final String TEXTO_DIALOG_DEBE_CARGAR_EXTINTOR_SUSTITUTO = "Debe cargar el número de extintor sustituto si dejó uno";
        private static final String TEXTO_DIALOG_NO_SE_ENCUENTRA_EXTINTOR = "No se encuentra el extintor asociado a este puesto";
        private static final String TEXTO_DIALOG_NO_EXISTE_EXTINTOR = "No existe un extintor asociado a este puesto";

        private static final String TEXTO_MENU_ESCANEAR_EXTINTOR = "Escanear extintor";
        private static final String TEXTO_MENU_CREAR_EXTINTOR = "Crear nuevo extintor";
        private static final String TEXTO_MENU_EDITAR_EXTINTOR = "Editar extintor";
        private static final String TEXTO_MENU_QUITAR_EXTINTOR = "Quitar extintor";
        private static final String TEXTO_MENU_EXTINTOR_AUSENTE = "Extintor ausente";
        private static final String TEXTO_MENU_EXTINTOR_INACCESIBLE = "Extintor inaccesible";
        private static final String TEXTO_MENU_VER_EXTINTOR = "Ver extintor";

        public String getTextoElementoAnterior() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_EXTINTOR_ANTERIOR;
                default: return "";
            }
        }

        /**
         * Used once in onCreate for the heading above the current-element block.
         */
        public String getTextoElementoActual() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_EXTINTOR_ACTUAL;
                default: return "";
            }
        }

        /**
         * Prefix placed before the element number, as in "Extintor nro: A12", both when loading
         * the screen and in cargarElementoExistente.
         */
        public String getTextoElementoNro() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_EXTINTOR_NRO;
                default: return "";
            }
        }

        /**
         * Header text for an absent element. The menu entry uses getTextoMenuElementoAusente
         * instead.
         */
        public String getTextoElementoAusente() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_EXTINTOR_AUSENTE;
                default: return "";
            }
        }

        public String getTextoElementoInaccesible() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_EXTINTOR_INACCESIBLE;
                default: return "";
            }
        }

        public String getTextoElementoNoCargado() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_EXTINTOR_NO_CARGADO;
                default: return "";
            }
        }

        public String getTextoElementoNoEncontrado() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_EXTINTOR_NO_SE_ENCUENTRA;
                default: return "";
            }
        }

        /**
         * Title of the strict-mode dialog shown when the substitute checkbox is checked but no
         * number was typed.
         */
        public String getTextoDialogDebeCargarElementoSustitutoEnPuesto() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_DIALOG_DEBE_CARGAR_EXTINTOR_SUSTITUTO;
                default: return "";
            }
        }

        /**
         * Title of the dialog the view action shows when the loaded id does not resolve in the
         * element search.
         */
        public String getTextoDialogNoSeEncuentraElemento() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_DIALOG_NO_SE_ENCUENTRA_EXTINTOR;
                default: return "";
            }
        }

        public String getTextoDialogNoExisteElemento() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_DIALOG_NO_EXISTE_EXTINTOR;
                default: return "";
            }
        }

        /**
         * Label of the first menu entry, which starts the barcode capture.
         */
        public String getTextoMenuEscanearElemento() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_MENU_ESCANEAR_EXTINTOR;
                default: return "";
            }
        }

        public String getTextoMenuCrearElemento() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_MENU_CREAR_EXTINTOR;
                default: return "";
            }
        }

        public String getTextoMenuEditarElemento() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_MENU_EDITAR_EXTINTOR;
                default: return "";
            }
        }

        public String getTextoMenuQuitarElemento() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_MENU_QUITAR_EXTINTOR;
                default: return "";
            }
        }

        public String getTextoMenuElementoAusente() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_MENU_EXTINTOR_AUSENTE;
                default: return "";
            }
        }

        public String getTextoMenuElementoInaccesible() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_MENU_EXTINTOR_INACCESIBLE;
                default: return "";
            }
        }

        /**
         * Label of the menu entry with ID_BTN_VER_ELEMENTO. It is added only while an element is
         * loaded.
         */
        public String getTextoMenuVerElemento() {
            switch (mInspeccion.getPuesto().getTipoPuesto()) {
                case "Extintor": return TEXTO_MENU_VER_EXTINTOR;
                default: return "";
            }
        }
    }
}
