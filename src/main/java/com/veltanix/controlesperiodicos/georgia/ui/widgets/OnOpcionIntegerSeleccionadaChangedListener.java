/*
 * Callback reporting a newly selected option as an integer code.
 */
package com.veltanix.controlesperiodicos.georgia.ui.widgets;

public interface OnOpcionIntegerSeleccionadaChangedListener {
    void opcionSeleccionadaChanged(int opcion);
}
