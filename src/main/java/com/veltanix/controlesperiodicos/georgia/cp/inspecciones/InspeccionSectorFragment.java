/*
 * Shows a monthly sector inspection as twelve numeric count fields and a title, and keeps them in
 * step with the inherited inspection object. onCreateView binds each widget and attaches a
 * listener that parses the typed text and writes the count straight into the InspeccionSector.
 * onResume then calls cargarInspeccion, which copies every stored count back into its field. The
 * inspection object is the state both directions share. cargarInspeccion touches the widgets, so
 * it only works after onCreateView has bound them.
 */
package com.veltanix.controlesperiodicos.georgia.cp.inspecciones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionSector;
import com.veltanix.controlesperiodicos.georgia.ui.OnTextChangedListener;
import com.veltanix.controlesperiodicos.georgia.ui.widgets.CampoNumericoWidget;
import com.veltanix.controlesperiodicos.georgia.util.NumberFormats;

public class InspeccionSectorFragment extends InspeccionFragment {
    /**
     * Requests options-menu callbacks for this fragment as soon as it is built, before it is
     * attached.
     */
    public InspeccionSectorFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * One widget per counted item; each field is set in onCreateView and read in cargarInspeccion.
     */
    private CampoNumericoWidget mCantidadBalizas;
    private CampoNumericoWidget mCantidadGabinetes;
    private CampoNumericoWidget mCantidadCartelesSalida;
    private CampoNumericoWidget mCantidadCartelesSalidaEmergencia;
    private CampoNumericoWidget mCantidadCartelesEscaleras;
    private CampoNumericoWidget mCantidadCartelesRiesgoElectrico;
    private CampoNumericoWidget mCantidadCartelesAscensor;
    private CampoNumericoWidget mCantidadCartelesAltura;
    private CampoNumericoWidget mCantidadBaldes;
    private CampoNumericoWidget mCantidadMartillos;
    private CampoNumericoWidget mCantidadLuces;
    private CampoNumericoWidget mCantidadCintas;
    private TextView mTitle;

    /**
     * Accepts every element for this inspection type, whatever the element or id, so loading never
     * stops at this check.
     */
    @Override
    public boolean validarElementoAntesDeCargarlo(Elemento elemento, int idElemento) {
        return true;
    }

    /**
     * Narrows the inherited inspection to the sector type every getter and setter here needs; if
     * any other inspection type was assigned, the cast throws ClassCastException.
     */
    private InspeccionSector getInspeccion() {
        return (InspeccionSector) mInspeccion;
    }

    /**
     * The layout must provide every id looked up below, because each widget is used later without
     * a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inspeccion_sector_fragment, container, false);
        mTitle = (TextView) view.findViewById(R.id.no_name_title);
        mCantidadBalizas = (CampoNumericoWidget) view.findViewById(R.id.cantidad_balizas);
        mCantidadGabinetes = (CampoNumericoWidget) view.findViewById(R.id.cantidad_gabinetes);
        mCantidadCartelesSalida = (CampoNumericoWidget) view.findViewById(R.id.cantidad_carteles_salida);
        mCantidadCartelesSalidaEmergencia = (CampoNumericoWidget) view.findViewById(R.id.cantidad_carteles_salida_emergencia);
        mCantidadCartelesEscaleras = (CampoNumericoWidget) view.findViewById(R.id.cantidad_carteles_escaleras);
        mCantidadCartelesRiesgoElectrico = (CampoNumericoWidget) view.findViewById(R.id.cantidad_carteles_riesgo_electrico);
        mCantidadCartelesAscensor = (CampoNumericoWidget) view.findViewById(R.id.cantidad_carteles_ascensor);
        mCantidadCartelesAltura = (CampoNumericoWidget) view.findViewById(R.id.cantidad_carteles_altura);
        mCantidadBaldes = (CampoNumericoWidget) view.findViewById(R.id.cantidad_baldes);
        mCantidadMartillos = (CampoNumericoWidget) view.findViewById(R.id.cantidad_martillos);
        mCantidadLuces = (CampoNumericoWidget) view.findViewById(R.id.cantidad_luces);
        mCantidadCintas = (CampoNumericoWidget) view.findViewById(R.id.cantidad_cintas);

        // Every listener below follows one pattern: parse the current text with the inherited
        // helper and store the result at once, so the inspection is always up to date without a
        // save step. Only the setter differs between them.
        mCantidadBalizas.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                int cantidad = parseIntValueFromCampoTextual(text);
                getInspeccion().setCantidadBalizas(cantidad);
            }
        });

        mCantidadGabinetes.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                int cantidad = parseIntValueFromCampoTextual(text);
                getInspeccion().setCantidadGabinetes(cantidad);
            }
        });

        mCantidadCartelesSalida.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                int cantidad = parseIntValueFromCampoTextual(text);
                getInspeccion().setCantidadCartelesSalida(cantidad);
            }
        });

        mCantidadCartelesSalidaEmergencia.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                int cantidad = parseIntValueFromCampoTextual(text);
                getInspeccion().setCantidadCartelesSalidaEmergencia(cantidad);
            }
        });

        mCantidadCartelesEscaleras.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                int cantidad = parseIntValueFromCampoTextual(text);
                getInspeccion().setCantidadCartelesEscaleras(cantidad);
            }
        });

        mCantidadCartelesRiesgoElectrico.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                int cantidad = parseIntValueFromCampoTextual(text);
                getInspeccion().setCantidadCartelesRiesgoElectrico(cantidad);
            }
        });

        mCantidadCartelesAscensor.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                int cantidad = parseIntValueFromCampoTextual(text);
                getInspeccion().setCantidadCartelesAscensor(cantidad);
            }
        });

        mCantidadCartelesAltura.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                int cantidad = parseIntValueFromCampoTextual(text);
                getInspeccion().setCantidadCartelesAltura(cantidad);
            }
        });

        mCantidadBaldes.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                int cantidad = parseIntValueFromCampoTextual(text);
                getInspeccion().setCantidadBaldes(cantidad);
            }
        });

        mCantidadMartillos.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                int cantidad = parseIntValueFromCampoTextual(text);
                getInspeccion().setCantidadMartillos(cantidad);
            }
        });

        mCantidadLuces.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                int cantidad = parseIntValueFromCampoTextual(text);
                getInspeccion().setCantidadLuces(cantidad);
            }
        });

        mCantidadCintas.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                int cantidad = parseIntValueFromCampoTextual(text);
                getInspeccion().setCantidadCintas(cantidad);
            }
        });

        return view;
    }

    /**
     * Reloads on every resume, not only the first, so values changed on the shared inspection
     * while the fragment was hidden show up when it returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        cargarInspeccion();
    }

    /**
     * Writes a fixed title, then each stored count into the field that edits it, in the same order
     * the fields are bound.
     */
    @Override
    protected void cargarInspeccion() {
        mTitle.setText("Inspección mensual de sector");
        cargarTextView(mCantidadBalizas, getInspeccion().getCantidadBalizas());
        cargarTextView(mCantidadGabinetes, getInspeccion().getCantidadGabinetes());
        cargarTextView(mCantidadCartelesSalida, getInspeccion().getCantidadCartelesSalida());
        cargarTextView(mCantidadCartelesSalidaEmergencia, getInspeccion().getCantidadCartelesSalidaEmergencia());
        cargarTextView(mCantidadCartelesEscaleras, getInspeccion().getCantidadCartelesEscaleras());
        cargarTextView(mCantidadCartelesRiesgoElectrico, getInspeccion().getCantidadCartelesRiesgoElectrico());
        cargarTextView(mCantidadCartelesAscensor, getInspeccion().getCantidadCartelesAscensor());
        cargarTextView(mCantidadCartelesAltura, getInspeccion().getCantidadCartelesAltura());
        cargarTextView(mCantidadBaldes, getInspeccion().getCantidadBaldes());
        cargarTextView(mCantidadMartillos, getInspeccion().getCantidadMartillos());
        cargarTextView(mCantidadLuces, getInspeccion().getCantidadLuces());
        cargarTextView(mCantidadCintas, getInspeccion().getCantidadCintas());
    }

    /**
     * Treats zero and negative counts as "not entered" and shows an empty field rather than a
     * number, so the user sees no placeholder value to erase.
     */
    private void cargarTextView(CampoNumericoWidget textView, int valor) {
        // For example, a stored 5 is shown as 5 via the shared number format, while 0 or -1 both
        // leave the field blank.
        if (valor > 0) {
            textView.setText(NumberFormats.getDefault().format(valor));
        } else {
            textView.setText("");
        }
    }
}
