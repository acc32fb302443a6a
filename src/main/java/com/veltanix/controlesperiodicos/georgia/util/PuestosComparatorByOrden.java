/*
 * Orders Puesto objects by ascending getOrden value, so sorting with it puts the lowest order
 * first and treats equal values as ties.
 */
package com.veltanix.controlesperiodicos.georgia.util;

import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;

import java.util.Comparator;

public class PuestosComparatorByOrden implements Comparator<Puesto> {
    @Override
    public int compare(Puesto o1, Puesto o2) {
        if (o1.getOrden() == o2.getOrden()) {
            return 0;
        }

        int result = -1;

        if (o1.getOrden() > o2.getOrden()) {
            result = 1;
        }

        return result;
    }
}
