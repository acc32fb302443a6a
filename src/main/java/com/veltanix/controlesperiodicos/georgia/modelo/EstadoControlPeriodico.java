package com.veltanix.controlesperiodicos.georgia.modelo;

public final class EstadoControlPeriodico {

    public static final int PROGRAMADA = 0;
    public static final int REALIZADA = 1;
    public static final int INICIADA = 2;

    /**
     * Obtiene un String que representa al estado del control periodico
     */
    public static String getString(int estado) {
        // Any unknown state gives an empty string.
        switch (estado) {
            default:
                return "";

            case EstadoControlPeriodico.PROGRAMADA:
                return "Programada";

            case EstadoControlPeriodico.REALIZADA:
                return "Realizada";

            case EstadoControlPeriodico.INICIADA:
                return "Iniciada";
        }
    }
}
