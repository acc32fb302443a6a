/*
 * Hose-reel inspection kept as a checklist of six parts, each a boolean that starts false. Any
 * missing part counts as a problem. Serialization writes the base fields and then the six flags
 * under the class name "CPInspeccionBIEGeorgia", which the base factory maps back to this type.
 */
package com.veltanix.controlesperiodicos.georgia.modelo.inspecciones;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InspeccionBIE extends Inspeccion implements Serializable {

    private static final long serialVersionUID = -2772719588399243491L;

    private boolean mTieneValvula = false;
    private boolean mTienePico = false;
    private boolean mTieneLlave = false;
    private boolean mTieneLanza = false;
    private boolean mTieneTarjeta = false;
    private boolean mTieneVidrio = false;

    /**
     * True when at least one part is missing. For example, with all six set true except vidrio,
     * the result is true; a fresh or reset inspection, with all six false, reports problems.
     */
    @Override
    public  boolean getInspeccionReportaProblemas() {
        return (!getTieneLanza() || !getTieneLlave() || !getTienePico() || !getTieneTarjeta() || !getTieneValvula() || !getTieneVidrio());
    }

    public boolean getTieneValvula() {
        return mTieneValvula;
    }
    public void setTieneValvula(boolean tieneValvula) {
        mTieneValvula = tieneValvula;
    }

    public boolean getTienePico() {
        return mTienePico;
    }
    public void setTienePico(boolean tienePico) {
        mTienePico = tienePico;
    }

    public boolean getTieneLlave() {
        return mTieneLlave;
    }
    public void setTieneLlave(boolean tieneLlave) {
        mTieneLlave = tieneLlave;
    }

    public boolean getTieneLanza() {
        return mTieneLanza;
    }
    public void setTieneLanza(boolean tieneLanza) {
        mTieneLanza = tieneLanza;
    }

    public boolean getTieneTarjeta() {
        return mTieneTarjeta;
    }
    public void setTieneTarjeta(boolean tieneTarjeta) {
        mTieneTarjeta = tieneTarjeta;
    }

    public boolean getTieneVidrio() {
        return mTieneVidrio;
    }
    public void setTieneVidrio(boolean tieneVidrio) {
        mTieneVidrio = tieneVidrio;
    }

    /**
     * Adds the class name, then the base fields (id or post id, state, time and notes), then all
     * six flags, each written whether it is true or false.
     */
    @Override
    protected void serializarInspeccionAJsonCore(JSONObject json) throws JSONException{
        json.put("_class_", "CPInspeccionBIEGeorgia");

        super.serializarInspeccionAJsonCore(json);

        json.put("tieneValvula", getTieneValvula());
        json.put("tienePico", getTienePico());
        json.put("tieneLanza", getTieneLanza());
        json.put("tieneTarjeta",  getTieneTarjeta());
        json.put("tieneVidrio", getTieneVidrio());
        json.put("tieneLlave", getTieneLlave());
    }

    /**
     * Clears state, notes and photos through the base, then sets every part back to false, which
     * makes getInspeccionReportaProblemas return true.
     */
    @Override
    public void resetarInspeccion() {
        super.resetarInspeccion();
        setTieneValvula(false);
        setTieneLanza(false);
        setTieneLlave(false);
        setTienePico(false);
        setTieneTarjeta(false);
        setTieneVidrio(false);
    }
    @Override
    public String getNombreTipoInspeccion() {
        return "Inspección trimestral";
    }

    @Override
    public String validarInspeccion() {
        return null;
    }
}
