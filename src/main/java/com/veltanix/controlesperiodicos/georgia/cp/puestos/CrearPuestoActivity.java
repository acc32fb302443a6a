/*
 * Base screen for creating or editing a puesto, leaving the saving to subclasses.
 * cargarDatosDesdeIntent reads the control, sector and, when editing, puesto ids from the
 * launching Intent. The menu's save item calls the subclass's guardarPuestoYFinalizarActividad,
 * while back and home both finish with RESULT_CANCELED. Scan results come back through
 * onActivityResult to an overridable hook, and helpers parse numeric fields and show error
 * dialogs.
 */
package com.veltanix.controlesperiodicos.georgia.cp.puestos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;
import com.veltanix.controlesperiodicos.georgia.util.NumberFormats;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.text.ParseException;

public abstract class CrearPuestoActivity extends Activity {

    protected final Logger logger = new Logger(this.getClass().getSimpleName());

    /**
     * El identificador asignado al RC al cual este CP pertenecera.
     */
    protected int mIdControl = -1;

    /**
     * El identificador asignado al sector al cual este RC pertenecera.
     */
    protected int mIdSector = -1;

    /**
     * Identificador asignado a este puesto.
     */
    protected int mIdPuesto = -1;

    /**
     * Holds the latest error dialog so onPause can dismiss it.
     */
    protected Dialog mDialog;

    /**
     * onActivityResult treats a result as a scan only when it carries this request code.
     */
    protected static final int REQUEST_CODE_SCAN = 11;

    /**
     * Dismisses any open error dialog so it is not left attached to an activity that is going
     * away.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mDialog != null) {
            mDialog.dismiss();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_crearpuesto, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_guardar:
                guardarPuestoYFinalizarActividad();
                return true;
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ActivityHelper.logActivityResult(logger, requestCode, resultCode, intent);

        // Reads the scanned text only on success; cancelled scans and other request codes are
        // passed to the superclass.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            String valorEscaneado = intent.getStringExtra("SCAN_RESULT");
            onCodigoDeBarrasEscaneado(valorEscaneado);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Does nothing by default; subclasses override it to use the scanned code.
     */
    protected void onCodigoDeBarrasEscaneado(String codigo) { }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Returns false when the screen cannot start: no Intent, no action, or a missing required id,
     * where -1 means the extra is absent. For any action other than editing, mIdPuesto stays -1,
     * the new-puesto case. For example, an edit action with controlperiodico 4 and sector 2 but no
     * puesto returns false.
     */
    protected boolean cargarDatosDesdeIntent() {
        Intent intent = getIntent();
        if (intent == null || intent.getAction() == null) {
            return false;
        }

        mIdControl = intent.getIntExtra("controlperiodico", -1);
        if (mIdControl == -1) {
            logger.logWarning("No se encuentra el id de control en el intent. Finalizando actividad");
            return false;
        }

        mIdSector = intent.getIntExtra("sector", -1);
        if (mIdSector == -1) {
            logger.logWarning("No se encuentra el id de sector en el intent. Finalizando actividad");
            return false;
        }

        // Only editing needs an existing puesto id.
        if (intent.getAction().equals("com.veltanix.controlesperiodicos.georgia.actions.EDITARPUESTO")) {
            mIdPuesto = intent.getIntExtra("puesto", -1);

            if (mIdPuesto == -1) {
                logger.logWarning("No se encuentra el id de puesto en el intent. Finalizando actividad");
                return false;
            }
        }

        return true;
    }


    protected abstract void guardarPuestoYFinalizarActividad();

    /**
     * Returns -1 both for an empty field and for text that fails to parse, so callers cannot tell
     * a typed -1 from a missing value. For example, "12" gives 12 and "" gives -1. The parsed
     * Number is narrowed with intValue.
     */
    protected int parseIntEditTextValue(EditText editText) {
        String textValue = editText.getText().toString();
        if (textValue.length() == 0) {
            return -1;
        }

        try {
            return NumberFormats.getDefault().parse(textValue).intValue();
        } catch (ParseException ex) {
            return -1;
        }
    }

    /**
     * Same rules as the int version, with -1.0 as the missing or invalid result.
     */
    protected double parseDoubleEditTextValue(EditText editText) {
        String textValue = editText.getText().toString();
        if (textValue.length() == 0) {
            return -1.0;
        }

        try {
            return NumberFormats.getDefault().parse(textValue).doubleValue();
        } catch (ParseException ex) {
            return -1.0;
        }
    }

    /**
     * Keeps the dialog in mDialog so onPause can close it; showing another replaces the reference
     * to the previous one.
     */
    protected void mostrarDialogoDeError(String razon) {
        mDialog =  new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle("Datos incompletos")
                .setMessage(razon)
                .setPositiveButton("OK", null)
                .create();
        mDialog.show();
    }
}
