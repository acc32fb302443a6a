/*
 * Base class for inspection fragments. On each resume it resolves the control and the inspection
 * from the fragment arguments through the current Contexto. Subclasses fill their views in
 * cargarInspeccion and screen elements in validarElementoAntesDeCargarlo. It also provides lenient
 * number parsing that maps empty or unparsable input to -1.
 */
package com.veltanix.controlesperiodicos.georgia.cp.inspecciones;

import android.app.Fragment;
import android.os.Bundle;

import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.util.NumberFormats;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.text.ParseException;
import java.util.Locale;

/**
 * Clase base para los fragmentos que se usan para las inspecciones
 */
public abstract class InspeccionFragment extends Fragment {
    /**
     * Tagged with the concrete subclass's simple name, so warnings show which fragment failed.
     */
    protected final Logger logger;

    protected ControlPeriodico mControl;
    protected Inspeccion mInspeccion;

    public InspeccionFragment() {
        logger = new Logger(getClass().getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without arguments, mControl and mInspeccion keep their earlier values, which are null on
        // a first resume.
        if (getArguments() != null) {
            readArguments(getArguments());
        }
    }

    protected void readArguments(Bundle args) {
        // Bundle.getInt yields 0 for a missing key, so an absent argument turns into a lookup for
        // id 0.
        int idControl = args.getInt("controlperiodico");
        int idSector = args.getInt("sector");
        int idInspeccion = args.getInt("inspeccion");

        try {
            Contexto c = Contexto.getCurrentContext();
            mControl = c.buscarControl(idControl);
            mInspeccion = mControl.getEmpresa().buscarSector(idSector)
                    .buscarInspeccion(idInspeccion);
        } catch (Exception ex) {
            String msg = String.format(Locale.getDefault(), "Ocurrió un error al cargar la inspección en setArguments(). " +
                    "idControl: %d idSector %d idInspeccion %d", idControl, idSector, idInspeccion);
            logger.logWarning(msg, ex);

            // Relanzar la excepción
            throw ex;
        }
    }

    /**
     * Intenta parsear un string a un valor entero
     *
     * @param valor string recibido desde el widget
     * @return En caso de exito, el valor numerico campo; caso contrario, -1
     */
    protected int parseIntValueFromCampoTextual(String valor) {
        // The input "-1" also returns -1, so callers cannot tell it apart from a failure. A null
        // valor throws at length().
        int value = -1;
        if (valor.length() > 0) {
            try {
                Number nValue = NumberFormats.getDefault().parse(valor);
                // intValue drops any fraction; for example, a parsed 7.9 becomes 7.
                value = nValue.intValue();
            } catch (ParseException ignore) {
            }
        }

        return value;
    }

    /**
     * Intenta parsear un string a un valor real
     *
     * @param valor string recibido desde el widget
     * @return En caso de exito, el valor numerico campo; caso contrario, -1
     */
    protected double parseDoubleValueFromCampoTextual(String valor) {
        // Uses the same -1 failure value as the integer version; an empty string skips parsing
        // entirely.
        double value = -1;
        if (valor.length() > 0) {
            try {
                Number nValue = NumberFormats.getDefault().parse(valor);
                value = nValue.doubleValue();
            } catch (ParseException ignore) {
            }
        }

        return value;
    }

    protected abstract void cargarInspeccion();

    /**
     * Valida el elemento antes de cargar un elemento en el widget correspondiente
     *
     * @param elemento el elemento con el cual se va a instanciar el widget
     * @param requestCode requestID con el que se lanzo la actividad de edicion de elemento
     * @return Es posible cargar el elemento?
     */
    public abstract boolean validarElementoAntesDeCargarlo(Elemento elemento, int requestCode);
}
