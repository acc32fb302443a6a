package com.veltanix.controlesperiodicos.georgia.contexto;

/**
 * Signals that the login failed; the message is meant for the user.
 */
public class LoginException extends Exception {
    private static final long serialVersionUID = 3290566173081431187L;

    public LoginException(String message) {
        super(message);
    }

    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }

}
