/*
 * Holds four boolean application settings, each a private field with a getter and setter; the
 * class is Serializable, so instances can be written and read back through Java serialization.
 */
package com.veltanix.controlesperiodicos.georgia.modelo;

import java.io.Serializable;

/**
 * Configuraciones de la aplicacion
 *
 */
public class Configuraciones implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 2637178790058309662L;

    /**
     * Starts false, like the other three flags, so a new instance has every option off until a
     * setter changes it.
     */
    private boolean mVerificarQueManguerasEstenEnPuestos = false;

    public boolean getVerificarQueManguerasEstenEnPuestos() { return mVerificarQueManguerasEstenEnPuestos; }

    public void setVerificarQueManguerasEstenEnPuestos(boolean value) { mVerificarQueManguerasEstenEnPuestos = value; }


    private boolean mFotosEnPuestosObligatorias = false;

    public boolean getFotosEnPuestosObligatorias() { return mFotosEnPuestosObligatorias; }

    public void setFotosEnPuestosObligatorias(boolean value) { mFotosEnPuestosObligatorias = value; }


    private boolean mUsarCodigoDeBarrasEnPuestos = false;

    public boolean getUsarCodigoDeBarrasEnPuestos() { return mUsarCodigoDeBarrasEnPuestos; }

    public void setUsarCodigoDeBarrasEnPuestos(boolean value) { mUsarCodigoDeBarrasEnPuestos = value; }


    private boolean mCargaDePesoEquiposCO2Obligatoria = false;

    public boolean getCargaDePesoEquiposCO2Obligatoria() {return mCargaDePesoEquiposCO2Obligatoria;}

    public void setCargaDePesoEquiposCO2Obligatoria(boolean value) {mCargaDePesoEquiposCO2Obligatoria = value;}

}
