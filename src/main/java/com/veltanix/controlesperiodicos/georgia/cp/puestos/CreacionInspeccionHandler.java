/*
 * Lets the user pick which inspection to create for a puesto and hands the new object to a
 * listener. mostrarOpcionesParaCreacion builds a one-item dialog from the puesto type; the user's
 * tap reaches the inner listener, which builds the inspection with crearActividadParaPuesto, gives
 * it a temporary id and reports both the choice and the result.
 */
package com.veltanix.controlesperiodicos.georgia.cp.puestos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionBIE;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionSector;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;
import com.veltanix.controlesperiodicos.georgia.util.RandomTempIdGenerator;

public class CreacionInspeccionHandler {

    /**
     * Receives the chosen item index first, then the new inspection if one was built.
     */
    public interface CreacionInspeccionHandlerListener {
        void onOpcionSeleccionada(int opcion);
        void onInspeccionCreada(Inspeccion inspeccion);
    }
    private CreacionInspeccionHandlerListener mListener;
    private Context mContext;
    private Puesto mPuesto;
    private String mDialogMessage = "Seleccione que desea crear";

    public CreacionInspeccionHandler(Context context, Puesto puesto, CreacionInspeccionHandlerListener listener) {
        mContext = context;
        mPuesto = puesto;
        mListener = listener;
    }

    /**
     * A null or empty message keeps the default dialog title.
     */
    public CreacionInspeccionHandler(Context context, Puesto puesto, String dialogMessage, CreacionInspeccionHandlerListener listener) {
        this(context, puesto, listener);
        if (dialogMessage != null && dialogMessage.length() > 0) {
            mDialogMessage = dialogMessage;
        }
    }

    public void mostrarOpcionesParaCreacion() {
        CharSequence[] opcionesInspeccion = null;
        // A string switch throws NullPointerException if the type is null; types other than the
        // three listed leave the options null.
        switch (mPuesto.getTipoPuesto()) {
            case "Hidrante":
                opcionesInspeccion = new CharSequence[] { "Inspección trimestral" };
                break;
            case "Extintor":
            case "Sector":
                opcionesInspeccion = new CharSequence[] { "Inspección mensual" };
                break;
        }

        // Unknown puesto types show no dialog and never reach the listener.
        if (opcionesInspeccion == null) {
            return;
        }


        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle(mDialogMessage)
                .setItems(opcionesInspeccion, new CreacionInspeccionListener())
                .create();
        dialog.show();
    }

    /**
     * Builds an empty inspection matching the puesto type; the option index is not used, and any
     * other type yields null.
     */
    public static Inspeccion crearActividadParaPuesto(Puesto puesto, int opcion) {
        Inspeccion inspeccion = null;
        switch (puesto.getTipoPuesto()) {
            case "Hidrante":
                inspeccion = new InspeccionBIE();
                break;
            case "Sector":
                inspeccion = new InspeccionSector();
                break;
            case "Extintor":
                inspeccion = new InspeccionExtintor();
                break;
        }
        return (inspeccion != null) ? inspeccion : null;
    }

    private class CreacionInspeccionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int opcion) {
            // With no listener there is nobody to receive the result, so nothing is created.
            if (mListener == null) {
                return;
            }

            Inspeccion inspeccion = crearActividadParaPuesto(mPuesto, opcion);
            // The choice is reported before the id is set and before creation is reported.
            mListener.onOpcionSeleccionada(opcion);
            if (inspeccion != null) {
                inspeccion.setId(RandomTempIdGenerator.getNewId());
                mListener.onInspeccionCreada(inspeccion);
            }
        }
    }
}
