/*
 * Holds one extinguisher capacity as a number, paired with an identifier that is stored through
 * the inherited setId.
 */
package com.veltanix.controlesperiodicos.georgia.modelo.elemento;

import com.veltanix.controlesperiodicos.georgia.modelo.ModeloIdentificable;

import java.io.Serializable;

public class CapacidadExtintor extends ModeloIdentificable implements Serializable {

    private static final long serialVersionUID = 6005547981025683328L;

    private double mCapacidad;

    /**
     * The capacity is stored as given, with no range check, so zero or negative values are kept.
     */
    public CapacidadExtintor(int id, double capacidad) {
        setId(id);
        setCapacidad(capacidad);
    }

    public double getCapacidad() {
        return mCapacidad;
    }
    public void setCapacidad(double capacidad) {
        mCapacidad = capacidad;
    }
}
