/*
 * Shows and edits a monthly fire extinguisher inspection. onCreateView binds a fixed layout of
 * fault checkboxes and a decimal weight field, and wires each editable box to write its state
 * straight into the InspeccionExtintor held by the base class. On every resume the base class
 * first resolves mControl and mInspeccion from the arguments; only then does cargarInspeccion copy
 * the model into the views and decide whether the weight field is visible.
 * validarElementoAntesDeCargarlo screens equipment before it is loaded, and the onElemento*
 * methods reset the form when the post's state changes. Any dialog raised is kept in
 * mDialogoAbierto so onPause can close it.
 */
package com.veltanix.controlesperiodicos.georgia.cp.inspecciones;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.contexto.TipoElemento;
import com.veltanix.controlesperiodicos.georgia.cp.ElementosActivity;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.EquipoExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.PuestoExtintor;
import com.veltanix.controlesperiodicos.georgia.ui.OnTextChangedListener;
import com.veltanix.controlesperiodicos.georgia.ui.widgets.CampoNumericoDecimalWidget;
import com.veltanix.controlesperiodicos.georgia.util.DateUtil;
import com.veltanix.controlesperiodicos.georgia.util.NumberFormats;

/**
 * Every listener and loader reads the inspection through a cast, so the base class must have
 * filled mInspeccion with an InspeccionExtintor before any view callback runs.
 */
public class InspeccionExtintorFragment extends InspeccionFragment {
    private android.widget.TextView mTitle;
    /**
     * Hidden until an element of type id 2 is known; its text is parsed into the inspection's
     * weight on every change.
     */
    private CampoNumericoDecimalWidget mPesoEquipoCO2;
    /**
     * The first three boxes (obstruido, no encontrado, carga/PH vencida) get no listeners, so they
     * only mirror the model. The other thirteen write to the model through listeners set in
     * onCreateView.
     */
    private CheckBox mEquipoObstruido, mEquipoNoEncontrado, mCargaOPHVencida, mEquipoUsado, mEquipoDespintado,
            mEquipoDespresurizado, mFaltaTarjeta, mFaltaPrecinto, mMangueraRota, mAlturaIncorrecta,
            mFaltaSenializacionEnAltura, mFaltaSenializacionEnChapa,
            mSoporteDefectuoso, mCarroDefectuoso, mFaltaMedioDeRuptura, mOtroProblema;
    /**
     * Holds the last dialog shown by validarElementoAntesDeCargarlo. Each new dialog overwrites
     * this reference, so onPause can dismiss only the most recent one.
     */
    private AlertDialog mDialogoAbierto;

    /**
     * Throws ClassCastException if the fragment was given another inspection type, and returns
     * null while mInspeccion has not yet been read from the arguments.
     */
    private InspeccionExtintor getInspeccion() {
        return (InspeccionExtintor) mInspeccion;
    }

    /**
     * Requests the options menu here as well as in the base onCreate.
     */
    public InspeccionExtintorFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_inspeccion_extintor_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the element list for the current control, passing the control id and the
            // literal "Extintor". It needs mControl, which is only set once the first onResume has
            // read the arguments.
            case R.id.menu_ver_equipos:
                // Lanzar actividad hijo
                ElementosActivity.iniciarActividadConTransicion(getActivity(), mControl.getId(), "Extintor");
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.inspeccion_extintor_fragment, container, false);
        mTitle = (TextView) rootView.findViewById(R.id.no_name_title);
        mPesoEquipoCO2 = (CampoNumericoDecimalWidget) rootView.findViewById(R.id.peso_extintor);
        // Starts hidden, so it stays hidden until cargarInspeccion or onElementoRecargado sees an
        // element of type id 2.
        mPesoEquipoCO2.setVisibility(View.GONE);
        mEquipoObstruido = (CheckBox) rootView.findViewById(R.id.equipo_obstruido);
        mEquipoNoEncontrado = (CheckBox) rootView.findViewById(R.id.equipo_no_encontrado);
        mCargaOPHVencida = (CheckBox) rootView.findViewById(R.id.carga_o_ph_vencida);
        mEquipoUsado = (CheckBox) rootView.findViewById(R.id.equipo_usado);
        mEquipoDespintado = (CheckBox) rootView.findViewById(R.id.equipo_despintado);
        mEquipoDespresurizado = (CheckBox) rootView.findViewById(R.id.equipo_despresurizado);
        mFaltaTarjeta = (CheckBox) rootView.findViewById(R.id.falta_tarjeta);
        mFaltaPrecinto = (CheckBox) rootView.findViewById(R.id.falta_precinto);
        mMangueraRota = (CheckBox) rootView.findViewById(R.id.manguera_rota);
        mAlturaIncorrecta = (CheckBox) rootView.findViewById(R.id.altura_incorrecta);
        mFaltaSenializacionEnAltura = (CheckBox) rootView.findViewById(R.id.falta_señalizacion_en_altura);
        mFaltaSenializacionEnChapa = (CheckBox) rootView.findViewById(R.id.falta_señalizacion_en_chapa);
        mSoporteDefectuoso = (CheckBox) rootView.findViewById(R.id.soporte_defectuoso);
        mCarroDefectuoso = (CheckBox) rootView.findViewById(R.id.carro_defectuoso);
        mFaltaMedioDeRuptura = (CheckBox) rootView.findViewById(R.id.falta_medio_de_ruptura);
        mOtroProblema = (CheckBox) rootView.findViewById(R.id.otro_problema);

        // These three states are set only by code (cargarInspeccion, validation and the
        // onElemento* handlers), so the user cannot toggle them by hand.
        mEquipoObstruido.setEnabled(false);
        mEquipoNoEncontrado.setEnabled(false);
        mCargaOPHVencida.setEnabled(false);

        // Each listener writes through getInspeccion() when it fires. Programmatic setChecked
        // calls in cargarInspeccion and the onElemento* methods therefore update the model too,
        // though only when they change a box's state, because CompoundButton notifies only on an
        // actual change.
        mEquipoUsado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setEquipoUsado(isChecked);
            }
        });
        mEquipoDespintado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setEquipoDespintado(isChecked);
            }
        });
        mEquipoDespresurizado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setEquipoDespresurizado(isChecked);
            }
        });
        mFaltaTarjeta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setFaltaTarjeta(isChecked);
            }
        });
        mFaltaPrecinto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setFaltaPrecinto(isChecked);
            }
        });
        mMangueraRota.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setMangueraRota(isChecked);
            }
        });
        mAlturaIncorrecta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setAlturaIncorrecta(isChecked);
            }
        });
        mFaltaSenializacionEnAltura.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setFaltaSenializacionEnAltura(isChecked);
            }
        });
        mFaltaSenializacionEnChapa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setFaltaSenializacionEnChapa(isChecked);
            }
        });
        mSoporteDefectuoso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setSoporteDefectuoso(isChecked);
            }
        });
        mCarroDefectuoso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setCarroDefectuoso(isChecked);
            }
        });
        mFaltaMedioDeRuptura.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setMedioDeRupturaAusente(isChecked);
            }
        });
        mOtroProblema.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setOtroProblema(isChecked);
            }
        });
        // An empty or unreadable entry stores -1, the parse helper's failure value. For example,
        // clearing the field sets the weight to -1, while "3" stores 3.0.
        mPesoEquipoCO2.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String newText) {
                // parsear el texto resultante
                double value = parseDoubleValueFromCampoTextual(newText);
                getInspeccion().setPesoEquipoCO2(value);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes a dialog left open when the fragment leaves the foreground. The reference is not
        // set to null afterwards, so a later pause calls dismiss on the same dialog again.
        if (mDialogoAbierto != null) mDialogoAbierto.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume must run first, because it reads the arguments into mControl and
        // mInspeccion, which cargarInspeccion depends on.
        cargarInspeccion();
    }

    @Override
    public boolean validarElementoAntesDeCargarlo(Elemento elemento, int requestID) {
        String msg;
        // The cast runs before any check, so every element passed here must be an EquipoExtintor.
        EquipoExtintor equipo = (EquipoExtintor) elemento;

        switch (requestID) {
            // Request 1 accepts the element when no specific one is expected (ID_SIN_ELEMENTO) or
            // when its id matches the expected id. Otherwise it flags the inspection incompatible,
            // shows a dialog and rejects the element.
            case 1:
                // Si el ID del elemento leido difiere del ID del esperado,
                // no continuar con la carga del elemento
                if (getInspeccion().getIdElementoEsperado() == Elemento.ID_SIN_ELEMENTO ||
                        elemento.getId() == getInspeccion().getIdElementoEsperado()) {
                    getInspeccion().setElementoIncompatible(false);
                    break;
                } else {
                    getInspeccion().setElementoIncompatible(true);

                    msg = String.format("El quipo nro '%s' no es el esperado en puesto actual.",
                            elemento.getNroElemento());
                    mDialogoAbierto = new AlertDialog.Builder(getActivity())
                            .setCancelable(true).setTitle("Equipo incorrecto")
                            .setMessage(msg).setNegativeButton("OK", null).create();
                    mDialogoAbierto.show();
                    return false;
                }

            // Request 2 compares the equipment's capacity id with the one the post requires. For
            // example, capacity 3 against a required 5 flags the inspection incompatible and
            // rejects the element. The cast assumes the post is a PuestoExtintor.
            case 2:
                // Obtener el puesto del extintor
                PuestoExtintor puesto = (PuestoExtintor) mInspeccion.getPuesto();

                // Chequear que el equipo seleccionado tenga la capacidad necesaria
                if (equipo.getIdCapacidad() != puesto.getIdCapacidadRequerida()) {
                    getInspeccion().setElementoIncompatible(true);

                    msg = String.format("El equipo nro '%s' no es compatible con los requerimientos del puesto.",
                            elemento.getNroElemento());
                    mDialogoAbierto = new AlertDialog.Builder(getActivity())
                            .setCancelable(true).setTitle("Equipo incompatible")
                            .setMessage(msg).setNegativeButton("OK", null).create();
                    mDialogoAbierto.show();
                    return false;
                } else {
                    getInspeccion().setElementoIncompatible(false);
                    break;
                }

            // Any other request code skips both checks and clears the incompatible flag.
            default:
                getInspeccion().setElementoIncompatible(false);
                break;
        }

        // Validar carga del extintor
        boolean cargaVencidaEsteMes = false, cargaVencida = false;
        // A null expiry date counts as neither expiring this month nor already past.
        if (equipo.getFechaVencimientoCarga() != null) {
            cargaVencidaEsteMes = DateUtil.fechaVencimientoEsEsteMes(equipo.getFechaVencimientoCarga());
            cargaVencida = DateUtil.fechaVencimientoEsPasada(equipo.getFechaVencimientoCarga());
        }

        // Validar PH del extintor
        boolean phVencidaEsteMes = false, phVencida = false;
        if (equipo.getFechaVencimientoPH() != null) {
            phVencidaEsteMes = DateUtil.fechaVencimientoEsEsteMes(equipo.getFechaVencimientoPH());
            phVencida = DateUtil.fechaVencimientoEsPasada(equipo.getFechaVencimientoPH());
        }

        // Si algun valor es verdadero, avisar del vencimiento
        msg = "";
        if (cargaVencidaEsteMes) msg = "La carga del equipo ingresado vence este mes";
        else if (cargaVencida) msg = "La carga del equipo ingresado esta vencida";
        else if (phVencidaEsteMes) msg = "La PH del equipo ingresado vence este mes";
        else if (phVencida) msg = "La PH del equipo ingresado esta vencida";

        // Both branches clear the not-found and obstructed boxes, since the element has just been
        // loaded. Those boxes have no listeners, so only the views change for them, while the
        // expiry state is written to the model explicitly.
        if (msg.length() > 0) {
            // Marcar el control como vencido
            getInspeccion().setElementoVencido(true);

            // Marcar el icono de equipo vencido en el control
            mCargaOPHVencida.setChecked(true);
            mEquipoNoEncontrado.setChecked(false);
            mEquipoObstruido.setChecked(false);

            mDialogoAbierto = new AlertDialog.Builder(getActivity())
                    .setCancelable(true).setTitle(msg)
                    .setMessage("No olvide retirarlo y dejar un sustituto.")
                    .setNegativeButton("OK", null).create();
            mDialogoAbierto.show();
        } else {
            // Marcar el control como NO vencido
            getInspeccion().setElementoVencido(false);
            mCargaOPHVencida.setChecked(false);
            mEquipoNoEncontrado.setChecked(false);
            mEquipoObstruido.setChecked(false);
        }

        // Reached for every request that passed its check, whether or not the equipment is
        // expired.
        return true;
    }

    @Override
    protected void cargarInspeccion() {
        mTitle.setText("Inspección mensual de Extintor");

        // When a box's state differs, setChecked fires its listener, which writes back the same
        // value it was loaded from, so loading leaves the editable flags in the model unchanged.
        mEquipoNoEncontrado.setChecked(getInspeccion().getElementoAusente());
        mEquipoObstruido.setChecked(getInspeccion().getElementoObstruido());
        mCargaOPHVencida.setChecked(getInspeccion().getElementoVencido());
        mEquipoUsado.setChecked(getInspeccion().getEquipoUsado());
        mEquipoDespresurizado.setChecked(getInspeccion().getEquipoDespresurizado());
        mEquipoDespintado.setChecked(getInspeccion().getEquipoDespintado());
        mFaltaTarjeta.setChecked(getInspeccion().getFaltaTarjeta());
        mFaltaPrecinto.setChecked(getInspeccion().getFaltaPrecinto());
        mMangueraRota.setChecked(getInspeccion().getMangueraRota());
        mAlturaIncorrecta.setChecked(getInspeccion().getAlturaIncorrecta());
        mFaltaSenializacionEnAltura.setChecked(getInspeccion().getFaltaSenializacionEnAltura());
        mFaltaSenializacionEnChapa.setChecked(getInspeccion().getFaltaSenializacionEnChapa());
        mSoporteDefectuoso.setChecked(getInspeccion().getSoporteDefectuoso());
        mCarroDefectuoso.setChecked(getInspeccion().getCarroDefectuoso());
        mFaltaMedioDeRuptura.setChecked(getInspeccion().getMedioDeRupturaAusente());
        mOtroProblema.setChecked(getInspeccion().getOtroProblema());

        // Cargar el elemento que se esta inspeccionado
        Contexto.BusquedaElemento busqueda;
        // The weight field is shown only when three things hold: the shared extinguisher search
        // exists, it finds the inspected equipment by company, branch and equipment id, and that
        // equipment has type id 2. Every other path hides the field.
        busqueda = Contexto.getCurrentContext().getBusquedaExtintores();
        if (busqueda == null) {
            mPesoEquipoCO2.setVisibility(View.GONE);
        } else {
            // Obtener las claves IDs
            int idEquipo = getInspeccion().getIdEquipoInspeccionado();

            // Cargar el contenido de la busqueda del equipo con el identificador buscado
            Elemento elem = busqueda.buscarElemento(mControl.getEmpresa().getId(),
                    mControl.getEmpresa().getIdSucursal(), idEquipo);
            if (elem == null) {
                mPesoEquipoCO2.setVisibility(View.GONE);
            } else {
                // Hacer invisible los widget de peso de CO2 si no se trata de un equipo de CO2
                EquipoExtintor extintor = (EquipoExtintor) elem;
                if (extintor.getIdTipo() != TipoElemento.ID_TIPO_EQUIPO_EXTINTOR_CO2) {
                    mPesoEquipoCO2.setVisibility(View.GONE);
                } else {
                    mPesoEquipoCO2.setVisibility(View.VISIBLE);
                    // Uses the shared default number format, so a weight of -1 left by an empty
                    // entry is formatted like any other value.
                    mPesoEquipoCO2.setText(NumberFormats.getDefault().
                            format(getInspeccion().getPesoEquipoCO2()));
                }
            }
        }
    }

    /**
     * Marks the equipment as not found and clears every other box. Through the listeners this also
     * clears the editable faults in the inspection, and the weight field is hidden.
     */
    public void onElementoAusente() {
        mEquipoNoEncontrado.setChecked(true);
        mEquipoObstruido.setChecked(false);
        mCargaOPHVencida.setChecked(false);
        mEquipoUsado.setChecked(false);
        mEquipoDespresurizado.setChecked(false);
        mEquipoDespintado.setChecked(false);
        mFaltaTarjeta.setChecked(false);
        mFaltaPrecinto.setChecked(false);
        mMangueraRota.setChecked(false);
        mAlturaIncorrecta.setChecked(false);
        mFaltaSenializacionEnAltura.setChecked(false);
        mFaltaSenializacionEnChapa.setChecked(false);
        mSoporteDefectuoso.setChecked(false);
        mCarroDefectuoso.setChecked(false);
        mFaltaMedioDeRuptura.setChecked(false);
        mOtroProblema.setChecked(false);
        mPesoEquipoCO2.setVisibility(View.GONE);
    }

    /**
     * Clears the fault boxes for a newly loaded element, but sets the expiry box from
     * getElementoVencido() instead of clearing it. The weight field is shown only for type id 2
     * and is not refilled, so it keeps whatever text it already had.
     */
    public void onElementoRecargado(Elemento elemento) {
        mEquipoNoEncontrado.setChecked(false);
        mEquipoObstruido.setChecked(false);
        mCargaOPHVencida.setChecked(getInspeccion().getElementoVencido());
        mEquipoUsado.setChecked(false);
        mEquipoDespresurizado.setChecked(false);
        mEquipoDespintado.setChecked(false);
        mFaltaTarjeta.setChecked(false);
        mFaltaPrecinto.setChecked(false);
        mMangueraRota.setChecked(false);
        mAlturaIncorrecta.setChecked(false);
        mFaltaSenializacionEnAltura.setChecked(false);
        mFaltaSenializacionEnChapa.setChecked(false);
        mSoporteDefectuoso.setChecked(false);
        mCarroDefectuoso.setChecked(false);
        mFaltaMedioDeRuptura.setChecked(false);
        mOtroProblema.setChecked(false);

        // Configurar los otros widgets segun el tipo de equipo en uso
        EquipoExtintor extintor = (EquipoExtintor) elemento;
        if (extintor.getIdTipo() == TipoElemento.ID_TIPO_EQUIPO_EXTINTOR_CO2) {
            mPesoEquipoCO2.setVisibility(View.VISIBLE);
        } else {
            mPesoEquipoCO2.setVisibility(View.GONE);
        }
    }

    /**
     * Performs the same reset as onElementoAusente, but marks the equipment obstructed instead of
     * not found.
     */
    public void onElementoObstruido() {
        mEquipoNoEncontrado.setChecked(false);
        mEquipoObstruido.setChecked(true);
        mCargaOPHVencida.setChecked(false);
        mEquipoUsado.setChecked(false);
        mEquipoDespresurizado.setChecked(false);
        mEquipoDespintado.setChecked(false);
        mFaltaTarjeta.setChecked(false);
        mFaltaPrecinto.setChecked(false);
        mMangueraRota.setChecked(false);
        mAlturaIncorrecta.setChecked(false);
        mFaltaSenializacionEnAltura.setChecked(false);
        mFaltaSenializacionEnChapa.setChecked(false);
        mSoporteDefectuoso.setChecked(false);
        mCarroDefectuoso.setChecked(false);
        mFaltaMedioDeRuptura.setChecked(false);
        mOtroProblema.setChecked(false);
        mPesoEquipoCO2.setVisibility(View.GONE);
    }

    /**
     * Clears every box and hides the weight field without marking any state. Editable faults are
     * cleared in the inspection through their listeners; the three listener-less boxes are cleared
     * only in the views.
     */
    public void onElementoQuitado() {
        mEquipoNoEncontrado.setChecked(false);
        mEquipoObstruido.setChecked(false);
        mCargaOPHVencida.setChecked(false);
        mEquipoUsado.setChecked(false);
        mEquipoDespresurizado.setChecked(false);
        mEquipoDespintado.setChecked(false);
        mFaltaTarjeta.setChecked(false);
        mFaltaPrecinto.setChecked(false);
        mMangueraRota.setChecked(false);
        mAlturaIncorrecta.setChecked(false);
        mFaltaSenializacionEnAltura.setChecked(false);
        mFaltaSenializacionEnChapa.setChecked(false);
        mSoporteDefectuoso.setChecked(false);
        mCarroDefectuoso.setChecked(false);
        mFaltaMedioDeRuptura.setChecked(false);
        mOtroProblema.setChecked(false);
        mPesoEquipoCO2.setVisibility(View.GONE);
    }
}
