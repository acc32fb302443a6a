package com.veltanix.controlesperiodicos.georgia.modelo;

public final class TipoControlPeriodico {

    public static final int CONTROL = 1;



    /**
     * Obtiene un String que representa al tipo de control periodico
     */
    public static String getString(int tipo) {
        // Any unknown type gives an empty string; the order of the cases does not change the
        // result.
        switch (tipo) {
            default:
                return "";

            case TipoControlPeriodico.CONTROL:
                return "Control";
        }
    }
}
