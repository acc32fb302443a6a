/*
 * Holds the result of one monthly check of a fire extinguisher post: the id of the unit found
 * there, a measured CO2 weight and a set of defect flags, on top of the absent, obstructed,
 * incompatible and expired flags kept by InspeccionConElemento. Setters fill the state,
 * validarInspeccion decides whether it may be sent, serializarInspeccionAJsonCore writes it as
 * JSON under the CPInspeccionExtintor class name, and resetarInspeccion returns it to the
 * unanswered state. The expected unit and required equipment type come from getPuesto(), which
 * must be a PuestoExtintor, or the casts throw ClassCastException.
 */
package com.veltanix.controlesperiodicos.georgia.modelo.inspecciones;

import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.PuestoExtintor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InspeccionExtintor extends InspeccionConElemento implements Serializable
{
    private static final long serialVersionUID = -2772719588399243491L;

    /**
     * Starts at -1 from the constructor; validarInspeccion compares it with
     * Elemento.ID_SIN_ELEMENTO to detect that no unit was loaded.
     */
    private int idEquipoInspeccionado;
    /**
     * Measured CO2 weight, sent as pesoActual; resetarInspeccion sets it to -1, and
     * validarInspeccion rejects that value when the post requires CO2 equipment.
     */
    private double mPesoEquipoCO2;
    private boolean mCarroDefectuoso;
    private boolean mEquipoUsado;
    private boolean mEquipoDespintado;
    private boolean mEquipoDespresurizado;
    private boolean mAlturaIncorrecta;
    private boolean mFaltaSenializacionEnAltura;
    private boolean mFaltaSenializacionEnChapa;
    private boolean mFaltaTarjeta;
    private boolean mFaltaPrecinto;
    private boolean mSoporteDefectuoso;
    private boolean mMangueraRota;
    private boolean mMedioDeRupturaAusente;
    private boolean mOtroProblema;

    public InspeccionExtintor()
    {
        idEquipoInspeccionado = -1;
    }

    @Override
    public String getNombreTipoInspeccion()
    {
        return "Inspección mensual";
    }

    /**
     * Only the four inherited flags count here; the extinguisher-specific defect flags below do
     * not change this result, so with only mMangueraRota set the method returns false.
     */
    @Override
    public boolean getInspeccionReportaProblemas()
    {
        return getElementoAusente() ||
                getElementoIncompatible() ||
                getElementoObstruido() ||
                getElementoVencido();
    }

    /**
     * The generic element id from the base class maps onto idEquipoInspeccionado, so both accessor
     * pairs read and write the same field.
     */
    @Override
    public int getIdElementoInspeccionado()
    {
        return getIdEquipoInspeccionado();
    }

    @Override
    public void setIdElementoInspeccionado(int idEquipo)
    {
        setIdEquipoInspeccionado(idEquipo);
    }

    /**
     * The expected unit comes from the post's configuration, not from anything entered in this
     * inspection.
     */
    @Override
    public int getIdElementoEsperado()
    {
        return ((PuestoExtintor)getPuesto()).getIdEquipo();
    }

    public int getIdEquipoInspeccionado()
    {
        return idEquipoInspeccionado;
    }

    public void setIdEquipoInspeccionado(int idEquipoInspeccionado)
    {
        this.idEquipoInspeccionado = idEquipoInspeccionado;
    }

    public boolean getCarroDefectuoso()
    {
        return mCarroDefectuoso;
    }

    public void setCarroDefectuoso(boolean carroDefectuoso)
    {
        mCarroDefectuoso = carroDefectuoso;
    }

    public boolean getEquipoUsado()
    {
        return mEquipoUsado;
    }

    public void setEquipoUsado(boolean equipoUsado)
    {
        mEquipoUsado = equipoUsado;
    }

    public boolean getEquipoDespintado()
    {
        return mEquipoDespintado;
    }

    public void setEquipoDespintado(boolean equipoDespintado)
    {
        mEquipoDespintado = equipoDespintado;
    }

    public boolean getEquipoDespresurizado()
    {
        return mEquipoDespresurizado;
    }

    public void setEquipoDespresurizado(boolean equipoDespresurizado)
    {
        mEquipoDespresurizado = equipoDespresurizado;
    }

    public boolean getAlturaIncorrecta()
    {
        return mAlturaIncorrecta;
    }

    public void setAlturaIncorrecta(boolean alturaIncorrecta)
    {
        mAlturaIncorrecta = alturaIncorrecta;
    }

    public boolean getFaltaSenializacionEnAltura()
    {
        return mFaltaSenializacionEnAltura;
    }

    public void setFaltaSenializacionEnAltura(boolean faltaSenializacionEnAltura)
    {
        mFaltaSenializacionEnAltura = faltaSenializacionEnAltura;
    }

    public boolean getFaltaSenializacionEnChapa()
    {
        return mFaltaSenializacionEnChapa;
    }

    public void setFaltaSenializacionEnChapa(boolean faltaSenializacionEnChapa)
    {
        mFaltaSenializacionEnChapa = faltaSenializacionEnChapa;
    }

    public boolean getFaltaTarjeta()
    {
        return mFaltaTarjeta;
    }

    public void setFaltaTarjeta(boolean faltaTarjeta)
    {
        mFaltaTarjeta = faltaTarjeta;
    }

    public boolean getFaltaPrecinto() {
        return mFaltaPrecinto;
    }

    public void setFaltaPrecinto(boolean faltaPrecinto) {
        mFaltaPrecinto = faltaPrecinto;
    }

    public boolean getSoporteDefectuoso()
    {
        return mSoporteDefectuoso;
    }

    public void setSoporteDefectuoso(boolean soporteDefectuoso)
    {
        mSoporteDefectuoso = soporteDefectuoso;
    }

    public boolean getMangueraRota()
    {
        return mMangueraRota;
    }

    public void setMangueraRota(boolean mangueraRota)
    {
        mMangueraRota = mangueraRota;
    }

    public boolean getMedioDeRupturaAusente() {

        return mMedioDeRupturaAusente;
    }

    public void setMedioDeRupturaAusente(boolean medioDeRupturaAusente) {
        mMedioDeRupturaAusente = medioDeRupturaAusente;
    }

    public boolean getOtroProblema()
    {
        return mOtroProblema;
    }

    public void setOtroProblema(boolean otroProblema)
    {
        mOtroProblema = otroProblema;
    }

    public double getPesoEquipoCO2()
    {
        return mPesoEquipoCO2;
    }

    public void setPesoEquipoCO2(double pesoEquipoCO2)
    {
        mPesoEquipoCO2 = pesoEquipoCO2;
    }

    /**
     * Writes the class tag first, then lets the parent add its fields, then adds the extinguisher
     * fields.
     */
    @Override
    protected void serializarInspeccionAJsonCore(JSONObject jsonInspeccion)
            throws JSONException {
        jsonInspeccion.put("_class_", "CPInspeccionExtintor");

        super.serializarInspeccionAJsonCore(jsonInspeccion);

        // Example: with elementoAusente true the output has no idEquipo key at all, while
        // elementoAusente and elementoObstruido are still written as booleans below.
        if(getElementoAusente() || getElementoObstruido())
        {
            // no enviar el campo idEquipo, para que interprete "Sin elemento"
        }
        else
        {
            jsonInspeccion.put("idEquipo", getIdElementoInspeccionado());
        }

        // The inherited expired flag is sent under the key cargaVencida.
        jsonInspeccion.put("cargaVencida", getElementoVencido());
        jsonInspeccion.put("elementoAusente", getElementoAusente());
        jsonInspeccion.put("elementoObstruido", getElementoObstruido());
        jsonInspeccion.put("carroDefectuoso", getCarroDefectuoso());
        jsonInspeccion.put("equipoUsado", getEquipoUsado());
        jsonInspeccion.put("equipoDespintado", getEquipoDespintado());
        jsonInspeccion.put("equipoDespresurizado", getEquipoDespresurizado());
        jsonInspeccion.put("alturaIncorreta", getAlturaIncorrecta());
        jsonInspeccion.put("faltaSenializacionEnAltura", getFaltaSenializacionEnAltura());
        jsonInspeccion.put("faltaSenializacionEnChapa", getFaltaSenializacionEnChapa());
        jsonInspeccion.put("faltaTarjeta", getFaltaTarjeta());
        jsonInspeccion.put("faltaPrecinto", getFaltaPrecinto());
        jsonInspeccion.put("soporteDefectuoso", getSoporteDefectuoso());
        jsonInspeccion.put("medioDeRupturaAusente", getMedioDeRupturaAusente());
        jsonInspeccion.put("mangueraRota", getMangueraRota());
        jsonInspeccion.put("otroProblema", getOtroProblema());
        // The weight is sent as stored, so an unanswered weight goes out as -1.
        jsonInspeccion.put("pesoActual", getPesoEquipoCO2());
    }

    /**
     * Returns a user-facing error message, or null when the inspection may be saved; an absent or
     * obstructed unit skips every check, since there is no unit to identify or weigh.
     */
    @Override
    public String validarInspeccion()
    {
        if(!getElementoAusente()
                && !getElementoObstruido())
        {
            // si no hay ningun elemento cargado
            if(getIdElementoInspeccionado() == Elemento.ID_SIN_ELEMENTO)
            {
                return "Debe cargar un equipo extintor en el puesto";
            }

            // si es CO2, debe estar cargado el peso del equipo
            int idTipoEquipoRequerido = ((PuestoExtintor)getPuesto()).getIdTipoEquipoRequerido();

            // Only CO2 posts need a weight; any other type id passes with whatever weight is
            // stored. Example: type 2 with weight -1 returns the weight message, type 2 with
            // weight 4.5 returns null.
            if(idTipoEquipoRequerido == 2) // CO2
            {
                if(getPesoEquipoCO2() == -1)
                    return "No se cargó el peso para el equipo de CO2";
            }
        }

        return null;
    }

    /**
     * Calls the parent reset first so the inherited state is cleared too, then puts the weight
     * back to the -1 marker that validarInspeccion checks and clears every defect flag.
     */
    @Override
    public void resetarInspeccion()
    {
        super.resetarInspeccion();
        setPesoEquipoCO2(-1);
        setCarroDefectuoso(false);
        setEquipoUsado(false);
        setEquipoDespintado(false);
        setEquipoDespresurizado(false);
        setAlturaIncorrecta(false);
        setFaltaSenializacionEnAltura(false);
        setFaltaSenializacionEnChapa(false);
        setFaltaTarjeta(false);
        setFaltaPrecinto(false);
        setSoporteDefectuoso(false);
        setMangueraRota(false);
        setMedioDeRupturaAusente(false);
        setOtroProblema(false);
    }
}
