/*
 * Robolectric tests of the inspection screen as reached from the sectors screen. They cover the
 * equipo header menu (search, scan, create, edit, remove, absent, inaccessible), expiry checks on
 * saved equipos, the saving of defects and counts on back or finish, the validation done by
 * finishing, and the verification modes of the company. abrirPuesto opens the sectors screen once
 * per test, keeps it in sectores, and taps a puesto so that pedido[0] holds the request for the
 * inspection screen. inspeccion() and control() resolve the model through that request's extras.
 * Equipo screens opened from the inspection screen use hijo instead, so pedido[0] stays valid for
 * the later volver to sectores.
 */
package com.veltanix.controlesperiodicos.georgia.cp.inspecciones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.cp.ControlesActivity;
import com.veltanix.controlesperiodicos.georgia.cp.CrearEquipoExtintorActivity;
import com.veltanix.controlesperiodicos.georgia.cp.SectoresActivity;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Empresa;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionBIE;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionSector;
import com.veltanix.controlesperiodicos.georgia.ui.widgets.CampoTextualWidget;
import com.veltanix.controlesperiodicos.georgia.util.Constants;
import com.veltanix.controlesperiodicos.georgia.util.SesionData;
import com.veltanix.controlesperiodicos.georgia.util.StorageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.veltanix.controlesperiodicos.georgia.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The inspection screen in debug mode, opened by tapping a puesto of the sample control: in
 * "Sector Extintores" (group 0) puesto 0 expects equipo "123" (Agua, capacity 2) and asks for a CO2
 * of capacity 1, which "6666" is; puesto 1 is another extintor and puesto 2 a sector puesto. In
 * "Sector Hidrantes" (group 1) puesto 0 is a BIE and puesto 1 a sector puesto.
 */
@RunWith(RobolectricTestRunner.class)
public class InspeccionTest {

    /**
     * Request from the sectors screen to the inspection screen. The model helpers read its intent
     * extras.
     */
    private final ShadowActivity.IntentForResult[] pedido = new ShadowActivity.IntentForResult[1];
    /**
     * Request from the inspection screen to an equipo screen. Keeping it apart avoids overwriting
     * pedido[0] before the inspection screen returns.
     */
    private final ShadowActivity.IntentForResult[] hijo = new ShadowActivity.IntentForResult[1];
    /**
     * Opened lazily by abrirPuesto, or assigned beforehand when a test enters through the controls
     * list, so later puestos open from the same list.
     */
    private SectoresActivity sectores;

    @After
    public void cerrar() {
        if (Contexto.getCurrentContext() != null)
            Contexto.getCurrentContext().cerrarContexto();
    }

    private InspeccionActivity abrirPuesto(int grupo, int puesto) {
        if (sectores == null)
            sectores = abrirSectoresEnModoDebug();
        tocarPuesto(sectores, grupo, puesto);
        return abrirParaResultado(sectores, pedido);
    }

    private ControlPeriodico control() {
        // The control id defaults to 0 when the last request carries no "controlperiodico" extra.
        return Contexto.getCurrentContext().buscarControl(pedido[0].intent.getIntExtra("controlperiodico", 0));
    }

    /** The inspection the last opened screen shows. */
    @SuppressWarnings("unchecked")
    private <T extends Inspeccion> T inspeccion() {
        Intent intent = pedido[0].intent;
        // The sector and the inspection are looked up by the ids the screen received. The cast is
        // unchecked, so a wrong subclass fails with ClassCastException where the result is
        // assigned.
        return (T) control().getEmpresa().buscarSector(intent.getIntExtra("sector", 0)).buscarInspeccion(intent.getIntExtra("inspeccion", 0));
    }

    /** Taps the equipo header and picks an option of its menu. */
    private static void menu(InspeccionActivity inspeccion, int opcion) {
        // Option indices depend on the menu shown. With an equipo loaded, 3 is "Editar extintor"
        // and 4 is "Quitar extintor". With none loaded, the tests use 3 for an absent extintor and
        // 4 for an inaccessible one.
        inspeccion.findViewById(R.id.btn_info_elemento_actual).performClick();
        elegir(opcion);
    }

    /** Taps the equipo header and returns the options of the menu it shows. */
    private static List<String> opciones(InspeccionActivity inspeccion) {
        inspeccion.findViewById(R.id.btn_info_elemento_actual).performClick();
        // The header opens a list dialog, and the latest dialog is read for its items.
        ListView lista = ultimo().getListView();
        List<String> opciones = new ArrayList<>();
        for (int i = 0; i < lista.getCount(); i++)
            opciones.add(lista.getItemAtPosition(i).toString());
        return opciones;
    }

    private static void buscar(InspeccionActivity inspeccion, String numero) {
        // Option 1 is "Buscar por número". The number is typed into the dialog's text field and
        // confirmed with the positive button.
        menu(inspeccion, 1);
        AlertDialog dialogo = ultimo();
        ((EditText) dialogo.findViewById(R.id.layout_dialog_edit_text_edit_text)).setText(numero);
        pulsar(dialogo, AlertDialog.BUTTON_POSITIVE);
    }

    private static void finalizar(InspeccionActivity inspeccion) {
        shadowOf(inspeccion).clickMenuItem(R.id.menu_finalizar_inspeccion);
    }

    private static AlertDialog ultimo() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String titulo() {
        return shadowOf(ultimo()).getTitle().toString();
    }

    private static String mensaje() {
        return shadowOf(ultimo()).getMessage().toString();
    }

    private static String texto(Activity activity, int id) {
        View view = activity.findViewById(id);
        // CampoTextualWidget returns its text as a String. Any other view is read as a TextView.
        return view instanceof CampoTextualWidget ? ((CampoTextualWidget) view).getText() : ((TextView) view).getText().toString();
    }

    private static void escribir(Activity activity, int id, String texto) {
        View view = activity.findViewById(id);
        if (view instanceof CampoTextualWidget) ((CampoTextualWidget) view).setText(texto);
        else ((TextView) view).setText(texto);
    }

    private static void marcar(Activity activity, int... ids) {
        // performClick toggles, so marking a checkbox a second time unchecks it.
        for (int id : ids)
            activity.findViewById(id).performClick();
    }

    private static boolean marcado(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private static String equipo(InspeccionActivity inspeccion) {
        return texto(inspeccion, R.id.numero_elemento);
    }

    private static int visibilidadDelPeso(InspeccionActivity inspeccion) {
        return inspeccion.findViewById(R.id.peso_extintor).getVisibility();
    }

    @Test
    public void elEncabezadoBuscaEscaneaQuitaYMarcaElEquipoAusenteOInaccesible() {
        InspeccionActivity pantalla = abrirPuesto(0, 0);
        InspeccionExtintor inspeccion = inspeccion();
        assertEquals("Sin extintor", equipo(pantalla));

        // An unknown number shows a toast and reopens the header menu, whose title is checked
        // next.
        buscar(pantalla, "999");
        assertEquals("No se encuentra el elemento '999'", ShadowToast.getTextOfLatestToast());
        // The menu opens again.
        assertEquals("¿Qué desea hacer?", titulo());
        ultimo().dismiss();

        buscar(pantalla, "6666");
        assertEquals("Extintor nro: 6666", equipo(pantalla));
        // Equipo "6666" has model id 77, and finding it also reveals the weight field.
        assertEquals(77, inspeccion.getIdEquipoInspeccionado());
        assertEquals(View.VISIBLE, visibilidadDelPeso(pantalla));
        assertEquals(Arrays.asList("Escanear extintor", "Buscar por número", "Crear nuevo extintor",
                "Editar extintor", "Quitar extintor", "Ver extintor", "Extintor ausente", "Extintor inaccesible", "Cancelar"),
                opciones(pantalla));
        // Option 4 with an equipo loaded is "Quitar extintor": the id returns to -1 and the weight
        // field is hidden again.
        elegir(4);
        assertEquals("Sin extintor", equipo(pantalla));
        assertEquals(-1, inspeccion.getIdEquipoInspeccionado());
        assertEquals(View.GONE, visibilidadDelPeso(pantalla));

        menu(pantalla, 0);
        Intent escaner = shadowOf(pantalla).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", escaner.getAction());
        shadowOf(pantalla).receiveResult(escaner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "000"));
        // A scan that matches nothing shows a dialog with this title instead of a toast.
        assertEquals("No se encuentra el elemento escaneado", titulo());
        menu(pantalla, 0);
        escaner = shadowOf(pantalla).getNextStartedActivityForResult().intent;
        // The scanned code "123987" is not the equipo's number, yet it loads extintor 6666, so
        // scans are matched by code rather than by number.
        shadowOf(pantalla).receiveResult(escaner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "123987"));
        assertEquals("Extintor nro: 6666", equipo(pantalla));

        // Option 6 is "Extintor ausente". It checks the absent box and clears the loaded equipo.
        menu(pantalla, 6);
        assertEquals("Extintor ausente en puesto", equipo(pantalla));
        assertTrue(marcado(pantalla, R.id.equipo_no_encontrado));
        assertTrue(inspeccion.getElementoAusente());
        assertEquals(-1, inspeccion.getIdEquipoInspeccionado());

        // With no equipo loaded the menu is shorter, and 4 is now "Extintor inaccesible". Marking
        // it unchecks absent, so only one of the two stays set.
        menu(pantalla, 4);
        assertEquals("Extintor inaccesible", equipo(pantalla));
        assertTrue(marcado(pantalla, R.id.equipo_obstruido));
        assertFalse(marcado(pantalla, R.id.equipo_no_encontrado));
        assertTrue(inspeccion.getElementoObstruido());
        assertFalse(inspeccion.getElementoAusente());
    }

    private void guardarEquipo(InspeccionActivity pantalla, CrearEquipoExtintorActivity equipo, Date vencimientoDeCarga) {
        // Only the load expiry date changes between calls. It is written in
        // Constants.DMYformatter's format before saving.
        escribir(equipo, R.id.fecha_vencimiento_carga, Constants.DMYformatter.format(vencimientoDeCarga));
        shadowOf(equipo).clickMenuItem(R.id.menu_guardar);
        volver(pantalla, hijo[0], equipo);
    }

    @Test
    public void unEquipoCreadoOEditadoSeCargaYSeMarcaSiVenceEsteMesOYaVencio() {
        InspeccionActivity pantalla = abrirPuesto(0, 0);
        InspeccionExtintor inspeccion = inspeccion();

        menu(pantalla, 2);
        // The company checks compatibility, so the new equipo takes the puesto's type and capacity.
        CrearEquipoExtintorActivity nuevo = abrirParaResultado(pantalla, hijo);
        // The company checks compatibility, so the type and the capacity come from the puesto: CO2
        // and capacity 1.
        assertEquals("CO2", texto(nuevo, R.id.tipo_elemento));
        assertEquals(1, nuevo.getIntent().getIntExtra("capacidad_equipo", 0));
        escribir(nuevo, R.id.numero_elemento, "E-9");
        nuevo.findViewById(R.id.btn_lista_marcas).performClick();
        elegir(0);
        escribir(nuevo, R.id.fecha_fabricacion, "24");
        escribir(nuevo, R.id.fecha_vencimiento_ph, "01/01/2099");
        // Today's date falls in the current month, so the load is reported as expiring this month
        // and the inspection is marked expired.
        guardarEquipo(pantalla, nuevo, new Date());
        assertEquals("La carga del equipo ingresado vence este mes", titulo());
        assertEquals("Extintor nro: E-9", equipo(pantalla));
        assertTrue(marcado(pantalla, R.id.carga_o_ph_vencida));
        assertTrue(inspeccion.getElementoVencido());

        // Day 1 minus one month is always in the previous month. On 15 March this gives 1
        // February, a load that has already expired.
        Calendar mesPasado = Calendar.getInstance();
        mesPasado.set(Calendar.DAY_OF_MONTH, 1);
        mesPasado.add(Calendar.MONTH, -1);
        menu(pantalla, 3);
        CrearEquipoExtintorActivity editar = abrirParaResultado(pantalla, hijo);
        assertEquals("E-9", texto(editar, R.id.numero_elemento));
        guardarEquipo(pantalla, editar, mesPasado.getTime());
        assertEquals("La carga del equipo ingresado esta vencida", titulo());
        assertTrue(inspeccion.getElementoVencido());

        menu(pantalla, 3);
        // Two years later (1 February of the year after next) is well past this month, so the
        // expired mark is cleared both on screen and in the model.
        mesPasado.add(Calendar.YEAR, 2);
        guardarEquipo(pantalla, abrirParaResultado(pantalla, hijo), mesPasado.getTime());
        assertFalse(marcado(pantalla, R.id.carga_o_ph_vencida));
        assertFalse(inspeccion.getElementoVencido());
    }

    @Test
    public void losDefectosElPesoElSustitutoYLasObservacionesSeGuardanAlVolverConAtras() {
        InspeccionActivity pantalla = abrirPuesto(0, 0);
        InspeccionExtintor inspeccion = inspeccion();
        buscar(pantalla, "6666");
        marcar(pantalla, R.id.equipo_usado, R.id.falta_tarjeta, R.id.otro_problema);
        // A CO2 equipo's weight field hints "0" before anything is typed.
        assertEquals("0", ((CampoTextualWidget) pantalla.findViewById(R.id.peso_extintor)).getHint());
        escribir(pantalla, R.id.peso_extintor, "3");
        marcar(pantalla, R.id.chk_se_dejo_sustituto);
        // Checking the substitute box shows the field for the substitute's number.
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.numero_equipo_sustituto).getVisibility());
        escribir(pantalla, R.id.numero_equipo_sustituto, "S-1");
        // One comments box: its (hidden) label and its field.
        assertEquals(2, ((ViewGroup) pantalla.findViewById(R.id.comentarios)).getChildCount());
        escribir(pantalla, R.id.comentarios, "Golpeado");
        // Back saves the entered values without finishing, so estado stays 0.
        pantalla.onBackPressed();
        volver(sectores, pedido[0], pantalla);

        assertTrue(inspeccion.getEquipoUsado() && inspeccion.getFaltaTarjeta() && inspeccion.getOtroProblema());
        assertFalse(inspeccion.getEquipoDespintado() || inspeccion.getMangueraRota());
        assertEquals(3.0, inspeccion.getPesoEquipoCO2(), 0);
        assertEquals("S-1", inspeccion.getNumeroElementoSustituto());
        assertEquals("Golpeado", inspeccion.getObservaciones());
        assertEquals(0, inspeccion.getEstado());
        esperar(() -> {
            // False until a session is persisted whose inspection carries the comment, so this
            // waits for the write of the edited inspection.
            SesionData sesion = StorageUtil.cargarSesionPersistida("ana");
            return sesion != null && "Golpeado".equals(sesion.getControles().get(0).buscarInspeccion(inspeccion.getId()).getObservaciones());
        });

        // Reopening the same puesto fills every field from the saved inspection.
        InspeccionActivity otraVez = abrirPuesto(0, 0);
        assertEquals("Extintor nro: 6666", equipo(otraVez));
        assertTrue(marcado(otraVez, R.id.equipo_usado) && marcado(otraVez, R.id.otro_problema));
        assertEquals("3", texto(otraVez, R.id.peso_extintor));
        assertTrue(marcado(otraVez, R.id.chk_se_dejo_sustituto));
        assertEquals("S-1", texto(otraVez, R.id.numero_equipo_sustituto));
        assertEquals("Golpeado", texto(otraVez, R.id.comentarios));
    }

    private String fila(int grupo, int puesto) {
        ExpandableListView lista = sectores.findViewById(R.id.lista_sectores);
        // A negative puesto selects the group header row instead of a child row.
        return String.join(" | ", textos(puesto < 0 ? lista.getExpandableListAdapter().getGroupView(grupo, true, null, lista)
                : lista.getExpandableListAdapter().getChildView(grupo, puesto, false, null, lista)));
    }

    private String estadoEnLaListaDeControles(ControlesActivity controles, ShadowActivity.IntentForResult aSectores) {
        // Backing out of sectores returns to the controls list, whose first row's status is then
        // read.
        sectores.onBackPressed();
        volver(controles, aSectores, sectores);
        ListView lista = controles.findViewById(R.id.listview);
        return ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.estado_control)).getText().toString();
    }

    @Test
    public void finalizarValidaLaInspeccionYElControlPasaAIniciadoYLuegoARealizado() {
        // Entered through the controls list, so the control's status can be checked there after
        // each phase.
        ControlesActivity controles = ingresarEnModoDebug(iniciarApp());
        ShadowActivity.IntentForResult[] aSectores = new ShadowActivity.IntentForResult[1];
        ListView lista = controles.findViewById(R.id.listview);
        lista.performItemClick(null, 0, 0);
        sectores = abrirParaResultado(controles, aSectores);
        InspeccionActivity pantalla = abrirPuesto(0, 0);
        InspeccionExtintor inspeccion = inspeccion();
        ControlPeriodico control = control();

        // Each finalizar reports the first failing check: no equipo, then a missing CO2 weight,
        // then a substitute without a number.
        finalizar(pantalla);
        assertEquals("Inspección incompleta", titulo());
        assertEquals("Debe cargar un equipo extintor en el puesto", mensaje());
        buscar(pantalla, "6666");
        // An emptied weight is "not entered" (-1); a new inspection starts at 0.
        escribir(pantalla, R.id.peso_extintor, "");
        finalizar(pantalla);
        assertEquals("No se cargó el peso para el equipo de CO2", mensaje());
        escribir(pantalla, R.id.peso_extintor, "3");
        marcar(pantalla, R.id.chk_se_dejo_sustituto);
        finalizar(pantalla);
        assertEquals("Debe cargar el número de extintor sustituto si dejó uno", titulo());
        assertFalse(pantalla.isFinishing());
        assertEquals(0, inspeccion.getEstado());

        // The second click unchecks the substitute box, so the fourth finalizar passes.
        marcar(pantalla, R.id.chk_se_dejo_sustituto);
        finalizar(pantalla);
        volver(sectores, pedido[0], pantalla);
        assertEquals(1, inspeccion.getEstado());
        assertNotNull(inspeccion.getFechaInspeccion());
        // After one finished inspection out of five, the control's state is 2, shown as "Estado
        // Iniciada", and sector 0 reads 1/3.
        assertEquals(2, control.getEstadoControl());
        assertTrue(fila(0, 0).endsWith("Inspección mensual: realizada"));
        assertTrue(fila(0, -1).endsWith("| 1/3"));
        assertEquals("Estado Iniciada", estadoEnLaListaDeControles(controles, aSectores[0]));

        // The other four: an absent extintor with a substitute left (estado 2), the rest as they are.
        lista.performItemClick(null, 0, 0);
        sectores = abrirParaResultado(controles, aSectores);
        pantalla = abrirPuesto(0, 1);
        // No equipo is loaded here, so option 3 marks the extintor absent. Leaving a substitute
        // then gives estado 2 instead of 1.
        menu(pantalla, 3);
        marcar(pantalla, R.id.chk_se_dejo_sustituto);
        escribir(pantalla, R.id.numero_equipo_sustituto, "S-9");
        finalizar(pantalla);
        volver(sectores, pedido[0], pantalla);
        assertEquals(2, inspeccion().getEstado());
        // The other three are finished with their fields untouched, and finishing them passes
        // every check.
        for (int[] puesto : new int[][]{{0, 2}, {1, 0}, {1, 1}}) {
            pantalla = abrirPuesto(puesto[0], puesto[1]);
            finalizar(pantalla);
            volver(sectores, pedido[0], pantalla);
        }
        // Once all five inspections are finished, the control's state is 1, shown as "Estado
        // Realizada".
        assertEquals(1, control.getEstadoControl());
        assertTrue(fila(1, -1).endsWith("| 2/2"));
        assertEquals("Estado Realizada", estadoEnLaListaDeControles(controles, aSectores[0]));
    }

    @Test
    public void elHidranteGuardaSusPartesYElSectorSusDoceConteos() {
        InspeccionActivity hidrante = abrirPuesto(1, 0);
        InspeccionBIE bie = inspeccion();
        assertTrue(textos(hidrante.getWindow().getDecorView()).contains("Inspección trimestral de hidrante"));
        // Only the three clicked parts are stored as present, and finishing sets estado 1.
        marcar(hidrante, R.id.tiene_valvula, R.id.tiene_lanza, R.id.tiene_tarjeta);
        finalizar(hidrante);
        volver(sectores, pedido[0], hidrante);
        assertTrue(bie.getTieneValvula() && bie.getTieneLanza() && bie.getTieneTarjeta());
        assertFalse(bie.getTieneVidrio() || bie.getTienePico() || bie.getTieneLlave());
        assertEquals(1, bie.getEstado());

        int[] campos = {R.id.cantidad_balizas, R.id.cantidad_gabinetes, R.id.cantidad_carteles_salida,
                R.id.cantidad_carteles_salida_emergencia, R.id.cantidad_carteles_escaleras, R.id.cantidad_carteles_riesgo_electrico,
                R.id.cantidad_carteles_ascensor, R.id.cantidad_carteles_altura, R.id.cantidad_baldes, R.id.cantidad_martillos,
                R.id.cantidad_luces, R.id.cantidad_cintas};
        InspeccionActivity pantalla = abrirPuesto(1, 1);
        InspeccionSector sector = inspeccion();
        // Field i receives i + 1, so the twelve getters must return 1 to 12 in the order of
        // campos.
        for (int i = 0; i < campos.length; i++) {
            // A count field with no hint of its own shows "0".
            assertEquals("0", ((CampoTextualWidget) pantalla.findViewById(campos[i])).getHint());
            escribir(pantalla, campos[i], String.valueOf(i + 1));
        }
        // Back alone stores the counts, which the reopened screen then shows.
        pantalla.onBackPressed();
        volver(sectores, pedido[0], pantalla);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), Arrays.asList(sector.getCantidadBalizas(),
                sector.getCantidadGabinetes(), sector.getCantidadCartelesSalida(), sector.getCantidadCartelesSalidaEmergencia(),
                sector.getCantidadCartelesEscaleras(), sector.getCantidadCartelesRiesgoElectrico(), sector.getCantidadCartelesAscensor(),
                sector.getCantidadCartelesAltura(), sector.getCantidadBaldes(), sector.getCantidadMartillos(),
                sector.getCantidadLuces(), sector.getCantidadCintas()));
        pantalla = abrirPuesto(1, 1);
        for (int i = 0; i < campos.length; i++)
            assertEquals(String.valueOf(i + 1), texto(pantalla, campos[i]));
    }

    @Test
    public void laVerificacionDelEquipoSigueElTipoQuePideLaEmpresa() {
        InspeccionActivity pantalla = abrirPuesto(0, 0);
        InspeccionExtintor inspeccion = inspeccion();
        Empresa empresa = control().getEmpresa();

        // 1: only the equipo the puesto expects ("123").
        empresa.setTipoVerificacionElemento(Empresa.VERIFICACION_ELEMENTO_ELEMENTO_ANTERIOR);
        // Mode "elemento anterior" accepts only the equipo the puesto expects ("123"). Any other
        // is rejected, left unloaded and flagged as incompatible until "123" is loaded.
        buscar(pantalla, "6666");
        assertEquals("Equipo incorrecto", titulo());
        assertEquals("El quipo nro '6666' no es el esperado en puesto actual.", mensaje());
        assertEquals("Sin extintor", equipo(pantalla));
        assertTrue(inspeccion.getElementoIncompatible());
        buscar(pantalla, "123");
        assertEquals("Extintor nro: 123", equipo(pantalla));
        assertFalse(inspeccion.getElementoIncompatible());

        // 2: an equipo of the capacity the puesto requires.
        empresa.setTipoVerificacionElemento(Empresa.VERIFICACION_ELEMENTO_ELEMENTO_COMPATIBLE);
        // "123" must first be removed (option 4 with an equipo loaded) so the next search is
        // checked against the new mode.
        menu(pantalla, 4);
        buscar(pantalla, "123");
        // Mode "compatible" rejects "123", which has the wrong type and capacity, and accepts
        // "6666", which matches what the puesto asks for.
        assertEquals("Equipo incompatible", titulo());
        assertEquals("El equipo nro '123' no es compatible con los requerimientos del puesto.", mensaje());
        assertEquals("Sin extintor", equipo(pantalla));
        buscar(pantalla, "6666");
        assertEquals("Extintor nro: 6666", equipo(pantalla));

        // 3: any equipo.
        empresa.setTipoVerificacionElemento(Empresa.VERIFICACION_ELEMENTO_CUALQUIER_ELEMENTO);
        // Mode "cualquier elemento" accepts any equipo and clears the incompatible flag.
        buscar(pantalla, "123");
        assertEquals("Extintor nro: 123", equipo(pantalla));
        assertFalse(inspeccion.getElementoIncompatible());

        // Unspecified: the configuration's fixed-hoses parameter makes it 1.
        empresa.setTipoVerificacionElemento(Empresa.VERIFICACION_ELEMENTO_SIN_ESPECIFICAR);
        // With the mode unspecified and this configuration flag on, the screen behaves as
        // "elemento anterior", so "6666" is rejected again.
        Contexto.getCurrentContext().getConfiguraciones().setVerificarQueManguerasEstenEnPuestos(true);
        buscar(pantalla, "6666");
        assertEquals("Equipo incorrecto", titulo());
    }
}
