/*
 * Drives the extintor screens of client 5, branch 10 in debug mode. From a pending extintor
 * inspection, the tests open the equipo list, filter it by typing, and create, edit, view and
 * delete equipos; they then check what Contexto's BusquedaElemento keeps as new or edited for the
 * next sync. abrirInspeccion opens the sectors screen once per test, taps its first puesto and
 * records the request in pedido, so volver can later hand a child screen's result back to its
 * caller. The helpers read rows and dialogs back as text, and cerrar closes the current Contexto
 * after each test.
 */
package com.veltanix.controlesperiodicos.georgia.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.Pantallas;
import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.contexto.InfoExtintor;
import com.veltanix.controlesperiodicos.georgia.contexto.TipoElemento;
import com.veltanix.controlesperiodicos.georgia.cp.inspecciones.InspeccionActivity;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.EquipoExtintor;
import com.veltanix.controlesperiodicos.georgia.util.SesionData;
import com.veltanix.controlesperiodicos.georgia.util.StorageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.veltanix.controlesperiodicos.georgia.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The client branch's extintores (client 5, branch 10 in debug mode), reached from an extintor inspection. */
@RunWith(RobolectricTestRunner.class)
public class EquiposTest {

    /**
     * A one-slot array so that abrirParaResultado can store the request of the screen it opened,
     * for volver to answer later. Each new screen overwrites it, and one test fills it directly
     * from the shadow.
     */
    private final ShadowActivity.IntentForResult[] pedido = new ShadowActivity.IntentForResult[1];
    /**
     * Kept for the whole test, so a second abrirInspeccion reuses the same sectors screen, which
     * is the screen that receives the finished inspection's result.
     */
    private SectoresActivity sectores;

    @After
    public void cerrar() {
        if (Contexto.getCurrentContext() != null)
            Contexto.getCurrentContext().cerrarContexto();
    }

    /** Taps the first puesto of "Sector Extintores", which opens its pending inspection. */
    private InspeccionActivity abrirInspeccion() {
        if (sectores == null)
            sectores = abrirSectoresEnModoDebug();
        ExpandableListView lista = sectores.findViewById(R.id.lista_sectores);
        // The packed position of child 0 in group 0 is converted to the flat list position that
        // performItemClick expects.
        lista.performItemClick(null, lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        return abrirParaResultado(sectores, pedido);
    }

    private static ElementosActivity verEquipos(InspeccionActivity inspeccion) {
        shadowOf(inspeccion).clickMenuItem(R.id.menu_ver_equipos);
        return abrir(siguiente(inspeccion));
    }

    /** Picks an option of the menu the inspection's equipo header opens. */
    private static void opcionDelEncabezado(InspeccionActivity inspeccion, String opcion) {
        inspeccion.findViewById(R.id.btn_info_elemento_actual).performClick();
        // The header opens a list dialog whose options are matched by their text. A missing option
        // fails the test with that option's name.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i).toString().equals(opcion)) {
                elegir(i);
                return;
            }
        throw new AssertionError(opcion);
    }

    /** Loads an equipo into the inspection through "Buscar por número". */
    private static void cargarPorNumero(InspeccionActivity inspeccion, String numero) {
        opcionDelEncabezado(inspeccion, "Buscar por número");
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialogo.findViewById(R.id.layout_dialog_edit_text_edit_text)).setText(numero);
        pulsar(dialogo, DialogInterface.BUTTON_POSITIVE);
        // Loading only counts as done if the header now shows the number.
        assertEquals("Extintor nro: " + numero, texto(inspeccion, R.id.numero_elemento));
    }

    private static List<String> filas(ElementosActivity elementos) {
        ListView lista = elementos.getListView();
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            filas.add(String.join(" | ", textos(lista.getAdapter().getView(i, null, lista))));
        return filas;
    }

    /** Checks a row, which starts the list's action mode, and taps one of its actions. */
    private static void accionSobreFila(ElementosActivity elementos, int fila, int accion) {
        ListView lista = elementos.getListView();
        // ListView keeps its multi-choice action mode in the private field mChoiceActionMode. Any
        // open mode is finished first, so checking the row starts a new mode whose menu carries
        // the action.
        ActionMode abierto = ReflectionHelpers.getField(lista, "mChoiceActionMode");
        if (abierto != null)
            abierto.finish();
        lista.setItemChecked(fila, true);
        ActionMode modo = ReflectionHelpers.getField(lista, "mChoiceActionMode");
        modo.getMenu().performIdentifierAction(accion, 0);
    }

    /** Types on the list screen, as a hardware keyboard would; "\b" deletes. */
    private static void teclear(Activity activity, String texto) {
        for (char c : texto.toCharArray()) {
            if (c == '\b') {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                // Each character becomes the key events the virtual keyboard map gives for it,
                // sent one by one to the activity.
                for (KeyEvent evento : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[]{c}))
                    activity.dispatchKeyEvent(evento);
            }
        }
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void escribir(Activity activity, int id, String texto) {
        ((TextView) activity.findViewById(id)).setText(texto);
    }

    /** Fills the new-equipo screen: the first item of every list it offers, and valid dates. */
    private static void completar(CrearEquipoExtintorActivity crear, String numero) {
        escribir(crear, R.id.numero_elemento, numero);
        // A button hidden because the puesto fixes tipo or capacity is skipped, so the form is
        // filled either way.
        for (int boton : new int[]{R.id.btn_lista_marcas, R.id.btn_lista_tipos, R.id.btn_lista_capacidades})
            if (crear.findViewById(boton).getVisibility() == View.VISIBLE) {
                crear.findViewById(boton).performClick();
                elegir(0);
            }
        // '24' is a fabrication date in the short 'aa' form.
        escribir(crear, R.id.fecha_fabricacion, "24");
        escribir(crear, R.id.fecha_vencimiento_ph, "01/01/2030");
        escribir(crear, R.id.fecha_vencimiento_carga, "01/01/2028");
        shadowOf(crear).clickMenuItem(R.id.menu_guardar);
    }

    private static String mensaje() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static String guardarYMensaje(Activity crear) {
        // A rejected save keeps the screen open and shows the reason as a dialog message.
        shadowOf(crear).clickMenuItem(R.id.menu_guardar);
        assertFalse(crear.isFinishing());
        return mensaje();
    }

    private static Contexto.BusquedaElemento busqueda() {
        return Contexto.getCurrentContext().getBusquedaExtintores();
    }

    private static List<String> numeros(List<Elemento> lista) {
        List<String> numeros = new ArrayList<>();
        // A null list, meaning there is no bucket for that cliente and grupo, reads as no numbers.
        if (lista != null)
            for (Elemento elemento : lista)
                numeros.add(elemento.getNroElemento());
        return numeros;
    }

    @Test
    public void verEquiposListaLosExtintoresOrdenadosYTeclearLosFiltraPorNumero() {
        ElementosActivity elementos = verEquipos(abrirInspeccion());
        // Debug data gives two equipos, 123 (Agua) and 6666 (CO2). Neither has expiry dates, so
        // both rows show n/a.
        assertEquals(Arrays.asList(
                "Nro: 123 | Marca 1 - Tipo: Agua 15.00 Kg | Vencimiento PH: n/a Vencimiento carga: n/a",
                "Nro: 6666 | Marca 6 - Tipo: CO2 10.00 Kg | Vencimiento PH: n/a Vencimiento carga: n/a"), filas(elementos));

        ListView lista = elementos.getListView();
        // The focused filter field receives the keys typed on the screen.
        elementos.findViewById(R.id.filtro).requestFocus(); // a tap on the filter field
        teclear(elementos, "66");
        // The test waits for the count instead of reading it straight after typing.
        esperar(() -> lista.getCount() == 1);
        assertTrue(filas(elementos).get(0).startsWith("Nro: 6666 |"));
        // Every word typed must be in the number.
        teclear(elementos, "\b\b1 3");
        // After '\b\b' removes '66', the filter '1 3' keeps only 123, because 6666 contains
        // neither 1 nor 3.
        esperar(() -> lista.getCount() == 1 && filas(elementos).get(0).startsWith("Nro: 123 |"));
        // Letters match whatever their case.
        busqueda().buscarElemento(5, 10, 77).setNroElemento("AB66");
        // Three deletes clear '1 3'. 'ab' then matches only AB66, the renamed equipo 77; after the
        // extra '9', 'ab9' matches nothing and the empty-list view shows.
        teclear(elementos, "\b\b\bab");
        esperar(() -> lista.getCount() == 1);
        teclear(elementos, "9");
        esperar(() -> lista.getCount() == 0);
        assertEquals(View.VISIBLE, elementos.findViewById(R.id.lista_vacia).getVisibility());
        // After a miss the filter can still be cleared, and the whole list comes back.
        teclear(elementos, "\b\b\b");
        esperar(() -> lista.getCount() == 2);
        assertEquals(View.VISIBLE, lista.getVisibility());
    }

    @Test
    public void losEquiposSeOrdenanPorNombreDeTipoYLuegoPorNumero() {
        // Tipo ids that are not their place in the catalogue.
        InfoExtintor tipos = new InfoExtintor();
        tipos.setTiposDisponibles(new ArrayList<>(Arrays.asList(new TipoElemento(2, "Agua"), new TipoElemento(1, "CO2"), new TipoElemento(0, "Espuma"))));
        List<Elemento> equipos = new ArrayList<>();
        // Each pair is a number and a tipo id; the equipo ids run from 1 to 4 in this order.
        String[][] datos = {{"3", "1"}, {"20", "2"}, {"1", "0"}, {"100", "2"}};
        for (String[] dato : datos) {
            EquipoExtintor equipo = new EquipoExtintor(equipos.size() + 1, Integer.parseInt(dato[1]), 1);
            equipo.setNroElemento(dato[0]);
            equipos.add(equipo);
        }
        // Sorting by number and then by tipo name keeps the number order within each tipo, because
        // Collections.sort is stable. Numbers compare as text, so '100' comes before '20'. The
        // expected order is Agua (tipo 2) 100, 20, then CO2 '3', then Espuma '1'.
        Collections.sort(equipos, new ElementosActivity.ElementosPorNumeroElementoComparator());
        Collections.sort(equipos, new ElementosActivity.ElementosPorTipoElementoComparator(tipos));
        assertEquals(Arrays.asList("100", "20", "3", "1"), numeros(equipos));
    }

    @Test
    public void unExtintorNuevoSeVeEnLaListaYQuedaParaLaProximaSincronizacion() {
        ElementosActivity elementos = verEquipos(abrirInspeccion());
        // An intent with no action opens an empty form.
        assertFalse(abrir(new Intent(elementos, CrearEquipoExtintorActivity.class)).isFinishing());
        shadowOf(elementos).clickMenuItem(R.id.menu_nuevo_elemento);
        CrearEquipoExtintorActivity crear = abrirParaResultado(elementos, pedido);
        escribir(crear, R.id.numero_elemento, "050");
        crear.findViewById(R.id.btn_codigobarras).performClick();
        // The barcode button starts a scanner for a result. The test answers with SCAN_RESULT
        // 779001, which fills the barcode field.
        Intent escaner = shadowOf(crear).getNextStartedActivityForResult().intent;
        shadowOf(crear).receiveResult(escaner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "779001"));
        // Saving with no marca chosen is refused.
        assertEquals("No se seleccionó una marca", guardarYMensaje(crear));

        crear.findViewById(R.id.btn_lista_marcas).performClick();
        // Marca option 2 is Marca 6, tipo option 2 is Espuma, and capacity option 3 is 25, as the
        // fields checked below show.
        elegir(2);
        crear.findViewById(R.id.btn_lista_tipos).performClick();
        elegir(2);
        crear.findViewById(R.id.btn_lista_capacidades).performClick();
        elegir(3);
        escribir(crear, R.id.fecha_fabricacion, "03/24");
        crear.findViewById(R.id.btn_fecha_vencimiento_ph).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the field reads 15/05/2029.
        calendario.updateDate(2029, 4, 15);
        pulsar(calendario, DialogInterface.BUTTON_POSITIVE);
        escribir(crear, R.id.fecha_vencimiento_carga, "01/06/2027");
        assertEquals(Arrays.asList("779001", "Marca 6", "Espuma", "25", "15/05/2029"), Arrays.asList(texto(crear, R.id.codigobarras),
                texto(crear, R.id.marca_elemento), texto(crear, R.id.tipo_elemento), texto(crear, R.id.capacidad_equipo),
                texto(crear, R.id.fecha_vencimiento_ph)));
        shadowOf(crear).clickMenuItem(R.id.menu_guardar);
        volver(elementos, pedido[0], crear);

        assertEquals("Nro: 050 | Marca 6 - Tipo: Espuma 25.00 Kg | Vencimiento PH: 15/05/2029 Vencimiento carga: 01/06/2027",
                filas(elementos).get(2));
        EquipoExtintor nuevo = (EquipoExtintor) busqueda().getElementosNuevosDe(5, 10).get(0);
        // The options picked at positions 2, 2 and 3 are stored as marca 3, tipo 3 and capacity 4.
        // The number keeps its leading zero because it is text.
        assertEquals(Arrays.asList("050", "779001", "03/24", 3, 3, 4), Arrays.asList(nuevo.getNroElemento(), nuevo.getCodigoInterno(),
                nuevo.getFechaFabricacion(), nuevo.getIdMarca(), nuevo.getIdTipo(), nuevo.getIdCapacidad()));
        // The session for user ana is saved in the background, so the test waits until the saved
        // copy lists nuevo 050 under cliente 5, grupo 10.
        esperar(() -> {
            SesionData sesion = StorageUtil.cargarSesionPersistida("ana");
            return sesion != null && sesion.getElementosNuevos().get(5) != null
                    && numeros(sesion.getElementosNuevos().get(5).get(10)).equals(Collections.singletonList("050"));
        });
    }

    @Test
    public void laPantallaDeEquipoRechazaDatosIncompletosOFechasMalEscritas() {
        ElementosActivity elementos = verEquipos(abrirInspeccion());
        shadowOf(elementos).clickMenuItem(R.id.menu_nuevo_elemento);
        CrearEquipoExtintorActivity crear = abrirParaResultado(elementos, pedido);
        crear.findViewById(R.id.btn_lista_marcas).performClick();
        elegir(0);
        // Save checks the fields in order and reports the first problem it finds, so each step
        // fixes one field and exposes the next message.
        assertEquals("No se seleccionó un tipo de equipo", guardarYMensaje(crear));
        crear.findViewById(R.id.btn_lista_tipos).performClick();
        elegir(0);
        assertEquals("No se seleccionó una longitud", guardarYMensaje(crear));
        crear.findViewById(R.id.btn_lista_capacidades).performClick();
        elegir(0);
        assertEquals("No se ingresó una fecha de fabricación para el equipo", guardarYMensaje(crear));
        escribir(crear, R.id.fecha_fabricacion, "2024");
        assertEquals("La fecha de fabricación no tiene el formato correcto. Este debe ser 'mm/aa' o 'aa'.", guardarYMensaje(crear));
        escribir(crear, R.id.fecha_fabricacion, "24");
        assertEquals("No ingresó la fecha de vencimiento de PH.", guardarYMensaje(crear));
        escribir(crear, R.id.fecha_vencimiento_ph, "2029-05-15");
        assertEquals("La fecha de vencimiento de PH no tiene el formato correcto. Este debe ser 'dd/MM/yyyy'.", guardarYMensaje(crear));
        escribir(crear, R.id.fecha_vencimiento_ph, "15/05/2029");
        assertEquals("No ingresó la fecha de vencimiento de carga.", guardarYMensaje(crear));
        escribir(crear, R.id.fecha_vencimiento_carga, "junio 2027");
        assertEquals("La fecha de vencimiento de carga no tiene el formato correcto. Este debe ser 'dd/MM/yyyy'.", guardarYMensaje(crear));
        // None of the refused saves adds a nuevo.
        assertNull(busqueda().getElementosNuevosDe(5, 10));
    }

    @Test
    public void unExtintorSeEditaDesdeElEncabezadoYDesdeLaListaYQuedaParaLaProximaSincronizacion() {
        InspeccionActivity inspeccion = abrirInspeccion();
        cargarPorNumero(inspeccion, "6666");
        opcionDelEncabezado(inspeccion, "Editar extintor");
        CrearEquipoExtintorActivity editar = abrirParaResultado(inspeccion, pedido);
        assertEquals("Editar equipo", texto(editar, R.id.titulo));
        // While editing, the equipo's number cannot be changed.
        assertFalse(editar.findViewById(R.id.numero_elemento).isEnabled());
        assertEquals(Arrays.asList("6666", "123987", "Marca 6", "CO2", "88"), Arrays.asList(texto(editar, R.id.numero_elemento),
                texto(editar, R.id.codigobarras), texto(editar, R.id.marca_elemento), texto(editar, R.id.tipo_elemento),
                texto(editar, R.id.fecha_fabricacion)));
        // The sample equipos have no expiry dates, which saving requires.
        assertEquals("No ingresó la fecha de vencimiento de PH.", guardarYMensaje(editar));
        // Marca option 0 is Marca 1, as the list row shows afterwards.
        editar.findViewById(R.id.btn_lista_marcas).performClick();
        elegir(0);
        escribir(editar, R.id.fecha_vencimiento_ph, "01/01/2030");
        escribir(editar, R.id.fecha_vencimiento_carga, "01/01/2028");
        shadowOf(editar).clickMenuItem(R.id.menu_guardar);
        // The result goes back to the inspection, which still shows the same equipo number.
        volver(inspeccion, pedido[0], editar);
        assertEquals("Extintor nro: 6666", texto(inspeccion, R.id.numero_elemento));

        ElementosActivity elementos = verEquipos(inspeccion);
        assertEquals("Nro: 6666 | Marca 1 - Tipo: CO2 10.00 Kg | Vencimiento PH: 01/01/2030 Vencimiento carga: 01/01/2028",
                filas(elementos).get(1));
        accionSobreFila(elementos, 0, R.id.ab_editar_elemento);
        // The list's edit action starts the form for a result. The request is read from the
        // shadow, and the form is built from its intent and recreated.
        pedido[0] = shadowOf(elementos).getNextStartedActivityForResult();
        // A rotation keeps the loaded equipo and its marca, tipo and capacity.
        editar = Pantallas.<CrearEquipoExtintorActivity>controlar(pedido[0].intent).recreate().get();
        assertEquals("123", texto(editar, R.id.numero_elemento));
        // After the rotation, the tipo button is still invisible.
        assertEquals(View.INVISIBLE, editar.findViewById(R.id.btn_lista_tipos).getVisibility());
        escribir(editar, R.id.codigobarras, "2257");
        escribir(editar, R.id.fecha_vencimiento_ph, "01/02/2030");
        escribir(editar, R.id.fecha_vencimiento_carga, "01/02/2028");
        shadowOf(editar).clickMenuItem(R.id.menu_guardar);
        volver(elementos, pedido[0], editar);
        assertEquals("Nro: 123 | Marca 1 - Tipo: Agua 15.00 Kg | Vencimiento PH: 01/02/2030 Vencimiento carga: 01/02/2028",
                filas(elementos).get(0));

        // Edits are kept in the order they were made, 6666 then 123, and neither becomes a nuevo.
        // Marca id 1 is the option 0 picked earlier.
        List<Elemento> editados = busqueda().getElementosEditadosDe(5, 10);
        assertEquals(Arrays.asList("6666", "123"), numeros(editados));
        assertEquals(1, ((EquipoExtintor) editados.get(0)).getIdMarca());
        assertEquals("2257", editados.get(1).getCodigoInterno());
        assertNull(busqueda().getElementosNuevosDe(5, 10));
    }

    @Test
    public void unExtintorCreadoEnLaSesionSeElimina() {
        ElementosActivity elementos = verEquipos(abrirInspeccion());
        shadowOf(elementos).clickMenuItem(R.id.menu_nuevo_elemento);
        CrearEquipoExtintorActivity crear = abrirParaResultado(elementos, pedido);
        completar(crear, "N1");
        volver(elementos, pedido[0], crear);
        assertEquals(3, filas(elementos).size());

        // Row 2 is nuevo N1, after the two downloaded equipos. Deleting it asks first, and
        // accepting removes it from both the list and the pending nuevos.
        accionSobreFila(elementos, 2, R.id.ab_eliminar_elemento);
        assertEquals("¿Esta seguro de eliminar el extintor N1?", mensaje());
        pulsar((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, filas(elementos).size());
        assertNull(busqueda().getElementosNuevosDe(5, 10));
    }

    @Test
    public void noSeEliminaUnExtintorDelServidorNiUnoDeUnaInspeccionFinalizada() {
        InspeccionActivity inspeccion = abrirInspeccion();
        ShadowActivity.IntentForResult pedidoInspeccion = pedido[0];
        // The puesto's name is taken from the title to build the expected refusal message.
        String puesto = texto(inspeccion, R.id.puesto_titulo).replace("Inspección de puesto ", "");
        // A new equipo made from the header goes into this inspection, which is then finished.
        opcionDelEncabezado(inspeccion, "Crear nuevo extintor");
        CrearEquipoExtintorActivity crear = abrirParaResultado(inspeccion, pedido);
        // The puesto fixes tipo (CO2) and capacity (10 kg).
        completar(crear, "E1");
        volver(inspeccion, pedido[0], crear);
        // Finishing returns to the sectors screen, and the next abrirInspeccion taps the same
        // first puesto there.
        shadowOf(inspeccion).clickMenuItem(R.id.menu_finalizar_inspeccion);
        volver(sectores, pedidoInspeccion, inspeccion);

        ElementosActivity elementos = verEquipos(abrirInspeccion());
        assertEquals("Nro: E1 | Marca 1 - Tipo: CO2 10.00 Kg | Vencimiento PH: 01/01/2030 Vencimiento carga: 01/01/2028",
                filas(elementos).get(2));
        accionSobreFila(elementos, 2, R.id.ab_eliminar_elemento);
        // E1 is a nuevo but is tied to the finished inspection, so it cannot be deleted. Row 0
        // (123) came from the server, so it cannot be deleted either, and all three rows remain.
        assertEquals("No se puede eliminar el extintor E1 ya que el mismo esta asociado a una inspección del puesto " + puesto, mensaje());
        accionSobreFila(elementos, 0, R.id.ab_eliminar_elemento);
        assertEquals("No se puede eliminar un elemento que no fue creado en esta sesión", mensaje());
        assertEquals(3, filas(elementos).size());
        assertEquals(Collections.singletonList("E1"), numeros(busqueda().getElementosNuevosDe(5, 10)));
    }

    @Test
    public void elExtintorDeLaInspeccionSeVeSinPoderEditarlo() {
        InspeccionActivity inspeccion = abrirInspeccion();
        cargarPorNumero(inspeccion, "6666");
        opcionDelEncabezado(inspeccion, "Ver extintor");
        VerEquipoExtintorActivity ver = abrir(siguiente(inspeccion));
        // Labels and values are read from the title's parent layout. The two expiry dates are
        // empty, so only their labels appear.
        assertEquals(Arrays.asList("Datos del equipo", "Número de equipo", "6666", "Código de barras", "123987", "Marca", "Marca 6",
                "Tipo", "CO2", "Capacidad", "10", "Fecha de fabricación", "88", "Vencimiento de PH", "Vencimiento de carga"),
                textos((View) ver.findViewById(R.id.titulo).getParent()));
        // Every value field is disabled and every picker button is gone, so nothing on this screen
        // can change the equipo.
        for (int id : new int[]{R.id.numero_elemento, R.id.codigobarras, R.id.marca_elemento, R.id.tipo_elemento,
                R.id.capacidad_equipo, R.id.fecha_fabricacion, R.id.fecha_vencimiento_ph, R.id.fecha_vencimiento_carga})
            assertFalse(ver.findViewById(id).isEnabled());
        for (int id : new int[]{R.id.btn_codigobarras, R.id.btn_lista_marcas, R.id.btn_lista_tipos, R.id.btn_lista_capacidades,
                R.id.btn_fecha_vencimiento_ph, R.id.btn_fecha_vencimiento_carga})
            assertEquals(View.GONE, ver.findViewById(id).getVisibility());
    }
}
