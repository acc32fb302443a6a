/*
 * Groups the posts and inspections of one sector, identified by a number and a name that are never
 * null. Each lookup scans its list in insertion order and returns the first match or null, except
 * buscarInspeccionesPorPuesto, which collects all matches. Empresa calls these lookups sector by
 * sector, and the inspection counts give the sector's progress.
 */
package com.veltanix.controlesperiodicos.georgia.modelo;

import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.EstadoInspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sector extends ModeloIdentificable implements Serializable {

    /**
     * Indica que el sector fue modificado.
     */
    private boolean mFueEditado = false;
    public boolean getFueEditado() { return mFueEditado; }
    public void setFueEditado(boolean value) { mFueEditado = value; }


    private static final long serialVersionUID = -430875036532154355L;

    /**
     * The id goes to ModeloIdentificable; a null numero or nombre is stored as an empty string
     * through the setters.
     */
    public Sector(int id, String numero, String nombre) {
        super(id);

        setNumero(numero);
        setNombre(nombre);
    }


    /**
     * Nombre del Sector
     */
    private String mNombre = "";

    public String getNombre() {
        return mNombre;
    }

    public void setNombre(String value) {
        // Mapping null to an empty string keeps getNombre from ever returning null.
        mNombre = value == null ? "" : value;
    }


    /**
     * Numero del Sector
     */
    private String mNumero = "";

    public String getNumero() {
        return mNumero;
    }

    public void setNumero(String value) {
        // Keeping this non-null lets Empresa.buscarSectorPorNumero call equals on the result
        // without a null check.
        mNumero = value == null ? "" : value;
    }


    private List<Puesto> mPuestos = new ArrayList<Puesto>();

    /**
     * Puestos comprendidos en este sector.
     */
    public List<Puesto> getPuestos() {
        // Returns the live list, so callers can change it directly as well as through addPuesto
        // and removePuesto.
        return mPuestos;
    }


    private List<Inspeccion> mInspecciones = new ArrayList<Inspeccion>();

    public List<Inspeccion> getInspecciones() {
        return mInspecciones;
    }


    /**
     * Counts inspections whose state is anything other than ESTADO_NO_REALIZADA; for example, with
     * 5 inspections of which 2 are not performed it returns 3, and
     * getCantidadDeInspeccionesTotales gives 5.
     */
    public int getCantidadDeInspeccionesRealizadas() {
        int cantidad = 0;
        for (Inspeccion inspeccion : mInspecciones) {
            // Estado 0: inspeccion sin realizar
            if (inspeccion.getEstado() != EstadoInspeccion.ESTADO_NO_REALIZADA)
                cantidad++;
        }

        return cantidad;
    }


    public int getCantidadDeInspeccionesTotales() {
        return mInspecciones.size();
    }


    public Puesto buscarPuesto(int id) {
        for (Puesto puesto : mPuestos) {
            if (puesto.getId() == id)
                return puesto;
        }

        return null;
    }


    public Puesto buscarPuestoPorNumero(String numero) {
        for (Puesto puesto : mPuestos) {
            if (puesto.getNumero().equals(numero))
                return puesto;
        }

        return null;
    }


    /**
     * Returns the first post, in list order, whose barcode equals the argument, or null.
     */
    public Puesto buscarPuestoPorCodigoDeBarras(String codigoDeBarras) {

        if (mPuestos != null) {
            for (Puesto puesto : mPuestos) {
                if (puesto.getCodigoDeBarras().equals(codigoDeBarras)) {
                    return puesto;
                }
            }
        }

        return null;
    }


    public Inspeccion buscarInspeccion(int id) {
        for (Inspeccion inspeccion : mInspecciones) {
            if (inspeccion.getId() == id)
                return inspeccion;
        }

        return null;
    }


    /**
     * Inspections without a post are skipped; Empresa.buscarPuestoPorCodigoDeBarras uses this to
     * attach an inspection id to a post found by its barcode.
     */
    public Inspeccion buscarPrimerInspeccionPorPuesto(int idPuesto) {
        for (Inspeccion inspeccion : mInspecciones) {
            Puesto puesto = inspeccion.getPuesto();
            if (puesto != null && puesto.getId() == idPuesto) {
                return inspeccion;
            }
        }


        return null;
    }


    /**
     * Returns a new list that is empty when nothing matches, so changing it does not touch
     * mInspecciones.
     */
    public List<Inspeccion> buscarInspeccionesPorPuesto(int idPuesto) {
        List<Inspeccion> resultado = new ArrayList<>();

        for (Inspeccion inspeccion : mInspecciones) {
            Puesto puesto = inspeccion.getPuesto();
            if (puesto != null && puesto.getId() == idPuesto) {
                resultado.add(inspeccion);
            }
        }


        return resultado;
    }


    public void addPuesto(Puesto puesto) {
        mPuestos.add(puesto);
    }

    public void removePuesto(Puesto puesto) {
        mPuestos.remove(puesto);
    }


    public void addInspeccion(Inspeccion inspeccion) {
        mInspecciones.add(inspeccion);
    }

    public void removeInspeccion(Inspeccion inspeccion) {
        mInspecciones.remove(inspeccion);
    }

}
