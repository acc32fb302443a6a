package com.veltanix.controlesperiodicos.georgia.modelo.puestos;

import com.veltanix.controlesperiodicos.georgia.modelo.ModeloIdentificable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place inside a sector where an inspection happens. Number, location and barcode are never null,
 * so lookups can call equals on them. A puesto created on the device carries a temporary id (zero
 * or negative) until the server gives it one when it is published.
 */
public abstract class Puesto extends ModeloIdentificable implements Serializable {
    private static final long serialVersionUID = -5129388120454771620L;

    private String mNumero = "";
    private String mUbicacion = "";
    private String mCodigoDeBarras = "";
    private boolean mHabilitado = true;
    private boolean mFotosRequeridasCuandoHayErrores = false;
    private boolean mFueEditado = false;
    private int mOrden;

    /**
     * "Extintor", "Hidrante" or "Sector": decides the inspection and element types.
     */
    public abstract String getTipoPuesto();

    /**
     * Tag under "_class_" in the web service's JSON.
     */
    protected abstract String getClaseJson();

    public String getNumero() {
        return mNumero;
    }
    public void setNumero(String value) {
        mNumero = value == null ? "" : value;
    }

    public String getUbicacion() {
        return mUbicacion;
    }
    public void setUbicacion(String value) {
        mUbicacion = value == null ? "" : value;
    }

    public String getCodigoDeBarras() {
        return mCodigoDeBarras;
    }
    public void setCodigoDeBarras(String value) {
        mCodigoDeBarras = value == null ? "" : value;
    }

    public boolean getHabilitado() {
        return mHabilitado;
    }
    public void setHabilitado(boolean value) {
        mHabilitado = value;
    }

    public boolean getFotosRequeridasCuandoHayErrores() {
        return mFotosRequeridasCuandoHayErrores;
    }
    public void setFotosRequeridasCuandoHayErrores(boolean value) {
        mFotosRequeridasCuandoHayErrores = value;
    }

    public boolean getFueEditado() {
        return mFueEditado;
    }
    public void setFueEditado(boolean value) {
        mFueEditado = value;
    }

    public int getOrden() {
        return mOrden;
    }
    public void setOrden(int value) {
        mOrden = value;
    }

    /**
     * True while the puesto only exists on the device: the server's ids are positive.
     */
    public boolean getFueCreado() {
        return getId() <= 0;
    }

    /**
     * Returns null for an unknown "_class_" tag.
     */
    public static Puesto parsearJsonAPuesto(JSONObject json) throws JSONException {
        Puesto puesto;
        switch (json.getString("_class_")) {
            case PuestoExtintor.CLASE_JSON:
                PuestoExtintor puestoExtintor = new PuestoExtintor();
                puestoExtintor.setIdEquipo(json.optInt("idEquipo", puestoExtintor.getIdEquipo()));
                puestoExtintor.setIdTipoEquipoRequerido(json.optInt("idTipoEquipoRequerido"));
                puestoExtintor.setIdCapacidadRequerida(json.optInt("idCapacidadRequerida"));
                puesto = puestoExtintor;
                break;
            case PuestoBIE.CLASE_JSON:
                puesto = new PuestoBIE();
                break;
            case PuestoSector.CLASE_JSON:
                puesto = new PuestoSector();
                break;
            default:
                return null;
        }

        puesto.setId(json.getInt("idPuesto"));
        puesto.setNumero(json.getString("numero"));
        puesto.setUbicacion(json.optString("ubicacion"));
        puesto.setCodigoDeBarras(json.optString("codigoDeBarras"));
        puesto.setHabilitado(json.optBoolean("habilitado", true));
        puesto.setFotosRequeridasCuandoHayErrores(json.optBoolean("fotosRequeridasCuandoHayErrores"));
        puesto.setOrden(json.optInt("orden"));
        return puesto;
    }

    /**
     * A puesto created on the device goes out without "idPuesto", as a new sector goes without
     * "idSector".
     */
    public JSONObject serializarAJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("_class_", getClaseJson());
        if (!getFueCreado())
            json.put("idPuesto", getId());
        json.put("numero", getNumero());
        json.put("ubicacion", getUbicacion());
        json.put("codigoDeBarras", getCodigoDeBarras());
        json.put("habilitado", getHabilitado());
        json.put("fotosRequeridasCuandoHayErrores", getFotosRequeridasCuandoHayErrores());
        json.put("orden", getOrden());
        return json;
    }
}
