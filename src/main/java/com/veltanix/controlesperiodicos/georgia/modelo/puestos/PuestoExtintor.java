/*
 * Extinguisher puesto. It adds three ids to the base Puesto: the equipo placed there, and the type
 * and capacity that equipo must have. It writes them into the JSON after the base fields.
 * Puesto.parsearJsonAPuesto reads the same three keys when "_class_" equals CLASE_JSON, so the key
 * names on both sides must stay in step.
 */
package com.veltanix.controlesperiodicos.georgia.modelo.puestos;

import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puesto for a fire extinguisher: the equipo expected there and the type and capacity it must
 * have.
 */
public class PuestoExtintor extends Puesto {
    private static final long serialVersionUID = 3311829410066357121L;
    /**
     * Package-private so that Puesto's parser can switch on it; getClaseJson writes it as the
     * "_class_" value.
     */
    static final String CLASE_JSON = "PuestoExtintor";

    /**
     * Starts as Elemento.ID_SIN_ELEMENTO, and the parser keeps that value when the JSON has no
     * "idEquipo".
     */
    private int mIdEquipo = Elemento.ID_SIN_ELEMENTO;
    /**
     * This and the capacity id default to 0, and the parser also sets 0 when the key is missing.
     */
    private int mIdTipoEquipoRequerido;
    private int mIdCapacidadRequerida;

    public PuestoExtintor() {
    }

    @Override
    public String getTipoPuesto() {
        return "Extintor";
    }

    @Override
    protected String getClaseJson() {
        return CLASE_JSON;
    }

    public int getIdEquipo() {
        return mIdEquipo;
    }
    public void setIdEquipo(int value) {
        mIdEquipo = value;
    }

    public int getIdTipoEquipoRequerido() {
        return mIdTipoEquipoRequerido;
    }
    public void setIdTipoEquipoRequerido(int value) {
        mIdTipoEquipoRequerido = value;
    }

    public int getIdCapacidadRequerida() {
        return mIdCapacidadRequerida;
    }
    public void setIdCapacidadRequerida(int value) {
        mIdCapacidadRequerida = value;
    }

    @Override
    public JSONObject serializarAJson() throws JSONException {
        // The base keys come first, and they include "idPuesto" only for puestos that already have
        // a server id.
        JSONObject json = super.serializarAJson();
        // Always written, even while it still holds ID_SIN_ELEMENTO.
        json.put("idEquipo", getIdEquipo());
        json.put("idTipoEquipoRequerido", getIdTipoEquipoRequerido());
        json.put("idCapacidadRequerida", getIdCapacidadRequerida());
        return json;
    }
}
