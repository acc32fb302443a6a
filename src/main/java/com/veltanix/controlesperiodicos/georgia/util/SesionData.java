/*
 * Holds a user's session state as one Serializable object: a username, the last sync date, a
 * ControlPeriodico list, an InfoExtintor, a Configuraciones and three two-level tables of Elemento
 * lists. All fields are plain references, set through the constructor or the setters and returned
 * as they are by the getters, so changes made to a returned list or table alter the session
 * itself.
 */
package com.veltanix.controlesperiodicos.georgia.util;

import com.veltanix.controlesperiodicos.georgia.contexto.InfoExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.Configuraciones;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class SesionData implements Serializable {

    /**
     * Id de versiones del modelo
     */
    private static final long serialVersionUID = -2666654475557703051L;

    private String mUsername;
    protected Date mFechaUltimaSincronizacion = null;
    private List<ControlPeriodico> mControles;
    /**
     * Not passed to the constructor, so a new instance starts with a fresh Configuraciones until
     * setConfiguraciones is called.
     */
    private Configuraciones mConfigs = new Configuraciones();
    private InfoExtintor mInfoExtintores = new InfoExtintor();
    /**
     * Each table maps an outer Integer key to an inner table keyed by Integer, whose values are
     * Elemento lists. Every object reachable from these fields is written by Java serialization,
     * so each referenced type must be Serializable, or writing the session throws
     * NotSerializableException.
     */
    private Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> mElementos = new Hashtable<>();
    private Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> mElementosNuevos = new Hashtable<>();
    private Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> mElementosEditados = new Hashtable<>();

    public SesionData(String username,
                      List<ControlPeriodico> controles,
                      InfoExtintor infoExtintores,
                      Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementos,
                      Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosNuevos,
                      Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosEditados,
                      Date fechaUltimaSincronizacion) {
        // The setters run after the field initializers, so the empty tables created above are
        // replaced by the arguments, including null when null is passed.
        setUsername(username);
        setFechaUltimaSincronizacion(fechaUltimaSincronizacion);
        setControles(controles);
        setInfoExtintores(infoExtintores);
        setElementos(elementos);
        setElementosNuevos(elementosNuevos);
        setElementosEditados(elementosEditados);
    }

    public String getUsername() {
        return mUsername;
    }

    /**
     * Username and controls have private setters, so those references stay fixed once the object
     * is built.
     */
    private void setUsername(String username) {
        mUsername = username;
    }

    public Date getFechaUltimaSincronizacion() {
        return mFechaUltimaSincronizacion;
    }

    public void setFechaUltimaSincronizacion(Date fechaUltimaSincronizacion) {
        mFechaUltimaSincronizacion = fechaUltimaSincronizacion;
    }

    public InfoExtintor getInfoExtintores() {
        return mInfoExtintores;
    }

    public void setInfoExtintores(InfoExtintor infoExtintores) {
        mInfoExtintores = infoExtintores;
    }

    public List<ControlPeriodico> getControles() {
        return mControles;
    }

    private void setControles(List<ControlPeriodico> controles) {
        mControles = controles;
    }

    public Configuraciones getConfiguraciones() {
        return mConfigs;
    }

    public void setConfiguraciones(Configuraciones configs) {
        mConfigs = configs;
    }

    public Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> getElementos() {
        return mElementos;
    }

    public void setElementos(Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementos) {
        mElementos = elementos;
    }

    public Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> getElementosNuevos() {
        return mElementosNuevos;
    }

    public void setElementosNuevos(Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosNuevos) {
        mElementosNuevos = elementosNuevos;
    }

    public Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> getElementosEditados() {
        return mElementosEditados;
    }

    public void setElementosEditados(Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>>
                                             elementosEditados) {
        mElementosEditados = elementosEditados;
    }
}
