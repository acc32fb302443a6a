/*
 * Integer codes for an inspection's state: not done, done, and done with a substitute.
 */
package com.veltanix.controlesperiodicos.georgia.modelo.inspecciones;

public final class EstadoInspeccion {
    public static final int ESTADO_NO_REALIZADA = 0;
    public static final int ESTADO_REALIZADA = 1;
    public static final int ESTADO_REALIZADA_CON_SUSTITUTO = 2;
}
