/*
 * Checked exception for a device without internet; its no-argument constructor uses a fixed
 * Spanish message, and the others pass message and cause straight to Exception.
 */
package com.veltanix.controlesperiodicos.georgia.contexto;

public class SinInternetException extends Exception {
    private static final long serialVersionUID = 1755788824470473945L;

    public SinInternetException() {
        this("El dispositivo movil no se encuentra conectado a internet.");
    }

    public SinInternetException(String message) {
        super(message);
    }

    public SinInternetException(Throwable cause) {
        super(cause);
    }

    public SinInternetException(String message, Throwable cause) {
        super(message, cause);
    }

}
