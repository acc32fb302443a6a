/*
 * Serializable photo record with a path, a description and a category; setDescripcion returns the
 * same object so it can be chained, for example new Foto().setDescripcion(d).
 */
package com.veltanix.controlesperiodicos.georgia.modelo;

import java.io.Serializable;

public class Foto implements Serializable {
    private static final long serialVersionUID = 5937411875187543237L;

    private String mPath;
    public String getPath() { return mPath; }
    public void setPath(String value) { mPath = value; }

    private String mDescripcion;
    public Foto setDescripcion(String value) { mDescripcion = value; return this;}
    public String getDescripcion() { return mDescripcion; }


    /**
     * Categoria de la Foto
     */
    private String mCategoria;
    public String getCategoria() { return mCategoria; }
    public void setCategoria(String value) { mCategoria = value; }

}
