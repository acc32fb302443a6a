/*
 * Abstract base for inspected elements. It holds a type id, an element number and an internal
 * code. It also gives subclasses a shared JSON step that writes the identifier and, outside
 * problem reports, the internal code.
 */
package com.veltanix.controlesperiodicos.georgia.modelo.elemento;

import com.veltanix.controlesperiodicos.georgia.modelo.ModeloIdentificable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Elemento extends ModeloIdentificable implements Serializable {
    private static final long serialVersionUID = -2801126234009952940L;
    public static int ID_SIN_ELEMENTO = -1;
    private int mIdTipo;
    /**
     * Both text fields start as empty strings rather than null, so serialization writes an empty
     * value until a setter is called.
     */
    private String mCodigoInterno = "";

    private String mNroElemento = "";

    public Elemento(int id, int idTipo){
        setId(id);
        setIdTipo(idTipo);
    }

    public int getIdTipo() {
        return mIdTipo;
    }
    public void setIdTipo(int idTipo) {
        mIdTipo = idTipo;
    }

    public String getNroElemento() {
        return mNroElemento;
    }
    public void setNroElemento(String nroElemento) {
        mNroElemento = nroElemento;
    }

    public String getCodigoInterno() {
        return mCodigoInterno;
    }
    public void setCodigoInterno(String codigoInterno) {
        mCodigoInterno = codigoInterno;
    }

    public abstract JSONObject serializarAJson(boolean isProblemReport) throws JSONException;

    /**
     * Writes "id" only for positive ids, so an element with id 0 or -1 goes out without one. For
     * problem reports the method stops there, leaving the id as the only key this step adds.
     */
    protected void serializarAJsonCore(JSONObject json, boolean isProblemReport) throws JSONException {
        if (getId() > 0) json.put("id", getId());

        if (isProblemReport) {
            return; // si es un reporte de problemas del elemento, entonces esta es la información que se requiere.
        }
        json.put("codigoInterno", getCodigoInterno());
    }
}
