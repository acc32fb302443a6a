/*
 * Int codes for a yes/no answer, with extra states for not loaded (-1) and not applicable (2),
 * plus conversions to and from boolean and to display text.
 */
package com.veltanix.controlesperiodicos.georgia.modelo;

public final class SiONo {

    public static final int NO_CARGADO = -1;

    public static final int NO = 0;

    public static final int SI = 1;

    public static final int NO_APLICA = 2;


    /**
     * Only SI and NO convert; for example, toBoolean(2) or toBoolean(-1) throws
     * IllegalArgumentException.
     */
    public static boolean toBoolean(int siONo) {
        if (siONo == SI)
            return true;
        else if (siONo == NO)
            return false;
        else
            throw new IllegalArgumentException("No se puede convertir el valor " + Integer.toString(siONo) + " a boolean.");
    }


    public static int fromBoolean(boolean value) {
        if (value)
            return SI;

        return NO;
    }


    /**
     * NO_CARGADO and any unknown code give an empty string.
     */
    public static String toString(int SiONo) {
        switch (SiONo) {
            case NO:
                return "No";
            case SI:
                return "Sí";
            case NO_APLICA:
                return "No aplica";
            default:
                return "";
        }
    }

}
