/*
 * Holds the outcome of a login attempt: success, cancelled, and an error message. The setters are
 * private, so values are fixed by the package-private constructor.
 */
package com.veltanix.controlesperiodicos.georgia.util;

public class LoginResult {
    private boolean loginOK = false;
    private boolean loginCancelado = false;
    private String error = "";

    /**
     * LoginAsyncTask builds three shapes: success with an empty error, failure with the exception
     * message, and cancelled with a fixed message.
     */
    LoginResult(boolean loginOK, boolean loginCancelado, String error)
    {
        setLoginOK(loginOK);
        setLoginCancelado(loginCancelado);
        setError(error);
    }

    public boolean isLoginOK() {
        return loginOK;
    }

    private void setLoginOK(boolean loginOK) {
        this.loginOK = loginOK;
    }

    public String getError() {
        return error;
    }

    private void setError(String error) {
        this.error = error;
    }

    public boolean isLoginCancelado() {
        return loginCancelado;
    }

    private void setLoginCancelado(boolean loginCancelado) {
        this.loginCancelado = loginCancelado;
    }
}
