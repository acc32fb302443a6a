/*
 * Models a company with its contact data, its list of sectors and the element-verification mode it
 * requires. The search methods walk the sectors in list order and delegate to the matching Sector
 * lookup. They stop at the first sector that answers and copy the relevant ids into a
 * ResultadoBusquedaPuesto. Any id a search does not fill stays at the int default of 0, and a
 * search with no match returns null.
 */
package com.veltanix.controlesperiodicos.georgia.modelo;

import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Empresa implements Serializable {

    /**
     * Valor que representa que no esta especificado.
     */
    public static final int VERIFICACION_ELEMENTO_SIN_ESPECIFICAR = 0;

    /**
     * Valor que representa a la verificación de elemento en donde se debe especificar
     * el mismo elemento que se cargo en la última inspección.
     */
    public static final int VERIFICACION_ELEMENTO_ELEMENTO_ANTERIOR = 1;

    /**
     * Valor que representa a la verificación de elemento en donde se debe especificar
     * elementos compatibles.
     */
    public static final int VERIFICACION_ELEMENTO_ELEMENTO_COMPATIBLE = 2;

    /**
     * Valor que representa a la verificación de elemento en donde se debe especificar
     * cualquier elemento.
     */
    public static final int VERIFICACION_ELEMENTO_CUALQUIER_ELEMENTO = 3;


    /**
     * Fixed serialization version; changing it breaks reading instances serialized with the
     * current value.
     */
    private static final long serialVersionUID = 271071114510000983L;

    /**
     * Unlike subclasses of ModeloIdentificable, this id starts at 0, but every constructor ends in
     * the full one, which sets it.
     */
    private int mId;

    /**
     * Passes null sectors, so the chain ends in the full constructor with empty strings for the
     * text fields and an empty sector list; for example, Empresa(5, "X") has no sectors and an
     * empty phone.
     */
    public Empresa(int id, String nombre) {
        this(id, nombre, null);
    }


    /**
     * Sectors are copied into this company's own list with addAll, so later changes to the
     * caller's list do not affect it; mIdSucursal is not set by any constructor and stays 0.
     */
    public Empresa(int id, String nombre, String nombreSucursal, String telefono, String direccion, String contacto, String horarioDeVisita, List<Sector> sectores) {
        this.setId(id);
        this.setNombre(nombre);
        this.setNombreSucursal(nombreSucursal);
        this.setHorarioDeVisita(horarioDeVisita);
        this.setDireccion(direccion);
        this.setTelefono(telefono);
        this.setContacto(contacto);

        if (sectores != null)
            this.mSectores.addAll(sectores);
    }

    /**
     * Fills sucursal name, phone, address, contact and visiting hours with empty strings rather
     * than null.
     */
    public Empresa(int id, String nombre, List<Sector> sectores) {
        this(id, nombre, "", "", "", "", "", sectores);
    }


    public int getId() {
        return this.mId;
    }

    public void setId(int value) {
        this.mId = value;
    }


    private String mNombre;

    public String getNombre() {
        return mNombre;
    }

    public void setNombre(String value) {
        mNombre = value;
    }


    private String mDireccion;

    public String getDireccion() {
        return mDireccion;
    }

    public void setDireccion(String value) {
        mDireccion = value;
    }


    private String mTelefono;

    public String getTelefono() {
        return mTelefono;
    }

    public void setTelefono(String value) {
        mTelefono = value;
    }


    private String mContacto;

    public String getContacto() {
        return mContacto;
    }

    public void setContacto(String value) {
        mContacto = value;
    }


    private String mHorarioDeVisita;

    public String getHorarioDeVisita() {
        return mHorarioDeVisita;
    }

    public void setHorarioDeVisita(String value) {
        mHorarioDeVisita = value;
    }


    /**
     * Nombre de la sucursal perteneciente a esta empresa.
     */
    private String mNombreSucursal;
    public String getNombreSucursal() { return mNombreSucursal; }
    public void setNombreSucursal(String value) { mNombreSucursal = value; }


    /**
     * Identificador de la sucursal perteneciente a esta empresa.
     */
    private int mIdSucursal;
    public int getIdSucursal() { return mIdSucursal; }
    public void setIdSucursal(int value) { mIdSucursal = value; }


    /**
     * Starts empty; setSectores replaces the reference, so afterwards the caller's list and this
     * company share the same object.
     */
    private List<Sector> mSectores = new ArrayList<Sector>();

    public void setSectores(List<Sector> value) {
        mSectores = value;
    }

    /**
     * Returns the live list, so additions or removals made by the caller change the company
     * directly.
     */
    public List<Sector> getSectores() {
        return mSectores;
    }


    /**
     * Indica el tipo de verificacion de elemento que se exige realizar en la empresa.
     */
    private int mTipoVerificacionElemento = VERIFICACION_ELEMENTO_ELEMENTO_ANTERIOR;
    public int getTipoVerificacionElemento() { return mTipoVerificacionElemento; }
    public void setTipoVerificacionElemento(int value) { mTipoVerificacionElemento = value; }


    /**
     * Linear scan in list order; returns the first sector with that id, or null.
     */
    public Sector buscarSector(int id) {
        for (Sector sector : mSectores) {
            if (sector.getId() == id)
                return sector;
        }

        return null;
    }


    /**
     * Sector.getNumero never returns null because Sector's setter turns null into an empty string,
     * so equals is safe here; passing null as numero simply matches nothing.
     */
    public Sector buscarSectorPorNumero(String numero) {
        for (Sector sector : mSectores) {
            if (sector.getNumero().equals(numero))
                return sector;
        }

        return null;
    }


    /**
     * Returns null when no sector contains the inspection; idPuesto stays 0 when the inspection
     * found has no post.
     */
    public ResultadoBusquedaPuesto buscarSectorPorInspeccion(int idInspeccion) {

        // Sectors are visited in list order, so if two sectors hold an inspection with the same
        // id, the earlier sector is reported.
        if (mSectores != null) {
            for (Sector sector : mSectores) {
                Inspeccion inspeccion = sector.buscarInspeccion(idInspeccion);
                if (inspeccion != null) {
                    ResultadoBusquedaPuesto resultado = new ResultadoBusquedaPuesto();
                    resultado.idSector = sector.getId();
                    // Equal to idInspeccion, since Sector.buscarInspeccion matches on that id.
                    resultado.idInspeccion = inspeccion.getId();
                    if (inspeccion.getPuesto() != null)
                        resultado.idPuesto = inspeccion.getPuesto().getId();
                    return resultado;
                }
            }
        }

        return null;
    }


    /**
     * Only idSector and idPuesto are filled; idInspeccion stays 0.
     */
    public ResultadoBusquedaPuesto buscarPuestoPorId(int idPuesto) {
        if (mSectores != null) {
            for (Sector sector : mSectores) {
                Puesto puesto = sector.buscarPuesto(idPuesto);
                if (puesto != null) {
                    ResultadoBusquedaPuesto resultado = new ResultadoBusquedaPuesto();
                    resultado.idSector = sector.getId();
                    resultado.idPuesto = puesto.getId();
                    return resultado;
                }
            }
        }
        return null;
    }


    public ResultadoBusquedaPuesto buscarPuestoPorNumero(String numero) {
        if (mSectores != null) {
            for (Sector sector : mSectores) {
                Puesto puesto = sector.buscarPuestoPorNumero(numero);
                if (puesto != null) {
                    ResultadoBusquedaPuesto resultado = new ResultadoBusquedaPuesto();
                    resultado.idSector = sector.getId();
                    resultado.idPuesto = puesto.getId();
                    return resultado;
                }
            }
        }

        return null;
    }


    /**
     * Besides the post, finds the first inspection in the same sector that refers to it; if there
     * is none, idInspeccion stays 0 while idSector and idPuesto are still returned.
     */
    public ResultadoBusquedaPuesto buscarPuestoPorCodigoDeBarras(String codigoDeBarras) {
        if (mSectores != null) {
            for (Sector sector : mSectores) {
                Puesto puesto = sector.buscarPuestoPorCodigoDeBarras(codigoDeBarras);
                if (puesto != null) {
                    Inspeccion inspeccion = sector.buscarPrimerInspeccionPorPuesto(puesto.getId());
                    ResultadoBusquedaPuesto resultado = new ResultadoBusquedaPuesto();
                    resultado.idSector = sector.getId();
                    resultado.idPuesto = puesto.getId();
                    if (inspeccion != null) {
                        resultado.idInspeccion = inspeccion.getId();
                    }
                    return resultado;
                }
            }
        }

        return null;
    }


    public void addSector(Sector sector) {
        mSectores.add(sector);
    }

    /**
     * Sector does not override equals, so this removes the first entry that is this same instance.
     */
    public void removeSector(Sector sector) {
        mSectores.remove(sector);
    }


    /**
     * An inner, non-static class, so each result keeps a reference to its enclosing Empresa and
     * can only be created through an Empresa instance.
     */
    public class ResultadoBusquedaPuesto {
        public int idSector; // Id del sector
        public int idPuesto; // Id del puesto
        public int idInspeccion; // Id de la inspeccion sobre el puesto.
    }
}
