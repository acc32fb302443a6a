/*
 * Models a fire-extinguisher unit with brand, capacity, expiry dates and manufacture date, and
 * converts it to and from org.json objects. serializarAJson builds the outgoing object and hands
 * the id and internal code to the base class step. The static parsearJSONAEquipoExtintor rebuilds
 * an instance from a received object. Dates pass through JsonHelper in both directions.
 */
package com.veltanix.controlesperiodicos.georgia.modelo.elemento;

import com.veltanix.controlesperiodicos.georgia.util.JsonHelper;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipoExtintor extends Elemento implements Serializable {
    private static final long serialVersionUID = -2801126234009288940L;
    private int mIdMarca;
    private int mIdCapacidad;
    /**
     * Both expiry dates stay null until set or parsed; serialization then leaves out the matching
     * key.
     */
    private Date mFechaVencimientoPH;
    private Date mFechaVencimientoCarga;
    private String mFechaFabricacion = "";

    public EquipoExtintor(int id, int idTipo, int idMarca) {
        super(id, idTipo);
        setIdMarca(idMarca);
    }

    public int getIdCapacidad() {
        return mIdCapacidad;
    }
    public void setIdCapacidad(int idCapacidad) {
        mIdCapacidad = idCapacidad;
    }

    public int getIdMarca() {
        return mIdMarca;
    }
    public void setIdMarca(int idMarca) {
        mIdMarca = idMarca;
    }

    public String getFechaFabricacion() {
        return mFechaFabricacion;
    }
    public void setFechaFabricacion(String fechaFabricacion) {
        mFechaFabricacion = fechaFabricacion;
    }

    public Date getFechaVencimientoPH() {
        return mFechaVencimientoPH;
    }
    public void setFechaVencimientoPH(Date fechaVencimientoPH) {
        mFechaVencimientoPH = fechaVencimientoPH;
    }

    public Date getFechaVencimientoCarga() {
        return mFechaVencimientoCarga;
    }
    public void setFechaVencimientoCarga(Date fechaVencimientoCarga) {
        mFechaVencimientoCarga = fechaVencimientoCarga;
    }

    /**
     * Problem reports hold only "_class_" and, when the id is positive, "id". Full output adds the
     * number, brand, manufacture date, type, capacity and the internal code, plus each expiry date
     * only when it is set.
     */
    @Override
    public JSONObject serializarAJson(boolean isProblemReport) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("_class_", "Equipo");
        serializarAJsonCore(json, isProblemReport);
        if (isProblemReport) {
            return json; // si es un reporte de problemas del equipo, entonces esta es la información que se requiere.
        }

        // The number starts as an empty string, so this check skips the key only when a caller has
        // set null.
        if (getNroElemento() != null) {
            json.put("numeroDeEquipo", getNroElemento());
        }
        json.put("idMarca", getIdMarca());
        json.put("FechaFabricacion", getFechaFabricacion());
        json.put("codigoInterno", getCodigoInterno());
        json.put("idTipoDeEquipo", getIdTipo());
        json.put("idCapacidad", getIdCapacidad());
        if (getFechaVencimientoPH() != null) {
            json.put("vencimientoDePH", JsonHelper.convertirFechaAJsonObject(getFechaVencimientoPH()));
        }
        if (getFechaVencimientoCarga() != null) {
            json.put("vencimientoDeCarga", JsonHelper.convertirFechaAJsonObject(getFechaVencimientoCarga()));
        }

        return json;
    }

    /**
     * Reads the id from "elemento_id", while serializarAJson writes "id". getInt, getString and
     * getJSONObject throw JSONException when a key is missing or has the wrong type, so id,
     * number, brand, type, capacity and both expiry-date objects are required. optString gives an
     * empty string for an absent internal code or manufacture date.
     */
    public static EquipoExtintor parsearJSONAEquipoExtintor(JSONObject json) throws JSONException {
        int idEquipo = json.getInt("elemento_id");
        String nroEquipo = json.getString("numeroDeEquipo");
        String  codigoInterno = json.optString("codigoInterno");
        Date fechaVencimientoPH = JsonHelper.obtenerFechaDeJsonObject(json.getJSONObject("vencimientoDePH"));
        Date fechaVencimientoCarga = JsonHelper.obtenerFechaDeJsonObject(json.getJSONObject("vencimientoDeCarga"));
        String fechaFabricacion = json.optString("FechaFabricacion");
        int idMarca = json.getInt("idMarca");
        int idTipoDeEquipo = json.getInt("idTipoDeEquipo");
        int idCapacidad = json.getInt("idCapacidad");

        // The constructor takes id, type and brand in that order; the remaining fields are set
        // afterwards.
        EquipoExtintor equipoExtintor = new EquipoExtintor(idEquipo, idTipoDeEquipo, idMarca);
        equipoExtintor.setNroElemento(nroEquipo);
        equipoExtintor.setIdCapacidad(idCapacidad);
        equipoExtintor.setCodigoInterno(codigoInterno);
        equipoExtintor.setFechaVencimientoPH(fechaVencimientoPH);
        equipoExtintor.setFechaVencimientoCarga(fechaVencimientoCarga);
        equipoExtintor.setFechaFabricacion(fechaFabricacion);

        return equipoExtintor;
    }
}
