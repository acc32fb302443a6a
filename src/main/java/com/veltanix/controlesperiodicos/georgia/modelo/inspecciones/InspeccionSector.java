/*
 * Records one monthly sector inspection as twelve counts of safety items: beacons, cabinets,
 * several kinds of signs, buckets, hammers, lights and tapes. Every count starts at -1, the value
 * for not yet entered, both in the constructor and after resetarInspeccion. Serialization tags the
 * object as CPInspeccionSectorGeorgia, adds the parent's fields and then writes each count through
 * serializarPropiedad, which sends zero for anything not positive. The inspection never reports
 * problems and validarInspeccion accepts any state, so counts left at -1 can still be sent.
 */
package com.veltanix.controlesperiodicos.georgia.modelo.inspecciones;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InspeccionSector extends Inspeccion implements Serializable
{
    private static final long serialVersionUID = -2772719588399243491L;

    /**
     * Each count uses -1 for not entered; serializarPropiedad turns that into 0 in the JSON.
     */
    private int mCantidadBalizas;
    private int mCantidadGabinetes;
    private int mCantidadCartelesSalida;
    private int mCantidadCartelesSalidaEmergencia;
    private int mCantidadCartelesEscaleras;
    private int mCantidadCartelesRiesgoElectrico;
    private int mCantidadCartelesAscensor;
    private int mCantidadCartelesAltura;
    private int mCantidadBaldes;
    private int mCantidadMartillos;
    private int mCantidadLuces;
    private int mCantidadCintas;

    /**
     * Using -1 rather than the int default 0 keeps an unanswered count apart from a counted zero
     * while the object is in memory.
     */
    public InspeccionSector()
    {
        mCantidadBalizas = -1;
        mCantidadGabinetes = -1;
        mCantidadCartelesSalida = -1;
        mCantidadCartelesSalidaEmergencia = -1;
        mCantidadCartelesEscaleras = -1;
        mCantidadCartelesRiesgoElectrico = -1;
        mCantidadCartelesAscensor = -1;
        mCantidadCartelesAltura = -1;
        mCantidadBaldes = -1;
        mCantidadMartillos = -1;
        mCantidadLuces = -1;
        mCantidadCintas = -1;
    }

    @Override
    public String getNombreTipoInspeccion()
    {
        return "Inspección mensual";
    }

    /**
     * Counts alone never mark a problem, so this returns false for every state.
     */
    @Override
    public boolean getInspeccionReportaProblemas()
    {
        return false;
    }

    /**
     * The setters accept any int, including negatives; only serializarPropiedad adjusts the
     * values, and only on output.
     */
    public int getCantidadBalizas() {
        return mCantidadBalizas;
    }

    public void setCantidadBalizas(int cantidadBalizas) {
        mCantidadBalizas = cantidadBalizas;
    }

    public int getCantidadGabinetes() {
        return mCantidadGabinetes;
    }

    public void setCantidadGabinetes(int cantidadGabinetes) {
        mCantidadGabinetes = cantidadGabinetes;
    }

    public int getCantidadCartelesSalida() {
        return mCantidadCartelesSalida;
    }

    public void setCantidadCartelesSalida(int cantidadCartelesSalida) {
        mCantidadCartelesSalida = cantidadCartelesSalida;
    }

    public int getCantidadCartelesSalidaEmergencia() {
        return mCantidadCartelesSalidaEmergencia;
    }

    public void setCantidadCartelesSalidaEmergencia(int cantidadCartelesSalidaEmergencia) {
        mCantidadCartelesSalidaEmergencia = cantidadCartelesSalidaEmergencia;
    }

    public int getCantidadCartelesEscaleras() {
        return mCantidadCartelesEscaleras;
    }

    public void setCantidadCartelesEscaleras(int cantidadCartelesEscaleras) {
        mCantidadCartelesEscaleras = cantidadCartelesEscaleras;
    }

    public int getCantidadCartelesRiesgoElectrico() {
        return mCantidadCartelesRiesgoElectrico;
    }

    public void setCantidadCartelesRiesgoElectrico(int cantidadCartelesRiesgoElectrico) {
        mCantidadCartelesRiesgoElectrico = cantidadCartelesRiesgoElectrico;
    }

    public int getCantidadCartelesAscensor() {
        return mCantidadCartelesAscensor;
    }

    public void setCantidadCartelesAscensor(int cantidadCartelesAscensor) {
        mCantidadCartelesAscensor = cantidadCartelesAscensor;
    }

    public int getCantidadCartelesAltura() {
        return mCantidadCartelesAltura;
    }

    public void setCantidadCartelesAltura(int cantidadCartelesAltura) {
        mCantidadCartelesAltura = cantidadCartelesAltura;
    }

    public int getCantidadBaldes() {
        return mCantidadBaldes;
    }

    public void setCantidadBaldes(int cantidadBaldes) {
        mCantidadBaldes = cantidadBaldes;
    }

    public int getCantidadMartillos() {
        return mCantidadMartillos;
    }

    public void setCantidadMartillos(int cantidadMartillos) {
        mCantidadMartillos = cantidadMartillos;
    }

    public int getCantidadLuces() {
        return mCantidadLuces;
    }

    public void setCantidadLuces(int cantidadLuces) {
        mCantidadLuces = cantidadLuces;
    }

    public int getCantidadCintas() {
        return mCantidadCintas;
    }

    public void setCantidadCintas(int cantidadCintas) {
        mCantidadCintas = cantidadCintas;
    }

    /**
     * JSON keys are shorter than the field names, such as cantidadRElec for the electrical risk
     * sign count; a new count needs a field, a reset line and a line here.
     */
    @Override
    protected void serializarInspeccionAJsonCore(JSONObject jsonInspeccion)
            throws JSONException
    {
        jsonInspeccion.put("_class_", "CPInspeccionSectorGeorgia");

        super.serializarInspeccionAJsonCore(jsonInspeccion);

        serializarPropiedad("cantidadBaliza", getCantidadBalizas(), jsonInspeccion);
        serializarPropiedad("cantidadGabinetes", getCantidadGabinetes(), jsonInspeccion);
        serializarPropiedad("cantidadSalida", getCantidadCartelesSalida(), jsonInspeccion);
        serializarPropiedad("cantidadSalidaEmerg", getCantidadCartelesSalidaEmergencia(), jsonInspeccion);
        serializarPropiedad("cantidadEsc", getCantidadCartelesEscaleras(), jsonInspeccion);
        serializarPropiedad("cantidadRElec", getCantidadCartelesRiesgoElectrico(), jsonInspeccion);
        serializarPropiedad("cantidadAscensor", getCantidadCartelesAscensor(), jsonInspeccion);
        serializarPropiedad("cantidadAltura", getCantidadCartelesAltura(), jsonInspeccion);
        serializarPropiedad("cantidadBaldes", getCantidadBaldes(), jsonInspeccion);
        serializarPropiedad("cantidadMartillos", getCantidadMartillos(), jsonInspeccion);
        serializarPropiedad("cantidadLuz", getCantidadLuces(), jsonInspeccion);
        serializarPropiedad("cantidadCinta", getCantidadCintas(), jsonInspeccion);
    }

    /**
     * Clamps to zero: -1 (not entered) and any other negative value are sent as 0, while 3 is sent
     * as 3, so the receiver cannot tell an unanswered count from a counted zero.
     */
    private void serializarPropiedad(String key, int valor, JSONObject json) throws JSONException {
        if(valor <= 0) {
            json.put(key, 0);
        } else {
            json.put(key, valor);
        }
    }

    /**
     * No rule applies to sector counts, so null (no error) is returned for every state.
     */
    @Override
    public String validarInspeccion() {
        return null;
    }

    /**
     * Parent state is cleared first, then each count goes back to -1, matching the constructor.
     */
    @Override
    public void resetarInspeccion() {
        super.resetarInspeccion();

        setCantidadBalizas(-1);
        setCantidadGabinetes(-1);
        setCantidadCartelesSalida(-1);
        setCantidadCartelesSalidaEmergencia(-1);
        setCantidadCartelesEscaleras(-1);
        setCantidadCartelesRiesgoElectrico(-1);
        setCantidadCartelesAscensor(-1);
        setCantidadCartelesAltura(-1);
        setCantidadBaldes(-1);
        setCantidadMartillos(-1);
        setCantidadLuces(-1);
        setCantidadCintas(-1);
    }
}
