/*
 * Simulates the backend in memory so the app can run without a server. login and sincronizarDatos
 * each wait half a second and then succeed unless a cancel arrived during the wait. A successful
 * sync replaces the settings and clears the controls list. It then registers an extinguisher
 * catalogue and a lookup table of equipment, and builds one programmed ControlPeriodico with two
 * sectors of puestos and inspections. The puestos refer back to the catalogue ids and the
 * equipment ids, so the two loaders must agree on those numbers. The user name, login flag and
 * controls list it updates are inherited from Contexto.
 */
package com.veltanix.controlesperiodicos.georgia.contexto;

import android.content.Context;

import com.veltanix.controlesperiodicos.georgia.modelo.Configuraciones;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Empresa;
import com.veltanix.controlesperiodicos.georgia.modelo.EstadoControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Sector;
import com.veltanix.controlesperiodicos.georgia.modelo.TipoControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.CapacidadExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.EquipoExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionBIE;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionSector;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.PuestoBIE;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.PuestoExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.PuestoSector;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

class ContextoDebug extends Contexto {

    /**
     * Length of the fake network delay in ms, shared by login and sincronizarDatos.
     */
    private final static int MILLIS_ESPERA_SIMULADA = 500;

    /**
     * Client 5 and branch 10 are the keys of the equipment table built in cargarDatosDeEjemplo,
     * and they match the id and branch given to the Empresa in
     * cargarInspeccionesYPuestosParaControl.
     */
    private final static int ID_CLIENTE_EJEMPLO_1 = 5;
    private final static int ID_SUCURSAL_EJEMPLO_1 = 9;
    private final static int ID_SUCURSAL_EJEMPLO_2 = 10;
    private final static int ID_MANGUERA_EJEMPLO_1 = 55;
    /**
     * Equipment ids: 66 is assigned to the first extinguisher puesto and 77 to the second.
     */
    private final static int ID_EXTINTOR_EJEMPLO_1 = 66;
    private final static int ID_EXTINTOR_EJEMPLO_2 = 77;

    /**
     * Source of every id and number in the sample control, so these values change on each sync.
     */
    private Random mRandom = new Random();
    /**
     * Cancel flag shared by login and sincronizarDatos; volatile so a write from another thread
     * during the wait is seen once the sleep ends.
     */
    private volatile boolean mRequestCancelado = false;

    @Override
    public void login(String username, String password, Context currentActivity) throws LoginException, RequestCanceladoException {

        // Reset on entry, so only a cancel that arrives during the wait aborts this login; a
        // cancel made before the call is forgotten.
        mRequestCancelado = false;
        try {
            Thread.sleep(MILLIS_ESPERA_SIMULADA);
        } catch (InterruptedException e) {
            // An interrupt of the waiting thread counts the same as a cancel.
            mRequestCancelado = true;
        }

        if (mRequestCancelado) {
            throw new RequestCanceladoException("Request cancelado");
        }

        // Any username is accepted and the password is never read; the user is stored only after
        // the wait passed without a cancel.
        this.mUsername = username;

        mLoggedIn = true;
    }

    @Override
    public void cancelarLogin() {
        // Only sets the flag: a waiting login throws when its sleep ends, not at the moment of
        // this call.
        mRequestCancelado = true;
    }

    @Override
    public void logout() {
        mUsername = "";
        mLoggedIn = false;
    }

    @Override
    public boolean sincronizarDatos(final Context currentActivity) {
        // Same flag as login, so a cancelarLogin made during the wait also makes this sync return
        // false, with nothing loaded.
        mRequestCancelado = false;
        try {
            Thread.sleep(MILLIS_ESPERA_SIMULADA);
        } catch (InterruptedException e) {
            mRequestCancelado = true;
        }

        if (mRequestCancelado) {
            return false;
        }

        Configuraciones configuraciones = new Configuraciones();
        configuraciones.setFotosEnPuestosObligatorias(false);
        configuraciones.setUsarCodigoDeBarrasEnPuestos(true);
        configuraciones.setCargaDePesoEquiposCO2Obligatoria(false);
        setConfiguraciones(configuraciones);
        // Clearing before loading means each sync leaves exactly one control in the list, the one
        // added by cargarInspeccionesYPuestosParaControl, instead of adding to earlier ones.
        mControles.clear();

        // Catalogue and equipment are registered first; the control built next refers to their ids
        // (equipment 66 and 77, types 2 and 3, capacities 1 and 4).
        cargarDatosDeEjemplo();
        cargarInspeccionesYPuestosParaControl();

        return true;
    }

    @Override
    public void cancelarSync() {
    }

    private void cargarDatosDeEjemplo() {

        //Info elementos
        ArrayList<TipoElemento> tipos = new ArrayList<TipoElemento>();
        // Type ids are what puestos ask for: id 2 equals TipoElemento.ID_TIPO_EQUIPO_EXTINTOR_CO2,
        // and getTipoElemento(2) returns the entry named CO2.
        tipos.add(new TipoElemento(1, "Agua"));
        tipos.add(new TipoElemento(2, "CO2"));
        tipos.add(new TipoElemento(3, "Espuma"));

        ArrayList<MarcaElemento> marcas = new ArrayList<>();
        marcas.add(new MarcaElemento(1, "Marca 1"));
        marcas.add(new MarcaElemento(2, "Marca 3"));
        marcas.add(new MarcaElemento(3, "Marca 6"));

        ArrayList<CapacidadExtintor> capacidades = new ArrayList<>();
        // Capacity ids map to sizes, so getCapacidad(2) returns 15.0 for the extintor given
        // setIdCapacidad(2), and getCapacidad(4) returns 25.0.
        capacidades.add(new CapacidadExtintor(1, 10.0));
        capacidades.add(new CapacidadExtintor(2, 15.0));
        capacidades.add(new CapacidadExtintor(3, 20.0));
        capacidades.add(new CapacidadExtintor(4, 25.0));

        InfoExtintor info = new InfoExtintor();
        info.setTiposDisponibles(tipos);
        info.setMarcasDisponibles(marcas);
        info.setCapacidadesDisponibles(capacidades);
        setInfoExtintores(info);

        //Equipos
        //1
        EquipoExtintor extintorDeAgua = new EquipoExtintor(ID_EXTINTOR_EJEMPLO_1, 1, 1);
        extintorDeAgua.setNroElemento("123");
        extintorDeAgua.setIdCapacidad(2);
        extintorDeAgua.setCodigoInterno("2256");
        extintorDeAgua.setFechaFabricacion("00");
        //2
        EquipoExtintor extintorDeCO2 = new EquipoExtintor(ID_EXTINTOR_EJEMPLO_2, 2, 3);
        extintorDeCO2.setNroElemento("6666");
        extintorDeCO2.setIdCapacidad(1);
        extintorDeCO2.setCodigoInterno("123987");
        extintorDeCO2.setFechaFabricacion("88");

        //Elementos de la sucursal de ejemplo
        ArrayList<Elemento> equipos = new ArrayList<>();
        // Both extintores go into one list, which becomes the value for branch 10.
        equipos.add(extintorDeAgua);
        equipos.add(extintorDeCO2);

        //Preparo los elementos por cliente_peticion
        Hashtable<Integer, ArrayList<Elemento>> elementosPorClientePeticion = new Hashtable<>();
        // Inner table from branch id to its equipment; only branch 10 has entries.
        elementosPorClientePeticion.put(ID_SUCURSAL_EJEMPLO_2, equipos);

        //Preparo los elementos por cliente
        Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosPorIdCliente = new Hashtable<>();
        // Outer table from client id to its branch table, giving the path client 5, then branch
        // 10, to the two extintores.
        elementosPorIdCliente.put(ID_CLIENTE_EJEMPLO_1, elementosPorClientePeticion);

        // The other two tables are passed empty, so only the first one holds sample data.
        setBusquedaExtintores(new BusquedaElemento(elementosPorIdCliente, new Hashtable<>(),
                new Hashtable<>()));
    }

    private void cargarInspeccionesYPuestosParaControl() {
        ControlPeriodico controlPeriodico = new ControlPeriodico();
        // Id and control number are drawn separately, each in 0..499.
        controlPeriodico.setId(mRandom.nextInt(500));
        controlPeriodico.setTipoControl(TipoControlPeriodico.CONTROL);
        controlPeriodico.setEstadoControl(EstadoControlPeriodico.PROGRAMADA);
        controlPeriodico.setFechaProgramacion(new Date());
        controlPeriodico.setNumeroControl(mRandom.nextInt(500));
        controlPeriodico.setOrden(22);

        List<Sector> sectores = new ArrayList<Sector>();

        // Sector id and its text number are two separate draws in 0..499; the number is formatted
        // with the default locale, e.g. 318 becomes "318".
        Sector sectorExtintores = new Sector(mRandom.nextInt(500), NumberFormat.getInstance().format(mRandom.nextInt(500)), "Sector Extintores");
        // Puestos and inspections are attached before the sector joins the list; this sector ends
        // with three puesto and inspection pairs.
        cargarInspeccionesYPuestosDeExtintores(sectorExtintores);
        sectores.add(sectorExtintores);

        Sector sectorTyM = new Sector(mRandom.nextInt(500), NumberFormat.getInstance().format(mRandom.nextInt(500)), "Sector Hidrantes");
        // The second sector gets one BIE pair and one sector pair.
        cargarInspeccionesYPuestosDeTyM(sectorTyM);
        sectores.add(sectorTyM);

        // Client id 5 equals ID_CLIENTE_EJEMPLO_1, the outer key of the equipment table.
        Empresa empresa = new Empresa(5, "Cliente Demo", "SF", "", "Calle Ejemplo 100", "Responsable Demo", "10hs a 20hs", sectores);
        empresa.setTipoVerificacionElemento(2);
        empresa.setIdSucursal(ContextoDebug.ID_SUCURSAL_EJEMPLO_2);
        controlPeriodico.setEmpresa(empresa);

        // Adds through the getter, which returns mControles itself, so the control lands in the
        // list cleared by sincronizarDatos.
        getControlesPeriodicos().add(controlPeriodico);
    }

    private void cargarInspeccionesYPuestosDeExtintores(Sector sectorExtintores) {

        //Puestos de extintores
        PuestoExtintor puestoExtintores = new PuestoExtintor();
        // Id drawn in 0..999 and reused as the displayed number, so id 742 shows as "742".
        puestoExtintores.setId(mRandom.nextInt(1000));
        puestoExtintores.setHabilitado(true);
        puestoExtintores.setNumero(NumberFormat.getInstance().format(puestoExtintores.getId()));
        // Equipment 66 was registered with capacity id 2 (15.0); this puesto requires type 2 (CO2)
        // and capacity 1 (10.0) from the catalogue lists.
        puestoExtintores.setIdEquipo(ID_EXTINTOR_EJEMPLO_1);
        puestoExtintores.setUbicacion("Atras");
        puestoExtintores.setIdTipoEquipoRequerido(TipoElemento.ID_TIPO_EQUIPO_EXTINTOR_CO2);
        puestoExtintores.setIdCapacidadRequerida(1);
        sectorExtintores.addPuesto(puestoExtintores);

        //Inspeccion para puestoExtintores
        InspeccionExtintor inspeccionExtintor = new InspeccionExtintor();
        inspeccionExtintor.setId(mRandom.nextInt(1000));
        // The inspection points at its puesto, and both go into the same sector; each puesto in
        // this sample gets exactly one inspection.
        inspeccionExtintor.setPuesto(puestoExtintores);
        sectorExtintores.addInspeccion(inspeccionExtintor);
        //Fin Puestos de extintores

        //Puestos de extintores
        PuestoExtintor puestoExtintor2 = new PuestoExtintor();
        puestoExtintor2.setId(mRandom.nextInt(1000));
        puestoExtintor2.setHabilitado(true);
        puestoExtintor2.setNumero(NumberFormat.getInstance().format(puestoExtintor2.getId()));
        // Equipment 77 was registered with capacity id 1 (10.0); this puesto requires type 3
        // (Espuma) and capacity 4 (25.0).
        puestoExtintor2.setIdEquipo(ID_EXTINTOR_EJEMPLO_2);
        puestoExtintor2.setUbicacion("");
        puestoExtintor2.setIdTipoEquipoRequerido(3);
        puestoExtintor2.setIdCapacidadRequerida(4);
        sectorExtintores.addPuesto(puestoExtintor2);

        //Inspeccion para puestoExtintores
        InspeccionExtintor inspeccionExtintor2 = new InspeccionExtintor();
        inspeccionExtintor2.setId(mRandom.nextInt(1000));
        inspeccionExtintor2.setPuesto(puestoExtintor2);
        sectorExtintores.addInspeccion(inspeccionExtintor2);
        //Fin Puestos de extintores

        //Puestos de sector
        PuestoSector puestoSector = new PuestoSector();
        // The sector-level puesto gets no equipment, type or capacity, only an id, a number and a
        // location.
        puestoSector.setId(mRandom.nextInt(1000));
        puestoSector.setHabilitado(true);
        puestoSector.setNumero(NumberFormat.getInstance().format(puestoSector.getId()));
        puestoSector.setUbicacion("");
        sectorExtintores.addPuesto(puestoSector);
        //Inspeccion para puestoSector
        InspeccionSector inspeccion = new InspeccionSector();
        inspeccion.setId(mRandom.nextInt(1000));
        inspeccion.setPuesto(puestoSector);
        sectorExtintores.addInspeccion(inspeccion);
        //Fin Puestos de sector
    }

    private void cargarInspeccionesYPuestosDeTyM(Sector tyMSector) {
        //Inspecciones y puestos de vario
        PuestoBIE puestoBIE = new PuestoBIE();
        // Like the sector puesto, the BIE puesto gets no equipment id; its number again comes from
        // its own random id.
        puestoBIE.setId(mRandom.nextInt(1000));
        puestoBIE.setHabilitado(true);
        puestoBIE.setNumero(NumberFormat.getInstance().format(puestoBIE.getId()));
        puestoBIE.setUbicacion("Arriba");
        tyMSector.addPuesto(puestoBIE);
        //Inspeccion para puestoBIE
        InspeccionBIE inspeccionBIE = new InspeccionBIE();
        inspeccionBIE.setId(mRandom.nextInt(1000));
        inspeccionBIE.setPuesto(puestoBIE);
        tyMSector.addInspeccion(inspeccionBIE);
        //Fin inspecciones y puestos de vario

        //Puestos de sector
        PuestoSector puestoSector = new PuestoSector();
        puestoSector.setId(mRandom.nextInt(1000));
        puestoSector.setHabilitado(true);
        puestoSector.setNumero(NumberFormat.getInstance().format(puestoSector.getId()));
        puestoSector.setUbicacion("");
        tyMSector.addPuesto(puestoSector);
        //Inspeccion para puestoSector
        InspeccionSector inspeccion = new InspeccionSector();
        inspeccion.setId(mRandom.nextInt(1000));
        inspeccion.setPuesto(puestoSector);
        tyMSector.addInspeccion(inspeccion);
        //Fin Puestos de sector
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove items change this context's
     * controls.
     */
    @Override
    public List<ControlPeriodico> getControlesPeriodicos() {
        return mControles;
    }
}
