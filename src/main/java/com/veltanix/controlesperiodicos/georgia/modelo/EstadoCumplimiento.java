/*
 * Maps the integer compliance codes to the Spanish labels the screens show. The codes are plain
 * int constants, not an enum, so any int can reach getString.
 */
package com.veltanix.controlesperiodicos.georgia.modelo;

public final class EstadoCumplimiento {

    /**
     * Codes run from 1 to 4, so 0 matches no constant and getString(0) takes the default branch.
     */
    public static final int CUMPLE = 1;
    public static final int NO_CUMPLE = 2;
    public static final int CUMPLE_PARCIALMENTE = 3;
    public static final int NO_APLICA = 4;

    /**
     * Obtiene un String que representa al estado de cumplimiento
     */
    public static String getString(int estado) {
        // Any unknown state gives an empty string.
        switch (estado) {
            default:
                return "";

            case EstadoCumplimiento.CUMPLE:
                return "Cumple";

            case EstadoCumplimiento.NO_CUMPLE:
                return "No cumple";

            case EstadoCumplimiento.CUMPLE_PARCIALMENTE:
                return "Cumple parcialmente";

            case EstadoCumplimiento.NO_APLICA:
                return "No aplica";
        }
    }
}
