/*
 * Pairs a pass/fail flag with a description. The constructor is private, so instances come from
 * ok, which sets the flag to true, or from fail, which sets it to false. Both fields can still be
 * changed later through their setters.
 */
package com.veltanix.controlesperiodicos.georgia.modelo;

public class ResultadoValidacion {

    public static ResultadoValidacion ok(String descripcion) {
        return new ResultadoValidacion(true, descripcion);
    }

    public static ResultadoValidacion fail(String descripcion) {
        return new ResultadoValidacion(false, descripcion);
    }

    private ResultadoValidacion(boolean resultado, String descripcion) {
        mResultado = resultado;
        mDescripcionResultado = descripcion;
    }

    private boolean mResultado;
    public boolean getResultado() { return mResultado; }
    public void setResultado(boolean value) { mResultado = value; }

    private String mDescripcionResultado;
    public String getDescripcionResultado() { return mDescripcionResultado; }
    public void setDescripcionResultado(String value) { mDescripcionResultado = value; }

}
