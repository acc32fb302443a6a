package com.veltanix.controlesperiodicos.georgia.modelo;

import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.EstadoInspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Un control periodico es la entidad que se programa para ser realizado.
 *
 */
public class ControlPeriodico extends ModeloIdentificable implements Serializable {


    /**
     * Empresa en la cual se asigna el Control Periodico.
     */
    private Empresa mEmpresa;

    public Empresa getEmpresa() {
        return mEmpresa;
    }

    public void setEmpresa(Empresa value) {
        mEmpresa = value;
    }


    /**
     * Número del control. Para poder diferenciar los controles
     */
    private int mNumeroControl;
    public int getNumeroControl() { return mNumeroControl; }
    public void setNumeroControl(int value) { this.mNumeroControl = value; }


    /**
     * Fecha en la cual este Control Periodico se programo que fuera realizado.
     */
    private Date mFechaProgramacion;

    public Date getFechaProgramacion() {
        return mFechaProgramacion;
    }

    public void setFechaProgramacion(Date value) {
        mFechaProgramacion = value;
    }


    /**
     * Orden en el cual se deberia realizar este control.
     */
    private int mOrden = Integer.MAX_VALUE;

    public int getOrden() {
        return mOrden;
    }

    public void setOrden(int value) {
        mOrden = value;
    }


    /**
     * Observaciones que aparecen en este Control Periodico
     */
    private String mObservaciones;

    public String getObservaciones() {
        return mObservaciones;
    }

    public void setObservaciones(String value) {
        mObservaciones = value;
    }


    /**
     * Indica si es la primer visita a esta empresa.
     */
    private boolean mEsPrimerVisita = false;

    public boolean getEsPrimerVisita() {
        return mEsPrimerVisita;
    }

    public void setEsPrimerVisita(boolean value) {
        this.mEsPrimerVisita = value;
    }


    /**
     * Indica el estado del control periodico
     */
    private int mEstadoControl = 0;

    public int getEstadoControl() {
        return mEstadoControl;
    }

    public void setEstadoControl(int value) {
        this.mEstadoControl = value;
    }



    /**
     * Tipo del control periodico.
     */
    private int mTipoControl = TipoControlPeriodico.CONTROL;

    public int getTipoControl() {
        return mTipoControl;
    }

    public void setTipoControl(int value) {
        mTipoControl = value;
    }


    // Metodos varios

    public Inspeccion buscarInspeccion(int id) {
        // Searches every sector of the company and returns the first match, or null if none has
        // it; throws if no company is set.
        for(Sector sector : this.getEmpresa().getSectores()) {
            Inspeccion inspeccion = sector.buscarInspeccion(id);
            if (inspeccion != null) {
                return inspeccion;
            }
        }

        return null;
    }

    /**
     * Returns true when the company has no sectors or no inspections, since nothing is left
     * pending.
     */
    public boolean todasLasInspeccionesEstanCompletas() {
        for(Sector sector : this.getEmpresa().getSectores()) {
            List<Inspeccion> inspecciones = sector.getInspecciones();
            for(int i = 0; i < inspecciones.size(); i++) {
                // Estado 0: inspeccion sin realizar
                if (inspecciones.get(i).getEstado() == EstadoInspeccion.ESTADO_NO_REALIZADA)
                    return false;
            }
        }

        return true;
    }

    public ControlPeriodico() {

    }
}
