/*
 * Serializable named element type whose id is stored through ModeloIdentificable; InfoElemento
 * finds these by id.
 */
package com.veltanix.controlesperiodicos.georgia.contexto;

import com.veltanix.controlesperiodicos.georgia.modelo.ModeloIdentificable;

import java.io.Serializable;

public class TipoElemento extends ModeloIdentificable implements Serializable {
    private static final long serialVersionUID = -3801126023009952940L;

    /**
     * Id 2 is the type named CO2 in ContextoDebug's catalogue and is what its first extinguisher
     * puesto requires.
     */
    public static final int ID_TIPO_EQUIPO_EXTINTOR_CO2 = 2;

    private String mNombre;

    public TipoElemento(int idTipoElemento, String nombre) {
        setId(idTipoElemento);
        setNombre(nombre);
    }

    public String getNombre() {
        return mNombre;
    }

    public void setNombre(String nombre) {
        mNombre = nombre;
    }

}
