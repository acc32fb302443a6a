/*
 * Tests the paths a user takes from start-up on Robolectric. The debug-mode login is checked for
 * the sample control it shows, and a login is made to fail by pointing at a port where nothing
 * listens. The settings screen is checked for URL validation and the debug switch, and the
 * controls list for client info, re-sync, cancelling syncs and logout. Smaller tests cover the
 * back-button prompt, sending logs by mail, and a screen opened with no session. Screens are
 * driven through the Pantallas helpers, and cerrar closes any Contexto left open, since it is
 * static and shared by all tests.
 */
package com.veltanix.controlesperiodicos.georgia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.cp.ControlesActivity;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.settings.Settings;
import com.veltanix.controlesperiodicos.georgia.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.veltanix.controlesperiodicos.georgia.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /**
     * Closes the static Contexto that a login leaves open, so the next test starts without a
     * session.
     */
    @After
    public void cerrar() {
        if (Contexto.getCurrentContext() != null)
            Contexto.getCurrentContext().cerrarContexto();
    }

    /**
     * Binding to port 0 lets the system pick a free port, and closing the socket leaves it free,
     * so a connection to it is refused: the login gets a server that does not answer.
     */
    private static int puertoSinServidor() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void enModoDebugElIngresoTerminaEnLosControlesDeEjemplo() {
        ControlesActivity controles = ingresarEnModoDebug(iniciarApp());
        ListView lista = controles.findViewById(R.id.listview);
        ControlPeriodico control = (ControlPeriodico) lista.getItemAtPosition(0);

        // The adapter builds the row, and textos collects its visible texts in order, so the first
        // one is the "Control" label.
        android.view.View fila = lista.getAdapter().getView(0, null, lista);
        List<String> textos = textos(fila);
        assertEquals("Control", textos.get(0));
        assertTrue(textos.contains(String.valueOf(control.getNumeroControl())));
        assertTrue(textos.contains("Cliente Demo"));
        assertTrue(textos.contains("Calle Ejemplo 100"));
        assertTrue(textos.contains("Horario de atención: 10hs a 20hs"));
        TextView estado = fila.findViewById(R.id.estado_control);
        assertEquals("Estado Programada", estado.getText().toString());
        // The state text is coloured with the resource that belongs to the Programada state.
        assertEquals(controles.getColor(R.color.estadoactividad_programada), estado.getCurrentTextColor());
        // The sample's sectors, puestos and the client's equipos came with the sync.
        assertEquals(2, control.getEmpresa().getSectores().size());
        // The first of the two sectors holds three puestos.
        assertEquals(3, control.getEmpresa().getSectores().get(0).getPuestos().size());
        assertEquals(2, Contexto.getCurrentContext().getBusquedaExtintores().buscarElementosDeCliente(5, 10).size());
    }

    @Test
    public void sinServidorElIngresoFallaConElMensajeDeLaAppYCierraElContexto() throws Exception {
        // Production mode, pointed at the closed port found above.
        preferencia("modo_debug", false);
        preferencia("ws_url", "http://127.0.0.1:" + puertoSinServidor());
        LoginActivity login = iniciarApp();
        assertEquals("El server se encuentra offline", ingresoFallido(login, "ana", "clave"));
        // A failed login leaves no Contexto open and starts no screen.
        assertNull(Contexto.getCurrentContext());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void laConfiguracionRechazaUnaUrlInvalidaYGuardaUnaValidaYElModoDebug() {
        LoginActivity login = iniciarApp();
        login.findViewById(R.id.btn_configuracion).performClick();
        SettingsActivity settings = abrir(shadowOf(login).getNextStartedActivity());
        ListView lista = settings.getListView();

        // Rows are found by preference key through posicion, so a change in their order does not
        // break the test.
        lista.performItemClick(null, posicion(settings, "ws_url"), 0);
        AlertDialog dialogoUrl = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText url = dialogoUrl.findViewById(R.id.layout_dialog_pref_urlws_url);
        url.setText("http://no valida");
        // The space makes the URL invalid, so pressing OK shows a second dialog and keeps the URL
        // dialog open.
        pulsar(dialogoUrl, AlertDialog.BUTTON_POSITIVE);
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertNotSame(dialogoUrl, aviso);
        assertTrue(dialogoUrl.isShowing());
        aviso.dismiss();
        // The invalid value was not stored, so the setting still reads the default.
        assertEquals(Settings.DEFAULT_WS_URL, new Settings(settings).getWebServiceUrl());

        url.setText("http://127.0.0.1:8099");
        // A valid URL closes the dialog and is stored.
        pulsar(dialogoUrl, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialogoUrl.isShowing());
        assertEquals("http://127.0.0.1:8099", new Settings(settings).getWebServiceUrl());

        // Tapping the switch row turns debug mode on, and a new SettingsActivity shows it read
        // back from the stored preferences.
        lista.performItemClick(null, posicion(settings, "modo_debug"), 0);
        assertTrue(new Settings(settings).getModoDebug());
        SettingsActivity otraVez = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((android.preference.SwitchPreference) otraVez.findPreference("modo_debug")).isChecked());
    }

    /**
     * Returns the first row whose preference has the given key, or fails with an AssertionError
     * naming the key when no row has it.
     */
    private static int posicion(SettingsActivity settings, String clave) {
        ListView lista = settings.getListView();
        for (int i = 0; i < lista.getCount(); i++)
            if (clave.equals(((Preference) lista.getItemAtPosition(i)).getKey()))
                return i;
        throw new AssertionError(clave);
    }

    @Test
    public void laListaDeControlesMuestraLaEmpresaSincronizaYSaleAlLogin() {
        LoginActivity login = iniciarApp();
        ControlesActivity controles = ingresarEnModoDebug(login);
        ListView lista = controles.findViewById(R.id.listview);

        // Calls the long-click listener directly with a built row, which opens the client's info
        // dialog.
        lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getAdapter().getView(0, null, lista), 0, 0);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Información de Cliente Demo", shadowOf(info).getTitle().toString());
        assertTrue(textos(info.getWindow().getDecorView()).contains("Contacto: Responsable Demo"));
        info.dismiss();

        // The item and the adapter are kept, so the end of the sync can be seen as a new adapter
        // holding a new control object.
        Object antes = lista.getItemAtPosition(0);
        android.widget.ListAdapter adapterAntes = lista.getAdapter();
        shadowOf(controles).clickMenuItem(R.id.ab_sincronizar);
        // The list is rebuilt when the sync ends; the debug sync makes a new control.
        esperar(() -> lista.getAdapter() != adapterAntes);
        assertNotSame(antes, lista.getItemAtPosition(0));

        // A sync cancelled while it runs lets a new one start at once: the old one's end leaves
        // the new one its dialog, and the new one can be cancelled while it waits in the queue
        // (held here after the first).
        shadowOf(controles).clickMenuItem(R.id.ab_sincronizar);
        // Runs the main-looper work so that the first sync shows its dialog and queues its task.
        shadowOf(Looper.getMainLooper()).idle();
        // The blocker goes onto the same serial executor as the syncs, which runs one task at a
        // time, so enCola turns true only once the first sync's task has ended; any task queued
        // after the blocker waits until the latch is released.
        AtomicBoolean enCola = new AtomicBoolean();
        CountDownLatch cola = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            enCola.set(true);
            try {
                cola.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(controles).clickMenuItem(R.id.ab_sincronizar);
            AlertDialog segunda = (AlertDialog) ShadowDialog.getLatestDialog();
            // Waits until the cancelled sync has ended; the second sync's dialog must still be
            // showing after that.
            esperar(enCola::get);
            assertTrue(segunda.isShowing());
            // The second sync is still waiting behind the blocker, and cancelling it closes its
            // dialog.
            pulsar(segunda, AlertDialog.BUTTON_POSITIVE);
            assertFalse(segunda.isShowing());
        } finally {
            // The latch is released in finally so the serial executor is not left blocked, which
            // would hold every later AsyncTask.
            cola.countDown();
        }

        shadowOf(controles).clickMenuItem(R.id.menu_salir);
        AlertDialog pregunta = (AlertDialog) ShadowDialog.getLatestDialog();
        pulsar(pregunta, AlertDialog.BUTTON_POSITIVE);
        // Logging out starts the login screen, finishes the list and closes the Contexto.
        assertEquals(LoginActivity.class.getName(), shadowOf(controles).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controles.isFinishing());
        assertNull(Contexto.getCurrentContext());

        // A second login works from the same login screen.
        ingresarEnModoDebug(login);
    }

    @Test
    public void atrasEnLaListaPreguntaAntesDeSalir() {
        ControlesActivity controles = ingresarEnModoDebug(iniciarApp());
        controles.onBackPressed();
        AlertDialog pregunta = (AlertDialog) ShadowDialog.getLatestDialog();
        // Answering no keeps the list open and the session alive.
        pulsar(pregunta, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(controles.isFinishing());
        assertNotNull(Contexto.getCurrentContext());
    }

    @Test
    public void enviarLogsAbreElCorreoConElArchivoDeLog() {
        File log = ControlesPeriodicosApplication.instance().getLogFile();
        // Polls until the application has created its log file, so there is something to attach.
        esperar(log::exists);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.getListView().performItemClick(null, posicion(settings, "enviar_logs"), 0);

        // The chooser wraps an ACTION_SEND intent whose stream is a content URI from the app's
        // provider authority.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent correo = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, correo.getAction());
        Uri adjunto = correo.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.veltanix.controlesperiodicos.georgia.provider", adjunto.getAuthority());
        // The attached name is the log file's name with a prefix and an underscore in front.
        assertTrue(adjunto.getLastPathSegment().endsWith("_" + log.getName()));
    }

    @Test
    public void unaPantallaSinContextoAbiertoSeCierra() {
        // With no Contexto open, ControlesActivity finishes itself during setup.
        assertTrue(Robolectric.buildActivity(ControlesActivity.class).setup().get().isFinishing());
    }
}
