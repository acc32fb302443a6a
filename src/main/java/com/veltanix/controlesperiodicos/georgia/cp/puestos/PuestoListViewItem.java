package com.veltanix.controlesperiodicos.georgia.cp.puestos;

import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;

import java.util.ArrayList;

/**
 * Intermediario entre el modelo y la vista. Cada elemento de la lista de
 * puestos debe contener un puesto y las inspecciones registradas en el
 * puesto.
 */
public class PuestoListViewItem {
	/**
	 * Pairs a puesto with the inspections that have to be shown with it in the list row.
	 */
	private Puesto mPuesto;
	private ArrayList<Inspeccion> mInspecciones;

	public PuestoListViewItem(Puesto puesto) {
		mInspecciones = new ArrayList<Inspeccion>();
		mPuesto = puesto;
	}

	public Puesto getPuesto() {
		return mPuesto;
	}

	/**
	 * Returns the live list, so changes made by the caller affect this item.
	 */
	public ArrayList<Inspeccion> getInspecciones() {
		return mInspecciones;
	}

	public void addInspeccion(Inspeccion inspeccion) {
		mInspecciones.add(inspeccion);
	}
}
