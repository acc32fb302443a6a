/*
 * Extends an inspection with a link to an expected element and an inspected element, four fault
 * flags and an optional substitute element number. Subclasses supply the element ids through the
 * abstract accessors. Serialization and reset extend the base versions through super.
 */
package com.veltanix.controlesperiodicos.georgia.modelo.inspecciones;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InspeccionConElemento extends Inspeccion implements Serializable {

    private static final long serialVersionUID = -2162719588399243491L;

    /**
     * Null means no substitute; reset stores an empty string, which serialization treats the same
     * way as null.
     */
    private String mNumeroElementoSustituto = null;

    private boolean mElementoAusente;
    private boolean mElementoIncompatible;
    private boolean mElementoObstruido;
    private boolean mElementoVencido;
    public abstract int getIdElementoEsperado();
    public abstract void setIdElementoInspeccionado(int idElementoInspeccionado);
    public abstract int getIdElementoInspeccionado();

    public String getNumeroElementoSustituto() {
        return mNumeroElementoSustituto;
    }
    public void setNumeroElementoSustituto(String numeroElementoSustituto) {
        mNumeroElementoSustituto = numeroElementoSustituto;
    }

    public boolean getElementoAusente() {
        return mElementoAusente;
    }
    public void setElementoAusente(boolean elementoAusente) {
        mElementoAusente = elementoAusente;
    }

    public boolean getElementoIncompatible() {
        return mElementoIncompatible;
    }
    public void setElementoIncompatible(boolean elementoIncompatible) {
        mElementoIncompatible = elementoIncompatible;
    }

    public boolean getElementoObstruido() {
        return mElementoObstruido;
    }
    public void setElementoObstruido(boolean elementoObstruido) {
        mElementoObstruido = elementoObstruido;
    }

    public boolean getElementoVencido() {
        return mElementoVencido;
    }
    public void setElementoVencido(boolean elementoVencido) {
        mElementoVencido = elementoVencido;
    }

    @Override
    protected void serializarInspeccionAJsonCore(JSONObject json) throws JSONException {
        super.serializarInspeccionAJsonCore(json);

        // Writes at most one fault: the first true flag in the order absent, incompatible,
        // obstructed, expired. For example, if absent and expired are both true, only
        // "elementoAusente" is written. False flags add no key.
        if (getElementoAusente())
            json.put("elementoAusente", true);
        else if (getElementoIncompatible())
            json.put("elementoIncompatible", true);
        else if (getElementoObstruido())
            json.put("elementoObstruido", true);
        else if (getElementoVencido())
            json.put("elementoVencido", true);

        // The substitute number goes out under the key "codigoEquipoSustituto", whose name differs
        // from the field's.
        if (getNumeroElementoSustituto() != null && getNumeroElementoSustituto().length() > 0) {
            json.put("codigoEquipoSustituto", getNumeroElementoSustituto());
        }
    }

    @Override
    public void resetarInspeccion() {
        super.resetarInspeccion();
        // -1 marks that no element was inspected, the same value as Elemento.ID_SIN_ELEMENTO; each
        // subclass implements the setter that stores it.
        setIdElementoInspeccionado(-1);
        setElementoAusente(false);
        setElementoIncompatible(false);
        setElementoObstruido(false);
        setElementoVencido(false);
        setNumeroElementoSustituto("");
    }
}
