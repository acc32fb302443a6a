/*
 * Extends the element type catalogue with lists of brands and capacities, each searchable by id.
 * Every lookup scans its list and returns the first entry with that id, or null if none matches.
 * Setters keep the caller's list objects, not copies.
 */
package com.veltanix.controlesperiodicos.georgia.contexto;

import com.veltanix.controlesperiodicos.georgia.modelo.elemento.CapacidadExtintor;

import java.io.Serializable;
import java.util.ArrayList;

public class InfoExtintor extends InfoElemento implements Serializable {
	private static final long serialVersionUID = -8880096707021448888L;

	private ArrayList<MarcaElemento> mMarcas = new ArrayList<>();

	private ArrayList<CapacidadExtintor> mCapacidades = new ArrayList<>();

	public ArrayList<MarcaElemento> getMarcasDisponibles() {
		return mMarcas;
	}

	public MarcaElemento getMarcaElemento(int idMarca) {
		for (MarcaElemento marcaElemento : mMarcas) {
			if (marcaElemento.getId() == idMarca) {
				return marcaElemento;
			}
		}
		return null;
	}

	public void setMarcasDisponibles(ArrayList<MarcaElemento> marcas) {
		mMarcas = marcas;
	}

	public ArrayList<CapacidadExtintor> getCapacidadesDisponibles() {
		return mCapacidades;
	}

	public void setCapacidadesDisponibles(ArrayList<CapacidadExtintor> capacidades) {
		mCapacidades = capacidades;
	}

	/**
	 * With the capacities loaded by ContextoDebug, id 2 returns the 15.0 entry and id 9 returns
	 * null.
	 */
	public CapacidadExtintor getCapacidad(int id) {
		for (CapacidadExtintor capacidad : mCapacidades) {
			if (capacidad.getId() == id) {
				return capacidad;
			}
		}

		return null;
	}
}
