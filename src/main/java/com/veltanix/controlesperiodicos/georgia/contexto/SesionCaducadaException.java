/*
 * Checked exception for an expired session; the no-argument constructor supplies a fixed Spanish
 * message asking to log in again, and the others pass message and cause to Exception.
 */
package com.veltanix.controlesperiodicos.georgia.contexto;

public class SesionCaducadaException extends Exception {
    private static final long serialVersionUID = 1755788824470473955L;

    public SesionCaducadaException() {
        this("La sesión ha caducado y deverá volver a loguearse al sistema.");
    }

    public SesionCaducadaException(String message) {
        super(message);
    }

    public SesionCaducadaException(Throwable cause) {
        super(cause);
    }

    public SesionCaducadaException(String message, Throwable cause) {
        super(message, cause);
    }

}
