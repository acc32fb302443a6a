/*
 * Serializable brand with an id, stored through ModeloIdentificable's setId, and a name;
 * InfoExtintor keeps a list of them and finds one by id with getMarcaElemento.
 */
package com.veltanix.controlesperiodicos.georgia.contexto;

import com.veltanix.controlesperiodicos.georgia.modelo.ModeloIdentificable;

import java.io.Serializable;

public class MarcaElemento extends ModeloIdentificable implements Serializable {
	private static final long serialVersionUID = -8880096707021447869L;

	private String mNombre;

	public MarcaElemento(int idMarca, String nombre) {
		setId(idMarca);
		setNombre(nombre);
	}

	public String getNombre() {
		return mNombre;
	}

	public void setNombre(String nombre) {
		mNombre = nombre;
	}

}
