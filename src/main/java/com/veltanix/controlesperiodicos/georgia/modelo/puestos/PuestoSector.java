package com.veltanix.controlesperiodicos.georgia.modelo.puestos;

/**
 * Puesto that stands for the sector as a whole (exits, signs, lights and the like).
 */
public class PuestoSector extends Puesto {
    private static final long serialVersionUID = 7040286393358121785L;
    static final String CLASE_JSON = "PuestoSector";

    public PuestoSector() {
    }

    @Override
    public String getTipoPuesto() {
        return "Sector";
    }

    @Override
    protected String getClaseJson() {
        return CLASE_JSON;
    }
}
