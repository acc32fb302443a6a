/*
 * Runs the app end to end in production mode against the server process that the ServidorDePrueba
 * rule starts on a free port for each test. The tests cover a failed login, the sync on login, an
 * offline login from a saved session, publishing new sectors, puestos, equipos and finished
 * inspections with their photos, and sync failures. Some tests drive the screens through the
 * Pantallas helpers and Robolectric shadows, while others call Contexto directly through
 * sesionSincronizada. The current Contexto is process-wide state, so cerrar waits for background
 * work and then closes whatever context a test left open before the next test opens its own.
 */
package com.veltanix.controlesperiodicos.georgia;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.contexto.ContextoProduccion;
import com.veltanix.controlesperiodicos.georgia.cp.ControlesActivity;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Empresa;
import com.veltanix.controlesperiodicos.georgia.modelo.ModeloIdentificable;
import com.veltanix.controlesperiodicos.georgia.modelo.Sector;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.EquipoExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.EstadoInspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionConElemento;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.PuestoExtintor;
import com.veltanix.controlesperiodicos.georgia.util.FileUploadService;
import com.veltanix.controlesperiodicos.georgia.util.RandomTempIdGenerator;
import com.veltanix.controlesperiodicos.georgia.util.StorageUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static com.veltanix.controlesperiodicos.georgia.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Production mode (debug off) against the stand-in web service, fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public class ProduccionTest {

    /**
     * As a JUnit rule, it gives each test its own server process with fresh data, and it sets the
     * modo_debug and ws_url preferences before the test body runs. Tests stop or restart the
     * server through this field.
     */
    @Rule
    public final ServidorDePrueba servidor = new ServidorDePrueba();

    /**
     * The Robolectric application, used both for direct Contexto calls and for the connectivity
     * service shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void cerrar() {
        esperarTareas(); // a sync saves the session in the background, from the open Contexto
        // A second abrirNuevoContexto while one is open throws IllegalStateException, as
        // ContextoTest checks, so each test must close its context. A failed login leaves no
        // context, hence the null check.
        if (Contexto.getCurrentContext() != null)
            Contexto.getCurrentContext().cerrarContexto();
    }

    /** Logs in as the inspector and waits for the sync on login to list the controls. */
    private static ControlesActivity ingresarYSincronizar(LoginActivity login) {
        // This goes through the login screen, so the login's own sync runs in the background, and
        // the list only counts as ready once its adapter is set.
        ControlesActivity controles = ingresar(login, "inspector", "inspector123");
        ListView lista = controles.findViewById(R.id.listview);
        // The server data gives this inspector two controls (1003 belongs to the supervisor), so a
        // count of 2 marks the end of the sync. An offline login also yields 2, with the controls
        // coming from the saved session.
        esperar(() -> lista.getAdapter() != null && lista.getCount() == 2);
        return controles;
    }

    /**
     * Opens a Contexto without any screen, then logs in and syncs on the calling thread. The sync
     * must succeed so that each test starts from the server's data before it changes the model.
     */
    private Contexto sesionSincronizada() throws Exception {
        Contexto contexto = Contexto.abrirNuevoContexto(app);
        contexto.login("inspector", "inspector123", app);
        assertTrue(contexto.sincronizarDatos(app));
        return contexto;
    }

    /**
     * Collects each object's id in list order, so the assertions also check the order the sync
     * built.
     */
    private static List<Integer> ids(List<? extends ModeloIdentificable> objetos) {
        List<Integer> ids = new ArrayList<>();
        for (ModeloIdentificable objeto : objetos) ids.add(objeto.getId());
        return ids;
    }

    @Test
    public void unaPasswordIncorrectaDaSuMensaje() {
        // A wrong password must leave no open Contexto and must start no other screen.
        LoginActivity login = iniciarApp();
        assertEquals("Usuario o password incorrecto", ingresoFallido(login, "inspector", "inspector124"));
        assertNull(Contexto.getCurrentContext());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void trasIngresarEnLineaElMismoUsuarioIngresaSinRedYVeSuSesionGuardada() {
        LoginActivity login = iniciarApp();
        ControlesActivity controles = ingresarYSincronizar(login);
        // The session save that follows the sync has to finish before logging out; otherwise the
        // offline login below has no saved session to read.
        esperarTareas();
        // Logging out asks for confirmation, and the positive button accepts it.
        shadowOf(controles).clickMenuItem(R.id.menu_salir);
        pulsar((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        shadowOf(controles).getNextStartedActivity(); // back to the login screen, which stays open here

        // The server is stopped and the connectivity shadow reports a disconnected Wi-Fi network,
        // so the second login cannot reach the server.
        servidor.detener();
        ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(red).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // The same user logs in on the same login screen, so the session saved by the first login
        // can be loaded.
        ListView lista = ingresarYSincronizar(login).findViewById(R.id.listview);

        // The offline session id marks a login that never reached the server. The toast says no
        // sync took place, yet the list still shows control 41 and the second control's company,
        // read from the saved session.
        assertEquals(ContextoProduccion.OFFLINE_SESSION_ID, ((ContextoProduccion) Contexto.getCurrentContext()).getSessionId());
        assertEquals("El dispositivo no se encuentra conectado a internet. No se realizó la sincronizacion.", ShadowToast.getTextOfLatestToast());
        assertEquals(41, ((ControlPeriodico) lista.getItemAtPosition(0)).getNumeroControl());
        assertEquals("Hospital San Roque", ((ControlPeriodico) lista.getItemAtPosition(1)).getEmpresa().getNombre());
    }

    @Test
    public void laSincronizacionAlIngresarBajaLosDatosDelServidor() {
        // The sync that runs at login fills the current Contexto that the rest of the test reads.
        ingresarYSincronizar(iniciarApp());
        Contexto contexto = Contexto.getCurrentContext();
        assertNull(contexto.buscarControl(1003)); // the supervisor's
        assertEquals(42, contexto.buscarControl(1002).getNumeroControl());

        // Control 1001 carries the whole tree: the empresa with its sucursal, then sectors, then
        // puestos and inspections, each in the server's order.
        Empresa empresa = contexto.buscarControl(1001).getEmpresa();
        assertEquals("Metalúrgica del Sur SA", empresa.getNombre());
        assertEquals(601, empresa.getIdSucursal());
        Sector produccion = empresa.buscarSector(801);
        assertEquals("Producción", produccion.getNombre());
        assertEquals(Arrays.asList(901, 902, 903, 904), ids(produccion.getPuestos()));
        assertEquals(Arrays.asList(1101, 1102, 1103, 1104), ids(produccion.getInspecciones()));
        // assertSame checks that the inspection's puesto is the very object the sector lists, not
        // an equal copy.
        assertSame(produccion.buscarPuesto(902), produccion.buscarInspeccion(1102).getPuesto());
        assertEquals(703, ((PuestoExtintor) produccion.buscarPuesto(902)).getIdEquipo());
        assertEquals(Arrays.asList(1105), ids(empresa.buscarSector(802).getInspecciones()));

        // Equipos are looked up by cliente 501 and sucursal 601. Marcas come from the catalogue by
        // id, and the configuration flags arrive in the same download.
        Contexto.BusquedaElemento equipos = contexto.getBusquedaExtintores();
        assertEquals(Arrays.asList(701, 702, 703), ids(equipos.buscarElementosDeCliente(501, 601)));
        assertEquals("E-0703", equipos.buscarElemento(501, 601, 703).getNroElemento());
        assertEquals("Fuegostop", contexto.getInfoExtintores().getMarcaElemento(3).getNombre());
        assertTrue(contexto.getConfiguraciones().getFotosEnPuestosObligatorias());
    }

    @Test
    public void unSectorUnPuestoYEquiposHechosEnLaAppSePublicanConLosIdsDelServidor() throws Exception {
        Contexto contexto = sesionSincronizada();
        Empresa empresa = contexto.buscarControl(1001).getEmpresa();
        // Objects made on the device take ids from RandomTempIdGenerator, and publishing must
        // replace those ids with the ones the server assigns.
        Sector sector = new Sector(RandomTempIdGenerator.getNewId(), "3", "Depósito");
        PuestoExtintor puesto = new PuestoExtintor();
        puesto.setId(RandomTempIdGenerator.getNewId());
        puesto.setNumero("1");
        sector.addPuesto(puesto);
        empresa.addSector(sector);
        Contexto.BusquedaElemento equipos = contexto.getBusquedaExtintores();
        EquipoExtintor nuevo = new EquipoExtintor(RandomTempIdGenerator.getNewId(), 1, 2);
        nuevo.setNroElemento("E-0900");
        // The nuevo goes into the new elements and the downloaded equipo 702 into the edited ones.
        // Both stay pending until a sync publishes them.
        equipos.agregarNuevoElementoA(501, 601, nuevo);
        EquipoExtintor editado = (EquipoExtintor) equipos.buscarElemento(501, 601, 702);
        editado.setCodigoInterno("MS-22");
        equipos.agregarElementoEditadoA(501, 601, editado);

        assertTrue(contexto.sincronizarDatos(app));

        // The test expects ids from 1110 up, issued by the server. Since it still holds the same
        // objects, their temporary ids must have been replaced in place.
        assertTrue(sector.getId() >= 1110 && puesto.getId() >= 1110 && nuevo.getId() >= 1110);
        // The download after publishing keeps only what the server holds, with the server's values.
        assertEquals("1", empresa.buscarSector(sector.getId()).buscarPuesto(puesto.getId()).getNumero());
        // After publishing, both pending lists must be empty, while the new and edited values
        // survive the download that followed.
        equipos = contexto.getBusquedaExtintores();
        assertEquals("E-0900", equipos.buscarElemento(501, 601, nuevo.getId()).getNroElemento());
        assertEquals("MS-22", equipos.buscarElemento(501, 601, 702).getCodigoInterno());
        assertTrue(equipos.getElementosNuevos().isEmpty());
        assertTrue(equipos.getElementosEditados().isEmpty());
    }

    @Test
    public void unaInspeccionTerminadaSePublicaYSuFotoLlegaAlServidor() throws Exception {
        Contexto contexto = sesionSincronizada();
        // The photo is written as a real 8x8 JPEG under the inspector's pics folder in the app's
        // base path. Its bytes are kept so they can be compared with what the server stores.
        File foto = new File(ControlesPeriodicosApplication.instance().getAppBasePath(), "userdata/inspector/pics/img_1.jpeg");
        foto.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", foto);
        byte[] bytes = Files.readAllBytes(foto.toPath());
        Inspeccion inspeccion = contexto.buscarInspeccion(1101);
        inspeccion.addFoto(foto.getPath(), "Frente");
        // An equipo the server knows and the device no longer lists is left to the server.
        ((InspeccionConElemento) inspeccion).setIdElementoInspeccionado(798);
        inspeccion.setEstado(EstadoInspeccion.ESTADO_REALIZADA);
        contexto.buscarControl(1001).setEstadoControl(2); // iniciado, as the inspection screen leaves it

        assertTrue(contexto.sincronizarDatos(app));

        // Published: gone from the device, and no longer pending in the download that followed.
        assertNull(contexto.buscarInspeccion(1101));
        // The sync leaves the photo in the pending-upload folder and starts FileUploadService.
        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and sends it one start command.
        File pendiente = new File(StorageUtil.recuperarPathAImagenesPendientesDeSubir(), foto.getName());
        assertTrue(pendiente.exists());
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(FileUploadService.class.getName(), servicio.getComponent().getClassName());
        Robolectric.buildService(FileUploadService.class, servicio).create().startCommand(0, 1);
        // The pending copy disappears once it is uploaded, and the server's uploads folder then
        // holds the same bytes under the same file name.
        esperar(() -> !pendiente.exists());
        assertArrayEquals(bytes, Files.readAllBytes(new File(servidor.subidas(), foto.getName()).toPath()));
    }

    @Test
    public void conElServidorCaidoLaSincronizacionFallaYConservaLoPendiente() throws Exception {
        Contexto contexto = sesionSincronizada();
        // The server is stopped only after the first sync, so the session exists. The failed sync
        // returns false and keeps the same Sector object under its temporary id.
        Sector sector = new Sector(RandomTempIdGenerator.getNewId(), "3", "Depósito");
        contexto.buscarControl(1001).getEmpresa().addSector(sector);
        int idTemporal = sector.getId();
        servidor.detener();

        assertFalse(contexto.sincronizarDatos(app));
        assertSame(sector, contexto.buscarControl(1001).getEmpresa().buscarSector(idTemporal));
    }

    @Test
    public void unEquipoEditadoQueElServidorNoConoceNoSePublicaYQuedaPendiente() throws Exception {
        Contexto contexto = sesionSincronizada();
        // Id 799 is not in the server data, so publishing this edit fails. The sync returns false,
        // and the same object stays pending as an edit.
        EquipoExtintor desconocido = new EquipoExtintor(799, 1, 1);
        desconocido.setNroElemento("E-0799");
        contexto.getBusquedaExtintores().agregarElementoEditadoA(501, 601, desconocido);

        assertFalse(contexto.sincronizarDatos(app));
        assertSame(desconocido, contexto.getBusquedaExtintores().buscarElementoModificado(501, 601, 799));
    }

    @Test
    public void unaSincronizacionConLaSesionCaducadaMuestraSuDialogoYVuelveAlLogin() throws Exception {
        ControlesActivity controles = ingresarYSincronizar(iniciarApp());
        // Restarting the server forgets its sessions, so the app's next request carries an expired
        // session.
        servidor.reiniciar();
        shadowOf(controles).clickMenuItem(R.id.ab_sincronizar);
        // The sync runs in the background, so the test first waits for the dialog with this title,
        // then waits for background tasks, and only then accepts.
        esperar(() -> "Sesión caducada".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
        esperarTareas();
        pulsar((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Accepting goes back to the login screen, finishes the controls screen and leaves no
        // current Contexto.
        assertEquals(LoginActivity.class.getName(), shadowOf(controles).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controles.isFinishing());
        assertNull(Contexto.getCurrentContext());
    }
}
