/*
 * Abstract base for a single inspection at a post. It tracks state, notes, inspection date and a
 * list of photos, and implements the photo-container contract. A static factory picks the concrete
 * subclass from the "_class_" key. Serialization runs through a core method that subclasses
 * override and extend via super, and resetarInspeccion, which subclasses also chain onto, returns
 * an instance to its not-done state.
 */
package com.veltanix.controlesperiodicos.georgia.modelo.inspecciones;

import com.veltanix.controlesperiodicos.georgia.modelo.ContenedorDeFotos;
import com.veltanix.controlesperiodicos.georgia.modelo.Foto;
import com.veltanix.controlesperiodicos.georgia.modelo.ModeloIdentificable;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;
import com.veltanix.controlesperiodicos.georgia.util.JsonHelper;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Inspeccion extends ModeloIdentificable implements ContenedorDeFotos {
    /**
     * Starts as not done and is meant to hold an EstadoInspeccion code, though setEstado accepts
     * any int.
     */
    private int mEstado = EstadoInspeccion.ESTADO_NO_REALIZADA;
    private Puesto mPuesto;
    private String mObservaciones;
    private ArrayList<Foto> mFotos = new ArrayList<>();
    /**
     * Any photo add or remove sets this back to false, so permission for an empty photo set must
     * be granted again after the list changes.
     */
    private boolean mPermitirFotosVacias = false;
    private Date mFechaInspeccion;

    public Date getFechaInspeccion() {
        return mFechaInspeccion;
    }
    public void setFechaInspeccion(Date fechaInspeccion) {
        this.mFechaInspeccion = fechaInspeccion;
    }

    public String getObservaciones() {
        return mObservaciones;
    }
    public void setObservaciones(String observaciones) {
        mObservaciones = observaciones;
    }

    public int getEstado() {
        return mEstado;
    }
    public void setEstado(int estado) {
        mEstado = estado;
    }

    public Puesto getPuesto() {
        return mPuesto;
    }
    public void setPuesto(Puesto puesto) {
        mPuesto = puesto;
    }

    /**
     * Returns the live list, so a caller's changes, and the clear in resetarInspeccion, act
     * directly on this inspection's photos.
     */
    @Override
    public ArrayList<Foto> getFotos() {
        return mFotos;
    }

    @Override
    public void addFoto(String path, String epigrafe) {
        Foto foto = new Foto();
        foto.setPath(path);
        foto.setDescripcion(epigrafe);
        mFotos.add(foto);
        mPermitirFotosVacias = false;
    }

    @Override
    public void removeFoto(Foto foto) {
        mFotos.remove(foto);
        mPermitirFotosVacias = false;
    }

    public abstract boolean getInspeccionReportaProblemas();

    public abstract String getNombreTipoInspeccion();

    /**
     * The photo prefix is the id as decimal text; for example, id 42 gives "42".
     */
    @Override
    public String getPrefijoDeFotos() {
        return Integer.toString(getId());
    }
    @Override
    public boolean getPermitirFotosVacias() {
        return mPermitirFotosVacias;
    }
    @Override
    public void setPermitirFotosVacias(boolean permitirFotosVacias) {
        mPermitirFotosVacias = permitirFotosVacias;
    }

    /**
     * Only the id and the concrete type come from the JSON; every other field keeps its default.
     * Returns null for any "_class_" other than the three known names, and throws JSONException
     * when "idInspeccion" or "_class_" is missing.
     */
    public static Inspeccion parsearJsonAInspeccion(JSONObject json) throws JSONException {
        Inspeccion inspeccion = null;

        int idInspeccion = json.getInt("idInspeccion");
        String tipoInspeccion = json.getString("_class_");

        switch (tipoInspeccion) {
            case "CPInspeccionBIEGeorgia":
                inspeccion = new InspeccionBIE();
                break;
            case "CPInspeccionExtintor":
                inspeccion = new InspeccionExtintor();
                break;
            case "CPInspeccionSectorGeorgia":
                inspeccion = new InspeccionSector();
                break;
        }

        if (inspeccion == null) {
            return null;
        }

        inspeccion.setId(idInspeccion);

        return inspeccion;
    }

    public JSONObject serializarInspeccionAJson() throws JSONException {
        JSONObject json = new JSONObject();
        serializarInspeccionAJsonCore(json);
        return json;
    }
    /**
     * An inspection with a positive id is sent by "id"; otherwise the post id identifies it, so
     * the post must be set or getPuesto().getId() throws NullPointerException. "fechahora" is the
     * clock time at serialization, not mFechaInspeccion.
     */
    protected void serializarInspeccionAJsonCore(JSONObject json) throws JSONException {
        if (getId() > 0) {
            json.put("id", getId());
        }
        else {
            json.put("idPuesto", getPuesto().getId());
        }

        json.put("estado", getEstado());
        json.put("fechahora", JsonHelper.convertirFechaYHoraAJsonObject(new Date()));

        // Notes that are blank or only whitespace are left out.
        if (getObservaciones() != null && getObservaciones().trim().length() != 0) {
            json.put("observaciones", getObservaciones());
        }
    }

    public String validarInspeccion() {
        return null;
    }

    /**
     * Clears the photo list in place but leaves the post, the inspection date and the empty-photo
     * flag as they were.
     */
    public void resetarInspeccion() {
        setEstado(EstadoInspeccion.ESTADO_NO_REALIZADA);
        setObservaciones("");
        getFotos().clear();
    }
}
