/*
 * Screen for creating or editing one sector of the company attached to a periodic control, chosen
 * by the intent action. onCreate reads the control id, and the sector id when editing, then fills
 * the two fields from saved state or from the stored sector. The save menu item checks both fields
 * and the uniqueness of the number. It then either builds a new Sector returned as a result extra
 * or changes the existing sector in place. The up and back buttons cancel, and mDialog links the
 * error dialogs to onPause.
 */
package com.veltanix.controlesperiodicos.georgia.cp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Sector;
import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;
import com.veltanix.controlesperiodicos.georgia.util.RandomTempIdGenerator;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

/**
 * Pantalla que permite crear o editar un sector.
 * Esto permite ingresar nombre y número del sector.
 */
public class CrearSectorActivity extends Activity {

    /**
     * Key of the result extra, which is filled only when a sector was created.
     */
    public static final String EXTRA_RESULT_SECTOR = "sector";

    private static final String KEY_NUMERO_SECTOR="nro_sector";
    private static final String KEY_NOMBRE_SECTOR="nombre_sector";


    /**
     * -1 means no id has been read; mIdSector stays -1 in create mode because only the edit action
     * reads it.
     */
    private int mIdControl = -1;
    private int mIdSector = -1;

    /**
     * Ingreso para el nombre del sector.
     */
    EditText mNombreSector;

    /**
     * Ingreso para numero del sector.
     */
    EditText mNumeroSector;

    /**
     * Last error dialog shown, kept so onPause can dismiss it while the screen is paused.
     */
    private Dialog mDialog;

    private final Logger logger = new Logger(getClass().getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // When the helper returns true, onCreate stops here, before any layout or field is set.
        if (ActivityHelper.finalizarActividadSiNoHayContexto(this,null)) {
             return;
        }
        setContentView(R.layout.activity_crear_sector);

        mNumeroSector = (EditText) findViewById(R.id.numero_sector);
        mNombreSector = (EditText) findViewById(R.id.nombre_sector);

        ActionBar actionBar = getActionBar();

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Without an action the screen cannot tell create from edit, so it closes; the else branch
        // keeps the rest from running.
        if(intent == null || intent.getAction() == null) {
             finish();
        } else {
            if (!cargarDatosDesdeIntent()) {
                finish();
                return;
            }

            // Saved text wins over the stored sector, so fields typed before a recreation are kept
            // instead of being reloaded from the model.
            if (savedInstanceState != null) {
                mNumeroSector.setText(savedInstanceState.getString(KEY_NUMERO_SECTOR));
                mNombreSector.setText(savedInstanceState.getString(KEY_NOMBRE_SECTOR));
            } else if (intent.getAction().equals("com.veltanix.controlesperiodicos.georgia.actions.EDITARSECTOR")){
                Sector sector = Contexto.getCurrentContext().buscarControl(mIdControl).getEmpresa().buscarSector(mIdSector);
                ((TextView)findViewById(R.id.titulo)).setText("Editar sector");
                cargarSectorEnPantalla(sector);
            }
        }
    }

    /**
     * Returns false when the control id is missing, or when the action is the edit action and the
     * sector id is missing. For example, an edit intent with controlperiodico 5 but no sector
     * extra yields false, and onCreate finishes. Because -1 is the sentinel, an extra equal to -1
     * is treated as missing.
     */
    private boolean cargarDatosDesdeIntent() {
        Intent intent = getIntent();
        mIdControl = intent.getIntExtra("controlperiodico", -1);
        if (mIdControl == -1) {
            logger.logWarning("No se encuentra el id de control en el intent. Finalizando actividad");
            return false;
        }

        if (intent.getAction().equals("com.veltanix.controlesperiodicos.georgia.actions.EDITARSECTOR")) {
            mIdSector = intent.getIntExtra("sector", -1);
            if (mIdSector == -1) {
                logger.logWarning("No se encuentra el id de sector en el intent. Finalizando actividad");
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Raw field text is stored, so empty fields come back empty.
        outState.putString(KEY_NUMERO_SECTOR,mNumeroSector.getText().toString());
        outState.putString(KEY_NOMBRE_SECTOR,mNombreSector.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mDialog != null)
        {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_crearsector, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
        case R.id.menu_guardar:
                guardarSectorYFinalizarActividad();
                return true;

            // The up arrow behaves like back and returns a cancelled result.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
       setResult(RESULT_CANCELED);
       finish();
    }

    private void cargarSectorEnPantalla(Sector sector) {
        mNumeroSector.setText(sector.getNumero());
        mNombreSector.setText(sector.getNombre());
    }

    /**
     * The name is checked before the number, and the first empty one shows a dialog and returns;
     * no result is set and the screen stays open.
     */
    private void guardarSectorYFinalizarActividad() {
        String nombreSector = mNombreSector.getText().toString();
        if (nombreSector.length() == 0) {
             mostrarDialogoDeError("No se ingresó un nombre para el sector");
             return;
        }
        String numero = mNumeroSector.getText().toString();
        if (numero.length() == 0) {
            mostrarDialogoDeError("No se ingresó un número de sector");
            return;
        }
        // Any action other than the create action is handled as an edit.
        boolean esCrear = getIntent().getAction().equals("com.veltanix.controlesperiodicos.georgia.actions.CREARSECTOR");
        ControlPeriodico control =Contexto.getCurrentContext().buscarControl(mIdControl);
        Sector sector;
        if (esCrear) {
            //verificar que no haya otro sector con el mismo número
            Sector sectorBuscado = control.getEmpresa().buscarSectorPorNumero(numero);
            if (sectorBuscado != null) {
                mostrarDialogoDeError(String.format("Ya existe un sector con el número '%s'.", numero));
                return;
            }

            // The new sector gets a temporary id and is not added to the company here; the caller
            // receives it through the result extra.
            int id = RandomTempIdGenerator.getNewId();
            sector = new Sector(id, numero, nombreSector);
        } else {
            sector = control.getEmpresa().buscarSector(mIdSector);
            // On edit, a match is a conflict only if it is a different object. Editing sector "3"
            // and saving "3" finds itself and passes. Saving "4" while another sector already has
            // "4" is rejected.
            Sector sectorBuscado = control.getEmpresa().buscarSectorPorNumero(numero);
            //verificar que no haya otro sector con el mismo número
            if (sectorBuscado != null && sectorBuscado != sector) {
                mostrarDialogoDeError(String.format("Ya existe un sector con el número '%s'.", numero));
                return;
            }

            // Changes go straight into the object held by the company and mark it as edited, so
            // the caller needs no data back.
            sector.setNumero(numero);
            sector.setNombre(nombreSector);
            sector.setFueEditado(true);

        }

        Intent resultIntent = new Intent();
        // Edit results carry no extra, since the model already holds the changes.
        if (esCrear)
            resultIntent.putExtra(EXTRA_RESULT_SECTOR, sector);
        setResult(RESULT_OK,resultIntent);
        finish();
    }


    private void mostrarDialogoDeError(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Datos incompletos");
        builder.setMessage(mensaje);
        builder.setPositiveButton("OK", null);

        // Replaces any earlier reference. The OK button has no listener, so it only closes the
        // dialog.
        mDialog = builder.create();
        mDialog.show();
    }

}
