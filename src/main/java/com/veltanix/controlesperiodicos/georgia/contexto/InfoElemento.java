/*
 * Holds the list of element types offered and finds one by id with a linear scan. It returns the
 * first match, or null when no type has that id.
 */
package com.veltanix.controlesperiodicos.georgia.contexto;

import java.io.Serializable;
import java.util.ArrayList;

public class InfoElemento implements Serializable {
	private static final long serialVersionUID = -8880096707021448888L;

	private ArrayList<TipoElemento> mTipos = new ArrayList<>();

	public ArrayList<TipoElemento> getTiposDisponibles() {
		return mTipos;
	}

	public TipoElemento getTipoElemento(int idTipoElemento) {
		for (TipoElemento tipoElemento : mTipos) {
			if (tipoElemento.getId() == idTipoElemento) {
				return tipoElemento;
			}
		}
		return null;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show up here.
	 */
	public void setTiposDisponibles(ArrayList<TipoElemento> tipos) {
		mTipos = tipos;
	}

}
