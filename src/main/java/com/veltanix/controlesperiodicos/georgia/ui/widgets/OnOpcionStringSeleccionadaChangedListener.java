/*
 * Callback reporting a newly selected option as a string.
 */
package com.veltanix.controlesperiodicos.georgia.ui.widgets;

public interface OnOpcionStringSeleccionadaChangedListener {
    void opcionSeleccionadaChanged(String opcion);
}
