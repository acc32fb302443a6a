/*
 * Shows one fire extinguisher record read-only by reusing the extinguisher creation layout with
 * its picker buttons hidden and every field disabled. onCreate returns early if ActivityHelper
 * reports no context; otherwise it inflates the layout, changes the title, hides the buttons and
 * sets up the action bar. On every onResume the activity reads client, branch and element ids from
 * the launching intent and looks the equipment up through the current Contexto's extinguisher
 * search. It then fills the fields, resolving brand, type and capacity through the extinguisher
 * catalog. If any id or the record is missing, the activity finishes instead.
 */
package com.veltanix.controlesperiodicos.georgia.cp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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
import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;
import com.veltanix.controlesperiodicos.georgia.util.Constants;
import com.veltanix.controlesperiodicos.georgia.util.NumberFormats;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

/**
 * Activity para Ver los datos de un {@link EquipoExtintor equipo extintor}.
 */
public class VerEquipoExtintorActivity extends Activity {

    /**
     * Named after the runtime class; its warnings record why the activity finished without showing
     * data.
     */
    private final Logger logger = new Logger(getClass().getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the helper reports true, onCreate returns before setContentView, so none of the
        // view setup below runs.
        if (ActivityHelper.finalizarActividadSiNoHayContexto(this, null)) {
            return;
        }

        // The creation layout is reused; the new title and the hidden buttons are what turn it
        // into a viewer.
        setContentView(R.layout.activity_crear_equipo_extintor);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.ver_equipo_intro);

        // No necesitamos ser capaces de modificar nada
        ((ImageView) findViewById(R.id.btn_codigobarras)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.btn_lista_marcas)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.btn_lista_tipos)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.btn_lista_capacidades)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.btn_fecha_vencimiento_ph)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.btn_fecha_vencimiento_carga)).setVisibility(View.GONE);

        ActionBar actionBar = getActionBar();
        // setDisplayOptions with a single flag replaces every display option, leaving only the
        // title. The next two calls turn home and up back on, so the up arrow handled in
        // onOptionsItemSelected appears.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recuperamos el equipo
        EquipoExtintor equipoExtintor = recuperarEquipoDesdeIntent();
        // Null covers every failure in recuperarEquipoDesdeIntent, each already logged, so no
        // message is shown here before finishing.
        if (equipoExtintor == null) {
            finish();
            return;
        }

        // Cargar información del equipo en pantalla
        cargarEquipoExtintorEnPantalla(equipoExtintor);
    }

    /**
     * Recupera el {@link EquipoExtintor} desde el intent. Si no se
     * puede recuperar el mismo, devuelve null.
     */
    private EquipoExtintor recuperarEquipoDesdeIntent() {
        // Each id is read with -1 as the missing marker, so an extra whose value is really -1 is
        // treated as absent. For example, an intent with elemento_id 12 and sucursal_id 3 but no
        // empresa_id logs the client warning and returns null.
        final Intent data = getIntent();
        final int elementoId = data.getIntExtra("elemento_id", -1);
        if (elementoId == -1) {
            logger.logWarning("No se encuentra el id del equipo en el intent. Finalizando actividad.");
            return null;
        }
        final int sucursalId = data.getIntExtra("sucursal_id", -1);
        if (sucursalId == -1) {
            logger.logWarning("No se encuentra el id de sucursal en el intent. Finalizando actividad.");
            return null;
        }
        final int clienteId = data.getIntExtra("empresa_id", -1);
        if (clienteId == -1) {
            logger.logWarning("No se encuentra el id de cliente en el intent. Finalizando actividad.");
            return null;
        }

        // The search takes client, branch and element in that order, and its result is cast, so it
        // must be an EquipoExtintor for these ids.
        EquipoExtintor equipoExtintor = (EquipoExtintor) Contexto.getCurrentContext().getBusquedaExtintores()
                .buscarElemento(
                        clienteId,
                        sucursalId,
                        elementoId);
        if (equipoExtintor == null) {
            logger.logWarning("No se encuentra el equipo a editar. Finalizando actividad");
            return null;
        }

        return equipoExtintor;
    }

    /**
     * Carga en la pantalla los datos del equipo para ser visualizados.
     */
    private void cargarEquipoExtintorEnPantalla(EquipoExtintor equipoExtintor) {
        // The brand, type and capacity lookups below are dereferenced directly, so each id stored
        // on the equipment must exist in this catalog.
        final InfoExtintor infoExtintor = Contexto.getCurrentContext().getInfoExtintores();

        final EditText editText_nroEquipo = findViewById(R.id.numero_elemento);
        editText_nroEquipo.setText(equipoExtintor.getNroElemento());
        editText_nroEquipo.setEnabled(false);

        final EditText editText_codigoBarras = findViewById(R.id.codigobarras);
        editText_codigoBarras.setText(equipoExtintor.getCodigoInterno());
        // Clearing the hint keeps an empty field looking blank instead of showing an input prompt
        // in a read-only view.
        editText_codigoBarras.setHint("");
        editText_codigoBarras.setEnabled(false);

        final MarcaElemento marca = infoExtintor.getMarcaElemento(equipoExtintor.getIdMarca());
        final EditText editText_marcaEquipo = findViewById(R.id.marca_elemento);
        editText_marcaEquipo.setText(marca.getNombre());
        editText_marcaEquipo.setEnabled(false);

        final TipoElemento tipo = infoExtintor.getTipoElemento(equipoExtintor.getIdTipo());
        final EditText editText_tipoEquipo = findViewById(R.id.tipo_elemento);
        editText_tipoEquipo.setText(tipo.getNombre());
        editText_tipoEquipo.setEnabled(false);

        final CapacidadExtintor capacidadExtintor = infoExtintor.getCapacidad(equipoExtintor.getIdCapacidad());
        final EditText editText_capacidadEquipo = findViewById(R.id.capacidad_equipo);
        // The numeric capacity goes through NumberFormats' default formatter rather than being
        // shown as a raw number.
        editText_capacidadEquipo.setText(NumberFormats.getDefault().format(capacidadExtintor.getCapacidad()));
        editText_capacidadEquipo.setEnabled(false);

        final EditText editText_fechaFabricacion = findViewById(R.id.fecha_fabricacion);
        editText_fechaFabricacion.setText(equipoExtintor.getFechaFabricacion());
        editText_fechaFabricacion.setHint("");
        editText_fechaFabricacion.setEnabled(false);

        final EditText editText_fechaVencimientoPH = findViewById(R.id.fecha_vencimiento_ph);
        // Both expiry dates are optional. When one is null, no text is set and the cleared hint
        // leaves the field visibly empty.
        if (equipoExtintor.getFechaVencimientoPH() != null) {
            editText_fechaVencimientoPH.setText(Constants.DMYformatter.format(equipoExtintor.getFechaVencimientoPH()));
        }
        editText_fechaVencimientoPH.setHint("");
        editText_fechaVencimientoPH.setEnabled(false);

        final EditText editText_fechaVencimientoCarga = findViewById(R.id.fecha_vencimiento_carga);
        if (equipoExtintor.getFechaVencimientoCarga() != null) {
            editText_fechaVencimientoCarga.setText(Constants.DMYformatter.format(equipoExtintor.getFechaVencimientoCarga()));
        }
        editText_fechaVencimientoCarga.setHint("");
        editText_fechaVencimientoCarga.setEnabled(false);
    }

    //
    // REQUERIDO PARA FUNCIONAR EL MENU DEL ACTION BAR
    //
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this activity, and every other item goes to the default
        // handling.
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
