package com.veltanix.controlesperiodicos.georgia.modelo.puestos;

/**
 * Puesto for a fire hose cabinet (BIE, a hydrant).
 */
public class PuestoBIE extends Puesto {
    private static final long serialVersionUID = -4181947318760425013L;
    static final String CLASE_JSON = "PuestoBIE";

    public PuestoBIE() {
    }

    @Override
    public String getTipoPuesto() {
        return "Hidrante";
    }

    @Override
    protected String getClaseJson() {
        return CLASE_JSON;
    }
}
