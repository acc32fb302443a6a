package com.veltanix.controlesperiodicos.georgia;

/**
 * Signals that the server could not be reached.
 */
public class ServerOfflineException extends Exception {
    private static final long serialVersionUID = -6410872736318204127L;

    public ServerOfflineException(String message, Throwable cause) {
        super(message, cause);
    }

}
