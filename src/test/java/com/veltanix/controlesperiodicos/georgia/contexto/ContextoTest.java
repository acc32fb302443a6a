/*
 * Checks Contexto's logic without a server. The tests cover merging a downloaded control list into
 * the local one, the BusquedaElemento lookup of downloaded, new and edited elements, saving a
 * session to disk and loading it back, finding an inspection with no puesto, and the rule that
 * only one context can be open. Some tests build ContextoDebug, BusquedaElemento or model objects
 * with new; the others open the current Contexto in debug mode, so login and sync use built-in
 * sample data, and cerrar closes it after each test.
 */
package com.veltanix.controlesperiodicos.georgia.contexto;

import android.content.Context;
import android.preference.PreferenceManager;

import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Empresa;
import com.veltanix.controlesperiodicos.georgia.modelo.Sector;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.EquipoExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.PuestoExtintor;
import com.veltanix.controlesperiodicos.georgia.util.StorageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ContextoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void cerrar() {
        // The merge and lookup tests build their objects with new and may leave no current
        // context, hence the null check.
        if (Contexto.getCurrentContext() != null)
            Contexto.getCurrentContext().cerrarContexto();
    }

    private Contexto abrirEnModoDebug() {
        // The preference is written with commit before the context is opened, so the new context
        // already sees debug mode.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("modo_debug", true).commit();
        return Contexto.abrirNuevoContexto(context);
    }

    /** Control 1 with one sector 10 holding puestos and their inspections (ids = puesto id * 10). */
    private static ControlPeriodico control(int id, int... puestos) {
        Sector sector = new Sector(10, "1", "Planta baja");
        for (int idPuesto : puestos) {
            PuestoExtintor puesto = new PuestoExtintor();
            puesto.setId(idPuesto);
            puesto.setNumero("P" + idPuesto);
            sector.addPuesto(puesto);
            Inspeccion inspeccion = new InspeccionExtintor();
            // For example, puestos 1, 2 and 3 give inspections 10, 20 and 30, all in sector 10.
            inspeccion.setId(idPuesto * 10);
            inspeccion.setPuesto(puesto);
            sector.addInspeccion(inspeccion);
        }
        ControlPeriodico control = new ControlPeriodico();
        control.setId(id);
        // Every control gets the same empresa 5 holding this one sector.
        control.setEmpresa(new Empresa(5, "Cliente", new ArrayList<>(Arrays.asList(sector))));
        return control;
    }

    @Test
    public void elMergeDeUnaSincronizacionQuitaLoObsoletoAgregaLoNuevoYConservaLoIniciado() {
        Contexto contexto = new ContextoDebug();
        // Local control 1 has puestos 1, 2 and 3, an extra sector 11, and inspection 20 started
        // with observations. Control 2 exists only on the device.
        ControlPeriodico local = control(1, 1, 2, 3);
        Sector sectorLocal = local.getEmpresa().getSectores().get(0);
        local.getEmpresa().addSector(new Sector(11, "2", "Obsoleto"));
        sectorLocal.buscarInspeccion(20).setEstado(1);
        sectorLocal.buscarInspeccion(20).setObservaciones("ya iniciada");
        contexto.setControles(new ArrayList<>(Arrays.asList(local, control(2, 7))));

        // Received: control 1 with puestos 2, 3 and 4 plus a new sector 12, and control 3. The
        // merge must drop control 2 and add 3. In control 1 it must remove sector 11 and puesto 1
        // with inspection 10, add puesto 4 with inspection 40, and keep started inspection 20 with
        // its observations.
        ControlPeriodico recibido = control(1, 2, 3, 4);
        Sector sectorNuevo = new Sector(12, "3", "Nuevo");
        recibido.getEmpresa().addSector(sectorNuevo);
        contexto.mergeControlesCon(new ArrayList<>(Arrays.asList(recibido, control(3, 9))));

        List<Integer> controles = new ArrayList<>();
        for (ControlPeriodico c : contexto.mControles) controles.add(c.getId());
        assertEquals(Arrays.asList(1, 3), controles);

        Empresa empresa = contexto.buscarControl(1).getEmpresa();
        assertNull(empresa.buscarSector(11));
        assertSame(sectorNuevo, empresa.buscarSector(12));
        Sector sector = empresa.buscarSector(10);
        assertNull(sector.buscarPuesto(1));
        assertNull(sector.buscarInspeccion(10));
        assertNotNull(sector.buscarPuesto(4));
        assertNotNull(sector.buscarInspeccion(40));
        Inspeccion iniciada = sector.buscarInspeccion(20);
        assertEquals("ya iniciada", iniciada.getObservaciones());
        // The kept inspection points at the puesto that replaced its old one.
        assertSame(sector.buscarPuesto(2), iniciada.getPuesto());
        // That leaves three inspections: 20, 30 and 40.
        assertEquals(3, sector.getCantidadDeInspeccionesTotales());
    }

    @Test
    public void laBusquedaDeElementosDistingueNuevosYEditados() {
        // Built directly over three empty Hashtables, with no Contexto involved.
        Contexto.BusquedaElemento busqueda = new Contexto.BusquedaElemento(new Hashtable<>(), new Hashtable<>(), new Hashtable<>());
        EquipoExtintor descargado = new EquipoExtintor(66, 1, 1);
        descargado.setNroElemento("AB1");
        // Elements are keyed by cliente and then by grupo; here that is cliente 5, grupo 9.
        busqueda.agregarElementoA(5, 9, descargado);
        EquipoExtintor nuevo = new EquipoExtintor(-50, 1, 1);
        nuevo.setNroElemento("N1");
        busqueda.agregarNuevoElementoA(5, -1, nuevo);

        // Lookup by number ignores case, so 'ab1' finds 'AB1'.
        assertSame(descargado, busqueda.buscarElementoPorNumero(5, 9, "ab1"));
        assertEquals(Arrays.<Elemento>asList(descargado), busqueda.buscarElementosDeCliente(5, 9));
        // Grupo -1 is the fallback for nuevos and editados.
        assertSame(nuevo, busqueda.buscarElementoNuevo(5, 9, -50));
        busqueda.agregarElementoEditadoA(5, 9, descargado);
        assertSame(descargado, busqueda.buscarElementoModificado(5, 9, 66));
        EquipoExtintor otroEditado = new EquipoExtintor(77, 2, 1);
        busqueda.agregarElementoEditadoA(5, -1, otroEditado);
        assertSame(otroEditado, busqueda.buscarElementoModificado(5, 9, 77));

        // An edit of a nuevo is ignored: it is published as a nuevo.
        busqueda.agregarElementoEditadoA(5, -1, nuevo);
        assertNull(busqueda.buscarElementoModificado(5, -1, -50));

        // Removing the last element of a grupo and cliente prunes the empty buckets.
        busqueda.quitarNuevoElementoDe(5, -1, -50);
        assertFalse(busqueda.getElementosNuevos().containsKey(5));
        busqueda.quitarElementoModificadoDe(5, 9, 66);
        busqueda.quitarElementoModificadoDe(5, -1, 77);
        assertTrue(busqueda.getElementosEditados().isEmpty());
    }

    @Test
    public void laSesionPersistidaSeRecuperaConControlesEquiposYConfiguracion() throws Exception {
        Contexto contexto = abrirEnModoDebug();
        // In debug mode, login and sync use sample data, and the sync's result is not checked
        // here.
        contexto.login("ana", "clave", context);
        contexto.sincronizarDatos(context);
        int idControl = contexto.getControlesPeriodicos().get(0).getId();
        // The session is saved under the user name before logout and close, so the next context
        // can only get it from disk.
        contexto.persistirSesionEnDisco();
        contexto.logout();
        contexto.cerrarContexto();

        Contexto recuperado = Contexto.abrirNuevoContexto(context);
        // A user with no saved session loads nothing and leaves the context empty. Deleting a
        // session that was never saved must not throw.
        assertFalse(recuperado.cargarSesionDeDisco("desconocido"));
        StorageUtil.eliminarSesionPersistida("desconocido"); // no folder, nothing to delete
        assertTrue(recuperado.getControlesPeriodicos().isEmpty());

        assertTrue(recuperado.cargarSesionDeDisco("ana"));
        assertEquals(idControl, recuperado.getControlesPeriodicos().get(0).getId());
        // The saved session also holds equipos, so number 123 is found again by cliente 5, grupo
        // 10 and id 66.
        assertEquals("123", recuperado.getBusquedaExtintores().buscarElemento(5, 10, 66).getNroElemento());
        // The debug sync turns barcodes on; the default configuration has them off.
        assertTrue(recuperado.getConfiguraciones().getUsarCodigoDeBarrasEnPuestos());
    }

    @Test
    public void unaInspeccionSinPuestoSeEncuentraPorSuId() {
        // Inspection 30 of puesto 3 loses its puesto. The search must still find it by id in
        // sector 10 and report idPuesto 0.
        Empresa empresa = control(1, 3).getEmpresa();
        empresa.buscarSector(10).buscarInspeccion(30).setPuesto(null);
        Empresa.ResultadoBusquedaPuesto resultado = empresa.buscarSectorPorInspeccion(30);
        assertEquals(Arrays.asList(10, 30, 0), Arrays.asList(resultado.idSector, resultado.idInspeccion, resultado.idPuesto));
    }

    @Test(expected = IllegalStateException.class)
    public void soloPuedeHaberUnContextoAbierto() {
        // The first open registers the current context, so opening another before cerrarContexto
        // throws.
        abrirEnModoDebug();
        Contexto.abrirNuevoContexto(context);
    }
}
