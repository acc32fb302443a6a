/*
 * Holds the app's single open session context: the logged-in user, the periodic controls with
 * their sectors, posts and inspections, extinguisher info, configuration and a three-way element
 * index. A static factory opens one debug or production subclass from the settings, and
 * cerrarContexto releases it before another can be opened. Sessions are saved to and restored from
 * storage through SesionData, copying the element index into fresh nested tables on save and
 * keeping only extinguishers on load. During a sync, mergeControlesCon reconciles local controls
 * with the received ones, and inspections that were already worked on locally survive the merge.
 */
package com.veltanix.controlesperiodicos.georgia.contexto;

import android.content.Context;

import com.veltanix.controlesperiodicos.georgia.modelo.Configuraciones;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Empresa;
import com.veltanix.controlesperiodicos.georgia.modelo.EstadoControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Sector;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.EquipoExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.EstadoInspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;
import com.veltanix.controlesperiodicos.georgia.settings.Settings;
import com.veltanix.controlesperiodicos.georgia.util.PuestosComparatorByOrden;
import com.veltanix.controlesperiodicos.georgia.util.SesionData;
import com.veltanix.controlesperiodicos.georgia.util.StorageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Subclasses supply login, sync, logout and cancellation; this base keeps the shared state and the
 * logic for persisting and merging it.
 */
public abstract class Contexto {
    /**
     * Starts null and is only set from a loaded session or the setter; cargarSesionDeDisco
     * replaces a null value with a new Configuraciones.
     */
    protected Configuraciones mConfiguraciones = null;
    /**
     * Replaced wholesale by setControles, so references taken from getControlesPeriodicos or
     * buscarControl may outlive a reload.
     */
    protected List<ControlPeriodico> mControles = new ArrayList<>();
    /**
     * Stays null until a session is loaded or setInfoExtintores is called, and is saved to disk as
     * it stands.
     */
    private InfoExtintor mInfoExtintores = null;
    protected boolean mLoggedIn = false;
    protected String mUsername = "";
    /**
     * Read from and written to the persisted session unchanged; nothing in this class updates it.
     */
    protected Date mFechaUltimaSincronizacion = null;
    /**
     * Starts with three empty indexes (downloaded, new and edited elements) so element lookups
     * work before any session has been loaded.
     */
    private BusquedaElemento mBusquedaExtintores = new BusquedaElemento(new Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>>(), new Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>>(), new Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>>());

    /**
     * The one open context shared by the whole app; null means none is open.
     */
    private static Contexto mContext = null;

    /**
     * Returns null when no context is open, for example after cerrarContexto.
     */
    public static Contexto getCurrentContext() {
        return mContext;
    }

    /**
     * Settings decide the mode: debug mode builds a ContextoDebug with no URL, otherwise a
     * ContextoProduccion is built with the configured web service URL. A second call throws until
     * cerrarContexto has been called on the current instance.
     */
    public static Contexto abrirNuevoContexto(Context context) {
        if (mContext != null)
            throw new IllegalStateException("Ya existe un contexto abierto. Debe cerrar al mismo antes de crear uno nuevo.");
        Settings settings = new Settings(context);
        if (settings.getModoDebug())
            return abrirContextoDeDebug();
        return abrirContextoDeProduccion(settings);
    }

    /**
     * Package-private and unguarded: calling it directly replaces any context that is already open
     * without checking mContext.
     */
    static Contexto abrirContextoDeDebug() {
         mContext = new ContextoDebug();
        return mContext;
    }

    /**
     * Reads the URL once when the context is created, so a later change to the setting only takes
     * effect after the context is closed and opened again.
     */
    static Contexto abrirContextoDeProduccion(Settings settings) {
        String url = settings.getWebServiceUrl();

        mContext = new ContextoProduccion(url);
        return mContext;
    }

    public abstract List<ControlPeriodico> getControlesPeriodicos();

    /**
     * Efectua el login. Para conocer el resultado del mismo, llamar al metodo isLoggedIn. Si el login falla, se produce una LoginException. Si se cancelo el request, se produce una RequestCanceladoException.
     */
    public abstract void login(String usuario, String password, Context context) throws LoginException, RequestCanceladoException;

    /**
     * Sincroniza los datos. Si la sesion caduco, se produce una SesionCaducadaException. Si el error se da por falta de conexion a internet, se produce una SinInternetException.
     */
    public abstract boolean sincronizarDatos(Context context) throws SesionCaducadaException, SinInternetException;

    public abstract void logout();

    public abstract void cancelarSync();

    public abstract void cancelarLogin();

    /**
     * Only the instance held in mContext can close it; closing any other instance throws and
     * leaves the open context in place.
     */
    public void cerrarContexto() {
        if (mContext != this)
            throw new IllegalStateException("Este contexto no se encuentra abierto.");
        mContext = null;
    }

    /**
     * Returns false and changes nothing when StorageUtil finds no session for idControlador.
     * Otherwise it restores username, sync date, controls, extinguisher info, element indexes and
     * configuration, and swaps a null control list or configuration for an empty one. mLoggedIn is
     * not changed here.
     */
    public boolean cargarSesionDeDisco(String idControlador) {
        SesionData sesionData = StorageUtil.cargarSesionPersistida(idControlador);
        if (sesionData != null) {
            mUsername = sesionData.getUsername();
            mFechaUltimaSincronizacion = sesionData.getFechaUltimaSincronizacion();
            setControles(sesionData.getControles());
            setInfoExtintores(sesionData.getInfoExtintores());
            // Each persisted index is filtered down to EquipoExtintor instances; index 0 of each
            // returned list is the extinguisher map.
            List<Hashtable<Integer,Hashtable<Integer, ArrayList<Elemento>>>> mapasNuevos = separarPorTipoDeElemento(sesionData.getElementosNuevos());
            List<Hashtable<Integer,Hashtable<Integer, ArrayList<Elemento>>>> mapasEditados = separarPorTipoDeElemento(sesionData.getElementosEditados());
            List<Hashtable<Integer,Hashtable<Integer, ArrayList<Elemento>>>> mapas = separarPorTipoDeElemento(sesionData.getElementos());
            // The new index replaces the old one entirely, so unsaved edits in the previous index
            // are dropped.
            setBusquedaExtintores(new BusquedaElemento(mapas.get(0), mapasNuevos.get(0), mapasEditados.get(0)));
            mConfiguraciones = sesionData.getConfiguraciones();
            // This check runs after setControles, so a session saved with a null list still leaves
            // mControles usable.
            if (mControles == null)
                setControles(new ArrayList<ControlPeriodico>());
            if (mConfiguraciones == null)
                mConfiguraciones = new Configuraciones();
            return true;
        }
        return false;
    }

    /**
     * The element index is copied into three fresh client-to-group tables, so the snapshot's maps
     * and lists are new while the Elemento objects are shared with the live index. IOException
     * from storage propagates to the caller.
     */
    public void persistirSesionEnDisco() throws IOException {
        Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementos = new Hashtable<>();
        Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosNuevos = new Hashtable<>();
        Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosEditados = new Hashtable<>();
        // With a null index, all three tables are saved empty.
        if (getBusquedaExtintores() != null) {
            agregarElementosAHashtable(elementos, getBusquedaExtintores().getElementos());
            agregarElementosAHashtable(elementosEditados, getBusquedaExtintores().getElementosEditados());
            agregarElementosAHashtable(elementosNuevos, getBusquedaExtintores().getElementosNuevos());
        }

        // Username, controls and extinguisher info go in by reference; configuration is attached
        // through the setter because the constructor does not take it.
        SesionData sesionData = new SesionData(mUsername, mControles, mInfoExtintores, elementos, elementosNuevos, elementosEditados, mFechaUltimaSincronizacion);
        sesionData.setConfiguraciones(mConfiguraciones);

        StorageUtil.persistirSesion(sesionData);
    }

    /**
     * getUsername throws IllegalStateException when not logged in, so deletion only runs for a
     * logged-in session.
     */
    public void eliminarSesionDeDisco() {
        StorageUtil.eliminarSesionPersistida(getUsername());
    }

    /**
     * Metodo utilizado durante la sincronizacion de datos. Combina los
     * controles actuales con los recibidos: quita los que ya no figuran,
     * agrega los nuevos y actualiza los existentes (empresa, sectores,
     * puestos e inspecciones).
     *
     * @param controlesRecibidos controles recibidos en la sincronizacion
     */
    protected void mergeControlesCon(List<ControlPeriodico> controlesRecibidos) {
        // En primer lugar, se borran los controles obsoletos (que quedaron
        // afuera del nuevo listado).
        for (ControlPeriodico control : new ArrayList<>(mControles)) {
            // The loop walks a copy of mControles, so removing an obsolete control does not
            // disturb the iteration. Example: local ids {1, 2} and received ids {2, 3}: control 1
            // is removed here, 2 is updated below and 3 is appended.
            ControlPeriodico controlRecibido = buscarControlEn(controlesRecibidos, control.getId());
            boolean estaObsoleto = controlRecibido == null;
            if (estaObsoleto) {
                mControles.remove(control);
            }
        }
        // Se agregan los puestos faltantes ordenados.
        PuestosComparatorByOrden puestosComparatorByOrden = new PuestosComparatorByOrden();

        // Received controls that have no local match are added as they are; their posts are not
        // sorted here, unlike posts in newly added sectors.
        for (ControlPeriodico control : controlesRecibidos) {
            ControlPeriodico controlLocal = buscarControl(control.getId());
            if (controlLocal == null) {
                mControles.add(control);
                continue;     // para continuar con el proximo control
            }
            // Se modifican los campos del control que pueden modificarse.
            controlLocal.setFechaProgramacion(control.getFechaProgramacion());
            // Only scheduling date, control type and observations are copied onto the local
            // control; its state is changed only by the completeness check at the end.
            controlLocal.setTipoControl(control.getTipoControl());
            controlLocal.setObservaciones(control.getObservaciones());
            // Dado que el control ya existia, se supone que la empresa ya
            // existe, pero pudo haber cambiado. En ese caso, se reemplaza.
            boolean huboCambioDeEmpresa = controlLocal.getEmpresa().getId() != control.getEmpresa().getId();
            // With the same company id, the local Empresa object is kept and its scalar fields are
            // overwritten, so other holders of that object see the new values.
            if (huboCambioDeEmpresa)
                controlLocal.setEmpresa(control.getEmpresa());
            else {
                // Actualizo los datos de la empresa.
                Empresa empresaLocal = controlLocal.getEmpresa();
                Empresa empresaRecibida = control.getEmpresa();
                empresaLocal.setNombre(empresaRecibida.getNombre());
                empresaLocal.setDireccion(empresaRecibida.getDireccion());
                empresaLocal.setHorarioDeVisita(empresaRecibida.getHorarioDeVisita());
                empresaLocal.setContacto(empresaRecibida.getContacto());
                empresaLocal.setIdSucursal(empresaRecibida.getIdSucursal());
                empresaLocal.setNombreSucursal(empresaRecibida.getNombreSucursal());
                empresaLocal.setTelefono(empresaRecibida.getTelefono());
                empresaLocal.setTipoVerificacionElemento(empresaRecibida.getTipoVerificacionElemento());
                // Se eliminan los sectores obsoletos.
                for (Sector sectorLocal : new ArrayList<>(controlLocal.getEmpresa().getSectores())) {
                    // As with controls, sectors are scanned on a copy so that removal during the
                    // loop is allowed.
                    Sector sectorRecibido = buscarSectorEn(control.getEmpresa().getSectores(), sectorLocal.getId());
                    if (sectorRecibido == null)
                        controlLocal.getEmpresa().getSectores().remove(sectorLocal);
                }
                // Se agregan y modifican sectores
                for (Sector sectorRecibido : control.getEmpresa().getSectores()) {
                    Sector sectorLocal = controlLocal.getEmpresa().buscarSector(sectorRecibido.getId());
                    if (sectorLocal == null) {
                        // Ordeno los puestos antes de agregar el sector
                        Collections.sort(sectorRecibido.getPuestos(),puestosComparatorByOrden);
                        // A sector new to this company is added whole, with its inspections
                        // exactly as received.
                        controlLocal.getEmpresa().addSector(sectorRecibido);
                    }
                    else {
                        // For an existing sector, name and number are updated; then posts and
                        // inspections are reconciled in that order, so inspections already point
                        // at the new post objects before the inspection merge runs.
                        sectorLocal.setNombre(sectorRecibido.getNombre());
                        sectorLocal.setNumero(sectorRecibido.getNumero());
                        // Se eliminan puestos obsoletos
                        for (Puesto puesto : new ArrayList<>(sectorLocal.getPuestos())) {
                            // Posts missing from the received sector go through removePuesto;
                            // whatever else that method does is left to Sector.
                            Puesto puestoRecibido = buscarPuestoEn(sectorRecibido.getPuestos(), puesto.getId());
                            if (puestoRecibido == null)
                                sectorLocal.removePuesto(puesto);
                        }
                        // Se agregan puestos nuevos.
                        for (Puesto puestoRecibido : sectorRecibido.getPuestos()) {
                            // Si el puesto existia, lo borro para dar lugar a la nueva version.
                            Puesto puestoLocal = sectorLocal.buscarPuesto(puestoRecibido.getId());
                            // An existing post is taken straight out of the list rather than
                            // through removePuesto, so it is replaced in place instead of treated
                            // as removed.
                            if (puestoLocal!=null) sectorLocal.getPuestos().remove(puestoLocal);
                            // Received posts are appended in the order they arrived, with no sort,
                            // so an existing sector keeps the server's post order.
                            sectorLocal.addPuesto(puestoRecibido);
                            // Actualizo los puestos en las inspecciones del mismo.
                            if (puestoLocal!=null)
                            {
                                // Only runs for posts that already existed: local inspections that
                                // referenced the old post object are re-pointed to the received
                                // one, keeping the post and inspection views consistent.
                                for (Inspeccion inspeccion : sectorLocal.buscarInspeccionesPorPuesto(puestoRecibido.getId())) {
                                    if (inspeccion!=null)
                                        inspeccion.setPuesto(puestoRecibido);
                                }
                            }
                        }
                        // Se eliminan inspecciones obsoletas.
                        for (Inspeccion inspeccion : new ArrayList<>(sectorLocal.getInspecciones())) {
                            // Inspections missing from the received sector are dropped even if
                            // they were already worked on locally.
                            Inspeccion inspeccionRecibida = buscarInspeccionEn(sectorRecibido.getInspecciones(), inspeccion.getId());
                            boolean esObsoleta = inspeccionRecibida == null;
                            if (esObsoleta)
                                sectorLocal.removeInspeccion(inspeccion);
                        }
                        // Se agregan inspecciones nuevas o modificadas.
                        for (Inspeccion inspeccion : sectorRecibido.getInspecciones()) {
                            // A received inspection replaces the local one only while the local
                            // one is ESTADO_NO_REALIZADA; any other state keeps local progress and
                            // skips the received copy. Example: local inspection 7 not done is
                            // replaced by the received 7, while local inspection 8 already done
                            // stays and received 8 is ignored.
                            Inspeccion inspeccionLocal = sectorLocal.buscarInspeccion(inspeccion.getId());
                            if (inspeccionLocal != null) {
                                // Solo se reemplaza la inspeccion local si sigue en estado 0;
                                // si ya tiene otro estado, se conserva la local.
                                if (inspeccionLocal.getEstado() == EstadoInspeccion.ESTADO_NO_REALIZADA) {
                                    // The old copy is removed first so that addInspeccion below
                                    // does not leave two inspections with the same id.
                                    sectorLocal.removeInspeccion(inspeccionLocal);
                                } else continue;
                            }
                            // Reached for inspections that are new to the sector and for ones
                            // whose local copy was just removed.
                            sectorLocal.addInspeccion(inspeccion);
                        }
                    }
                }
            }
            // Runs for every updated control, including those whose company was replaced, and only
            // ever raises the state to REALIZADA; it never lowers it.
            if (controlLocal.todasLasInspeccionesEstanCompletas())
                controlLocal.setEstadoControl(EstadoControlPeriodico.REALIZADA);
        }
    }

    /**
     * @return Si el login fue realizado exitosamente, es valor sera true.
     */
    public boolean isLoggedIn() {
        // Set by the subclasses' login and logout; loading a session from disk does not change it.
        return mLoggedIn;
    }

    /*javadoc
    * Obtiene el username del usuario que se logueo
    * */
    public String getUsername() {
        // Guards every caller, including eliminarSesionDeDisco, against reading the name of a user
        // who has not logged in.
        if (!isLoggedIn())
            throw new IllegalStateException("El usuario no se encuentra logueado.");
        return mUsername;
    }

    /*javadoc
    * Obtiene la informacion de extintores
    * */
    public InfoExtintor getInfoExtintores() {
        return mInfoExtintores;
    }

    public void setInfoExtintores(InfoExtintor infoExtintores) {
        this.mInfoExtintores = infoExtintores;
    }

    public Configuraciones getConfiguraciones() {
        return mConfiguraciones;
    }

    public void setConfiguraciones(Configuraciones mConfiguraciones) {
        this.mConfiguraciones = mConfiguraciones;
    }

    /**
     * Stores the given list itself; a null argument is allowed here and is only replaced by
     * cargarSesionDeDisco.
     */
    protected void setControles(List<ControlPeriodico> controles) {
        this.mControles = controles;
    }

    /**
     * Linear search by id returning the first match, or null when no control has that id.
     */
    public ControlPeriodico buscarControl(int idControl) {
        return buscarControlEn(mControles, idControl);
    }

    /**
     * Asks each control in list order and returns the first match, so when ids repeat across
     * controls the earlier control wins.
     */
    public Inspeccion buscarInspeccion(int idInspeccion) {
        // Recorro todos los control, sector, puesto e inspecciones.
        for (ControlPeriodico control : mControles) {
            Inspeccion inspeccion = control.buscarInspeccion(idInspeccion);
            if (inspeccion != null)
                return inspeccion;
        }
        return null;
    }

    /**
     * The four search helpers share one pattern: a linear scan by int id that returns the first
     * match or null.
     */
    private static ControlPeriodico buscarControlEn(List<ControlPeriodico> controles, int idControl) {
        for (ControlPeriodico control : controles) {
            if (control.getId() == idControl)
                return control;
        }
        return null;
    }

    private static Sector buscarSectorEn(List<Sector> sectores, int idSector) {
        for (Sector sector : sectores) {
            if (sector.getId() == idSector)
                return sector;
        }
        return null;
    }

    private static Puesto buscarPuestoEn(List<Puesto> puestos, int idPuesto) {
        for (Puesto puesto : puestos) {
            if (puesto.getId() == idPuesto)
                return puesto;
        }
        return null;
    }

    private static Inspeccion buscarInspeccionEn(List<Inspeccion> inspecciones, int idInspeccion) {
        for (Inspeccion inspeccion : inspecciones) {
            if (inspeccion.getId() == idInspeccion)
                return inspeccion;
        }
        return null;
    }

    /**
     * Builds a new client-to-group map that keeps only EquipoExtintor instances; a group with none
     * still maps to an empty list. Example: {4: {1: [extinguisher A, other B]}} becomes {4: {1:
     * [A]}}. The result is a list holding just that one map, read by its callers at index 0.
     */
    private static List<Hashtable<Integer,Hashtable<Integer, ArrayList<Elemento>>>> separarPorTipoDeElemento(Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosPorCliente) {
        Hashtable<Integer, ArrayList<Elemento>> elementosPorGrupo;
        Hashtable<Integer, ArrayList<Elemento>> extintoresPorGrupo;
        Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> extintoresPorCliente = new Hashtable<>();
        ArrayList<Elemento> grupo;
        ArrayList<Elemento> extintores;

        // Assumes the input map is not null, since keySet is called on it directly.
        for (Integer cliente : elementosPorCliente.keySet()) {
            elementosPorGrupo = elementosPorCliente.get(cliente);
            extintoresPorGrupo = new Hashtable<>();
            for (Integer nroGrupo : elementosPorGrupo.keySet()) {
                grupo = elementosPorGrupo.get(nroGrupo);
                extintores = new ArrayList<>();
                for (Elemento elemento : grupo) {
                    if (elemento instanceof EquipoExtintor)
                        extintores.add(elemento);
                }
                extintoresPorGrupo.put(nroGrupo, extintores);
            }
            extintoresPorCliente.put(cliente, extintoresPorGrupo);
        }
        // Wrapping in a list lets callers read the extinguisher map at index 0 without changing
        // their calls.
        List<Hashtable<Integer,Hashtable<Integer, ArrayList<Elemento>>>> extintoryOtros = new ArrayList<>();
        extintoryOtros.add(extintoresPorCliente);
        return extintoryOtros;
    }

    /**
     * Merges origen into destino by appending: missing client and group keys get new tables and
     * lists, and elements already in destino are kept, so merging the same source twice duplicates
     * elements.
     */
    private static void agregarElementosAHashtable(Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> destino, Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> origen) {
        Hashtable<Integer, ArrayList<Elemento>> hashtableOrigen;
        Hashtable<Integer, ArrayList<Elemento>> hashtableDestino;

        // Example: origen {3: {2: [e1]}} into an empty destino creates client 3 and group 2 with a
        // new list and appends e1, the same object as in origen.
        for (Integer key : origen.keySet()) {
            hashtableOrigen = origen.get(key);
            if (!destino.containsKey(key)) {
                destino.put(key, new Hashtable<Integer, ArrayList<Elemento>>());
            }
            hashtableDestino = destino.get(key);
            for (Integer key1 : hashtableOrigen.keySet()) {
                ArrayList<Elemento> listaOrigen = hashtableOrigen.get(key1);
                if (!hashtableDestino.containsKey(key1)) {
                    hashtableDestino.put(key1, new ArrayList<Elemento>());
                }
                ArrayList<Elemento> listaDestino = hashtableDestino.get(key1);
                for (Elemento elemento : listaOrigen) {
                    listaDestino.add(elemento);
                }
            }
        }
    }

    /**
     * Only the type string "Extintor" is mapped; any other type returns null, and a null string
     * makes the switch throw NullPointerException.
     */
    public BusquedaElemento getBusquedaElemento(String tipoElemento) {
        switch (tipoElemento) {
            case "Extintor":
                return getBusquedaExtintores();
            default:
                return null;
        }
    }

    /**
     * Returns the live index, so changes through it are what persistirSesionEnDisco saves.
     */
    public BusquedaElemento getBusquedaExtintores() {
        return mBusquedaExtintores;
    }

    protected void setBusquedaExtintores(BusquedaElemento busquedaElemento) {
        this.mBusquedaExtintores = busquedaElemento;
    }

    /**
     * Three indexes keyed by client id, then group number, each holding a list of elements:
     * downloaded elements, elements created locally and elements edited locally. Lookups usually
     * try the downloaded index before the new one; the edited index is consulted only by its own
     * methods.
     */
    public static class BusquedaElemento {
        /**
         * Field initializers are overwritten by the constructor, so they only show the expected
         * shape.
         */
        private Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> mElementos = new Hashtable<>();
        private Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> mElementosNuevos = new Hashtable<>();
        private Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> mElementosEditados = new Hashtable<>();

        /**
         * Stores the given maps as they are without copying them, so later changes through this
         * object show up in the caller's maps.
         */
        public BusquedaElemento(Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementos, Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosNuevos, Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosEditados) {
            setElementos(elementos);
            setElementosNuevos(elementosNuevos);
            setElementosEditados(elementosEditados);
        }

        /**
         * Returns a new list with downloaded elements followed by new ones for one client and
         * group; edited copies are not merged in. It is empty when neither index has that client
         * and group.
         */
        public List<Elemento> buscarElementosDeCliente(int idCliente, int nroGrupo) {
            List<Elemento> elementos = new ArrayList<>();

            Hashtable<Integer, ArrayList<Elemento>> hashtableElementos = getElementos().get(idCliente);
            if (hashtableElementos != null) {
                ArrayList<Elemento> elementosDeGrupo = hashtableElementos.get(nroGrupo);
                if (elementosDeGrupo != null)
                    elementos.addAll(elementosDeGrupo);
            }

            // Appending new elements after downloaded ones keeps server data first in the combined
            // list.
            hashtableElementos = getElementosNuevos().get(idCliente);
            if (hashtableElementos != null) {
                ArrayList<Elemento> elementosDeGrupo = hashtableElementos.get(nroGrupo);
                if (elementosDeGrupo != null)
                    elementos.addAll(elementosDeGrupo);
            }

            return elementos;
        }

        /**
         * When the same id exists in both indexes, the downloaded element is returned.
         */
        public Elemento buscarElemento(int idCliente, int nroGrupo, int idElemento) {
            //Busco el elemento en la lista de elementos descargados
            Elemento elemento = buscarElementoEn(getElementos(), idCliente, nroGrupo, idElemento);

            if (elemento == null)
            {
                //Si no lo encontre, lo busco en la lista de elementos nuevos
                elemento = buscarElementoEn(getElementosNuevos(), idCliente, nroGrupo, idElemento);
            }
            return elemento;
        }

        /**
         * Checks the edited index for the given group, then group -1 for the same client. Example:
         * an element edited under group -1 is still found when asked for with group 5.
         */
        public Elemento buscarElementoModificado(int idCliente, int nroGrupo, int idElemento) {
            //Busco el elemento en la lista de elementos editados
            Elemento elemento = buscarElementoEn(getElementosEditados(), idCliente, nroGrupo, idElemento);
            if (elemento == null)
            {
                //Si no lo encontre, lo busco en la lista de editados dentro del grupo -1
                elemento = buscarElementoEn(getElementosEditados(), idCliente, -1, idElemento);
            }
            return elemento;
        }

        /**
         * Same two-step lookup as buscarElementoModificado, but in the new-elements index: the
         * requested group first, then group -1.
         */
        public Elemento buscarElementoNuevo(int idCliente, int nroGrupo, int idElemento) {
            //Busco el elemento en la lista de elementos nuevos
            Elemento elemento = buscarElementoEn(getElementosNuevos(), idCliente, nroGrupo, idElemento);
            // The fallback runs even when nroGrupo is already -1, which just repeats the same
            // search.
            if (elemento == null) {
                //Si no lo encontre, lo busco en la lista de nuevos dentro del grupo -1
                elemento = buscarElementoEn(getElementosNuevos(), idCliente, -1, idElemento);
            }
            return elemento;
        }

        /**
         * Returns null at each missing level (map, client or group) instead of throwing, and
         * otherwise gives the first element whose id matches.
         */
        private Elemento buscarElementoEn(Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementos, int idCliente, int nroGrupo, int idElemento) {
            Hashtable<Integer, ArrayList<Elemento>> elementosGrupos;
            ArrayList<Elemento> elementosCliente;
            if (elementos == null) {
                return null;
            }
            elementosGrupos = elementos.get(idCliente);
            if (elementosGrupos == null) {
                return null;
            }
            // A missing group and a group without a match both end with null.
            elementosCliente = elementosGrupos.get(nroGrupo);
            if (elementosCliente != null)
                for (Elemento elemento : elementosCliente) {
                    if (elemento.getId() == idElemento)
                        return elemento;
                }
            return null;
        }

        /**
         * Matches by element number ignoring case, trying downloaded elements before new ones;
         * group -1 is not tried as a fallback here.
         */
        public Elemento buscarElementoPorNumero(int idCliente, int nroGrupo, String nroElemento)
        {
            Elemento elemento = buscarElementoPorNumeroEn(getElementos(), idCliente, nroGrupo, nroElemento);
            if (elemento == null)
                elemento = buscarElementoPorNumeroEn(getElementosNuevos(), idCliente, nroGrupo, nroElemento);
            return elemento;
        }

        /**
         * Null checks mirror buscarElementoEn, so a missing client or group gives null.
         */
        private Elemento buscarElementoPorNumeroEn(Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementos, int idCliente, int nroGrupo, String nroElemento) {
            Hashtable<Integer, ArrayList<Elemento>> elementosGrupos;
            List<Elemento> elementosCliente;
            if (elementos == null) {
                return null;
            }
            elementosGrupos = elementos.get(idCliente);
            if (elementosGrupos == null) {
                return null;
            }
            elementosCliente = elementosGrupos.get(nroGrupo);
            if (elementosCliente != null)
                for (Elemento elemento : elementosCliente) {
                    // Comparison ignores case, so "ab12" and "AB12" match the same element.
                    if (elemento.getNroElemento().equalsIgnoreCase(nroElemento))
                        return elemento;
                }
            return null;
        }

        /**
         * Same order as the number search, but the internal-code comparison uses equals and is
         * case-sensitive.
         */
        public Elemento buscarElementoPorCodigoInterno(int idCliente, int nroGrupo, String codigoInterno) {
            Elemento elemento = buscarElementoPorCodigoInternoEn(getElementos(), idCliente, nroGrupo, codigoInterno);
            if (elemento == null)
                elemento = buscarElementoPorCodigoInternoEn(getElementosNuevos(), idCliente, nroGrupo, codigoInterno);
            return elemento;
        }

        private Elemento buscarElementoPorCodigoInternoEn(Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementos, int idCliente, int nroGrupo, String codigoInterno) {
            Hashtable<Integer, ArrayList<Elemento>> elementosGrupos;
            List<Elemento> elementosCliente;
            if (elementos == null) {
                return null;
            }
            elementosGrupos = elementos.get(idCliente);
            if (elementosGrupos == null) {
                return null;
            }
            elementosCliente = elementosGrupos.get(nroGrupo);
            if (elementosCliente != null)
                for (Elemento elemento : elementosCliente) {
                    // getCodigoInterno is called on the stored element, so the argument itself may
                    // be null without throwing here.
                    if (elemento.getCodigoInterno().equals(codigoInterno))
                        return elemento;
                }
            return null;
        }

        /**
         * Adds to the downloaded index, creating the client and group entries on demand, and skips
         * the element when the list already holds one that is equal by equals.
         */
        public void agregarElementoA(int idCliente, int nroGrupo, Elemento elemento) {
            Hashtable<Integer, ArrayList<Elemento>> hashtableElementos;
            ArrayList<Elemento> elementosDeGrupo;

            hashtableElementos = mElementos.get(idCliente);
            if (hashtableElementos == null) {
                hashtableElementos = new Hashtable<>();
                mElementos.put(idCliente, hashtableElementos);
            }

            elementosDeGrupo = hashtableElementos.get(nroGrupo);
            if (elementosDeGrupo == null) {
                elementosDeGrupo = new ArrayList<>();
                hashtableElementos.put(nroGrupo, elementosDeGrupo);
            }
            // This check relies on Elemento equality, so two different objects with the same id
            // are both kept unless equals treats them as equal.
            if (!elementosDeGrupo.contains(elemento))
                elementosDeGrupo.add(elemento);
        }

        /**
         * An element that is already in the new-elements index under the same client and group is
         * not recorded as edited, because its latest state is the new entry itself.
         */
        public void agregarElementoEditadoA(int idCliente, int nroGrupo, Elemento elemento) {
            //Buscar por el id cliente, nroGrupo y id elemento en los nuevos.
            Elemento elementoEnNuevos = buscarElementoEn(mElementosNuevos, idCliente, nroGrupo, elemento.getId());
            // The check looks only at the exact group, not group -1, so a new element stored under
            // -1 can still be recorded as edited in another group.
            if (elementoEnNuevos != null)
                return; // Ignoro el elemento editado, porque figura entre los nuevos.
            Hashtable<Integer, ArrayList<Elemento>> hashtableElementos;
            ArrayList<Elemento> elementosDeGrupo;

            // Client and group entries are created on demand, as in agregarElementoA.
            hashtableElementos = mElementosEditados.get(idCliente);
            if (hashtableElementos == null) {
                hashtableElementos = new Hashtable<>();
                mElementosEditados.put(idCliente, hashtableElementos);
            }

            elementosDeGrupo = hashtableElementos.get(nroGrupo);
            if (elementosDeGrupo == null) {
                elementosDeGrupo = new ArrayList<>();
                hashtableElementos.put(nroGrupo, elementosDeGrupo);
            }

            //Elemento editado previamente con el mismo id
            Elemento elementoAReemplazar = null;

            //Recorro la lista de elementos previamente editados
            for (Elemento elementoAnterior : elementosDeGrupo)
                //Compare los id de los elementos hasta encontrar el buscado
                if (elementoAnterior.getId() == elemento.getId()) {
                    //Obtuve el elemento editado anteriormente
                    elementoAReemplazar = elementoAnterior;
                    // Stops at the first earlier edit with the same id; the edit kept is always
                    // the latest call's object.
                    break;
                }

            //Reemplazo el elemento editado
            if (elementoAReemplazar != null)
                elementosDeGrupo.remove(elementoAReemplazar);
            // After any earlier copy is removed, this guard only matters when the same object is
            // passed again.
            if (!elementosDeGrupo.contains(elemento))
                elementosDeGrupo.add(elemento);
        }

        /**
         * Mirrors agregarElementoA for the new-elements index; elements added here are later
         * preferred over edits with the same id in agregarElementoEditadoA.
         */
        public void agregarNuevoElementoA(int idCliente, int nroGrupo, Elemento elemento) {
            Hashtable<Integer, ArrayList<Elemento>> hashtableElementos;
            ArrayList<Elemento> elementosDeGrupo;

            hashtableElementos = mElementosNuevos.get(idCliente);
            if (hashtableElementos == null) {
                hashtableElementos = new Hashtable<>();
                mElementosNuevos.put(idCliente, hashtableElementos);
            }

            elementosDeGrupo = hashtableElementos.get(nroGrupo);
            if (elementosDeGrupo == null) {
                elementosDeGrupo = new ArrayList<>();
                hashtableElementos.put(nroGrupo, elementosDeGrupo);
            }
            if (!elementosDeGrupo.contains(elemento))
                elementosDeGrupo.add(elemento);
        }
        /**
         * Removes the first new element with the given id, then prunes empty levels so later
         * lookups see no stale client or group keys. Missing maps, clients or groups end the call
         * quietly.
         */
        public void quitarNuevoElementoDe(int idCliente, int nroGrupo, int idElemento) {

            if (mElementosNuevos == null)
                return;

            Hashtable<Integer, ArrayList<Elemento>> hashtableElementos;
            List<Elemento> elementosGrupo;
            Elemento elemento = null;

            // From here on hashtableElementos is non-null, which the final size check relies on.
            hashtableElementos = mElementosNuevos.get(idCliente);
            if (hashtableElementos == null) {
                return;
            }

            // Example: client 7 holds only group 2 with element 10; removing 10 empties the list,
            // so group 2 is dropped, then client 7 is dropped because it has no groups left.
            elementosGrupo = hashtableElementos.get(nroGrupo);
            if (elementosGrupo != null) {
                //Recorro la lista de elementos nuevos
                for (Elemento elementoAnterior : elementosGrupo) {
                    //Compare los id de los elementos hasta encontrar el buscado
                    if (elementoAnterior.getId() == idElemento) {
                        //Obtuve el elemento buscado
                        elemento = elementoAnterior;
                        // The loop breaks right after the match, so removing outside the loop does
                        // not disturb the iteration.
                        break;
                    }
                }

                //Quito el elemento encontrado
                if (elemento != null)
                    elementosGrupo.remove(elemento);

                //Controlo si lo que quede en la lista esta vacio, si se encuentra vacio lo remuevo la lista
                if (elementosGrupo.size() == 0)
                    hashtableElementos.remove(nroGrupo);
            }

            //Controlo si lo que quede en la lista esta vacio, si se encuentra vacio lo remuevo la lista
            if (hashtableElementos.size() == 0)
                mElementosNuevos.remove(idCliente);

        }
        /**
         * Same removal and pruning as quitarNuevoElementoDe, applied to the edited-elements index.
         */
        public void quitarElementoModificadoDe(int idCliente, int nroGrupo, int idElemento) {

            if (mElementosEditados == null)
                return;

            Hashtable<Integer, ArrayList<Elemento>> hashtableElementos;
            List<Elemento> elementosGrupo;
            Elemento elemento = null;

            hashtableElementos = mElementosEditados.get(idCliente);
            if (hashtableElementos == null) {
                return;
            }

            // A missing group skips the removal, but the client entry is still dropped below if it
            // already had no groups.
            elementosGrupo = hashtableElementos.get(nroGrupo);
            if (elementosGrupo != null) {
                //Recorro la lista de elementos editados
                for (Elemento elementoAnterior : elementosGrupo) {
                    //Compare los id de los elementos hasta encontrar el buscado
                    if (elementoAnterior.getId() == idElemento) {
                        //Obtuve el elemento editado anteriormente
                        elemento = elementoAnterior;
                        break;
                    }
                }

                //Quito el elemento editado
                if (elemento != null)
                    elementosGrupo.remove(elemento);

                //Controlo si lo que quede en la lista esta vacio, si se encuentra vacio lo remuevo la lista
                if (elementosGrupo.size() == 0)
                    hashtableElementos.remove(nroGrupo);
            }

            //Controlo si lo que quede en la lista esta vacio, si se encuentra vacio lo remuevo la lista
            if (hashtableElementos.size() == 0)
                mElementosEditados.remove(idCliente);

        }

        /**
         * Returns the live map; edits to it change this index directly.
         */
        public Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> getElementos() {
            return mElementos;
        }

        /**
         * Replaces the index without copying; a null value is tolerated by the search helpers but
         * not by buscarElementosDeCliente or agregarElementoA.
         */
        public void setElementos(Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementos) {
            this.mElementos = elementos;
        }

        public Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> getElementosNuevos() {
            return mElementosNuevos;
        }

        /**
         * Returns the live list for one client and group, or null when the client is missing, has
         * no groups, or lacks that group.
         */
        public ArrayList<Elemento> getElementosNuevosDe(int idCliente, int nroGrupo) {
            Hashtable<Integer, ArrayList<Elemento>> hashtable = mElementosNuevos.get(idCliente);
            // The size check only avoids a lookup on an empty client table; the result is null
            // either way in that case.
            if (hashtable != null && hashtable.size() > 0)
                return hashtable.get(nroGrupo);
            return null;
        }

        public void setElementosNuevos(Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosNuevos) {
            this.mElementosNuevos = elementosNuevos;
        }

        public Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> getElementosEditados() {
            return mElementosEditados;
        }

        /**
         * Same as getElementosNuevosDe but reads the edited index; the returned list is live, so
         * changes to it change the index.
         */
        public ArrayList<Elemento> getElementosEditadosDe(int idCliente, int nroGrupo) {
            Hashtable<Integer, ArrayList<Elemento>> hashtable = mElementosEditados.get(idCliente);
            if (hashtable != null && hashtable.size() > 0)
                return hashtable.get(nroGrupo);
            return null;
        }

        /**
         * Replaces the edited index without copying; the removal methods handle null, but
         * agregarElementoEditadoA does not.
         */
        public void setElementosEditados(Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosEditados) {
            this.mElementosEditados = elementosEditados;
        }
    }
}
