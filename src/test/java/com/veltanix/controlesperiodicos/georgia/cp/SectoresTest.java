/*
 * Robolectric tests of the sectors screen of a control opened in debug mode. They cover the list
 * of sectors and puestos, creating and editing sectors and puestos, duplicating a puesto, opening
 * inspections and finding a puesto by scanned code. Each test drives the screen by long presses
 * (pulsarLargoEn then elegir) and menu clicks. A child screen opened for a result is tracked
 * through the shared pedido array so that volver can hand its result back to the sectors screen.
 * Assertions read the model objects reached through Contexto and the rows rendered by the list
 * adapter. cerrar closes the current context after each test so that the next test starts without
 * it.
 */
package com.veltanix.controlesperiodicos.georgia.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.cp.inspecciones.InspeccionActivity;
import com.veltanix.controlesperiodicos.georgia.cp.puestos.CrearPuestoExtintorActivity;
import com.veltanix.controlesperiodicos.georgia.cp.puestos.DuplicarPuestosActivity;
import com.veltanix.controlesperiodicos.georgia.modelo.Empresa;
import com.veltanix.controlesperiodicos.georgia.modelo.Sector;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.PuestoExtintor;
import com.veltanix.controlesperiodicos.georgia.ui.widgets.CampoTextualWidget;
import com.veltanix.controlesperiodicos.georgia.util.SesionData;
import com.veltanix.controlesperiodicos.georgia.util.StorageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.veltanix.controlesperiodicos.georgia.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectoresTest {

    /**
     * One-slot holder for the request the sectors screen last started for a result. It is passed
     * to abrirParaResultado, or filled directly, and read as pedido[0] by volver. Each new child
     * screen replaces it, so it must be used before the next one opens.
     */
    private final ShadowActivity.IntentForResult[] pedido = new ShadowActivity.IntentForResult[1];

    @After
    public void cerrar() {
        // Skipped when no context is current, for example when a test failed before opening any
        // screen.
        if (Contexto.getCurrentContext() != null)
            Contexto.getCurrentContext().cerrarContexto();
    }

    private static Empresa empresa(SectoresActivity sectores) {
        // The control id comes from the "controlperiodico" extra of the intent that opened the
        // screen, or -1 if the extra is missing. The returned Empresa holds the same objects the
        // screen edits, so assertions see its changes without reloading.
        return Contexto.getCurrentContext().buscarControl(sectores.getIntent().getIntExtra("controlperiodico", -1)).getEmpresa();
    }

    /**
     * Builds one string per visible row: each group's view, followed by each of its children
     * indented by two spaces. The text pieces of a view are joined with " | ". A sector with three
     * puestos therefore yields four consecutive entries.
     */
    private static List<String> filas(SectoresActivity sectores) {
        ExpandableListView lista = sectores.findViewById(R.id.lista_sectores);
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        List<String> filas = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            filas.add(String.join(" | ", textos(adapter.getGroupView(g, true, null, lista))));
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                filas.add("  " + String.join(" | ", textos(adapter.getChildView(g, c, false, null, lista))));
        }
        return filas;
    }

    private static void pulsarLargoEn(SectoresActivity sectores, long posicionEmpaquetada) {
        ExpandableListView lista = sectores.findViewById(R.id.lista_sectores);
        // The listener works on flat list positions, so the packed group or child position is
        // converted first. The listener is called directly with a null view and id 0, so it must
        // rely on the position alone.
        int plana = lista.getFlatListPosition(posicionEmpaquetada);
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, plana, 0);
    }

    /**
     * Returns the sector's index in the company's list, which callers use as the group position. A
     * missing number throws an AssertionError carrying that number, so the failing test names it.
     */
    private static int grupoDe(SectoresActivity sectores, String numero) {
        List<Sector> lista = empresa(sectores).getSectores();
        for (int i = 0; i < lista.size(); i++)
            if (lista.get(i).getNumero().equals(numero))
                return i;
        throw new AssertionError(numero);
    }

    @Test
    public void alTocarUnControlSeVenSusSectoresPuestosInspeccionesYProgreso() {
        SectoresActivity sectores = abrirSectoresEnModoDebug();
        List<Sector> lista = empresa(sectores).getSectores();
        List<String> filas = filas(sectores);

        // Sample data: group 0 has three puestos and group 1 has two, giving 1 + 3 + 1 + 2 = 7
        // rows. That places the second sector's header at index 4.
        assertEquals(7, filas.size());
        // A header reads "Sector <number> | <name> | <done>/<total>". Here none of the three
        // puestos has been inspected yet.
        assertEquals("Sector " + lista.get(0).getNumero() + " | Sector Extintores | 0/3", filas.get(0));
        Puesto puesto = lista.get(0).getPuestos().get(0);
        assertEquals("  Extintor " + puesto.getNumero() + " - Atras | Inspección mensual: pendiente", filas.get(1));
        assertEquals("Sector " + lista.get(1).getNumero() + " | Sector Hidrantes | 0/2", filas.get(4));
    }

    @Test
    public void unSectorSeCreaSeEditaYQuedaEnLaSesionGuardada() {
        SectoresActivity sectores = abrirSectoresEnModoDebug();
        shadowOf(sectores).clickMenuItem(R.id.menu_nuevo_sector);
        CrearSectorActivity crear = abrirParaResultado(sectores, pedido);
        ((TextView) crear.findViewById(R.id.numero_sector)).setText("S9");
        ((TextView) crear.findViewById(R.id.nombre_sector)).setText("Depósito");
        shadowOf(crear).clickMenuItem(R.id.menu_guardar);
        // Hands the saved sector back to the sectors screen, which must then redraw the list for
        // the new row to appear.
        volver(sectores, pedido[0], crear);
        // A sector without puestos shows 0/0.
        assertTrue(filas(sectores).contains("Sector S9 | Depósito | 0/0"));

        // The new sector's group is looked up by its number rather than assumed to be last.
        pulsarLargoEn(sectores, ExpandableListView.getPackedPositionForGroup(grupoDe(sectores, "S9")));
        // Option 0 of a sector's long press opens the same edit screen used to create it,
        // prefilled with the stored name.
        elegir(0);
        CrearSectorActivity editar = abrirParaResultado(sectores, pedido);
        assertEquals("Depósito", ((TextView) editar.findViewById(R.id.nombre_sector)).getText().toString());
        ((TextView) editar.findViewById(R.id.nombre_sector)).setText("Depósito norte");
        shadowOf(editar).clickMenuItem(R.id.menu_guardar);
        volver(sectores, pedido[0], editar);
        assertTrue(filas(sectores).contains("Sector S9 | Depósito norte | 0/0"));

        // The session on disk, which the next login loads, holds the edited sector.
        esperar(() -> {
            // Returns false while no session has been persisted, so the condition holds only once
            // the stored copy carries the edited name.
            SesionData sesion = StorageUtil.cargarSesionPersistida("ana");
            if (sesion == null) return false;
            Sector guardado = sesion.getControles().get(0).getEmpresa().buscarSectorPorNumero("S9");
            return guardado != null && guardado.getNombre().equals("Depósito norte");
        });
    }

    /** Opens the screen for a new puesto of the type at option 1..3 of the sector's long press. */
    private <T extends Activity> T nuevoPuesto(SectoresActivity sectores, int opcion, String numero, String ubicacion) {
        // Always group 0. Options 1, 2 and 3 give an extintor, a hidrante and a sector puesto, as
        // the assertions below show. T is inferred from the caller's variable and is not checked
        // here.
        pulsarLargoEn(sectores, ExpandableListView.getPackedPositionForGroup(0));
        elegir(opcion);
        T crear = abrirParaResultado(sectores, pedido);
        ((TextView) crear.findViewById(R.id.numero_puesto)).setText(numero);
        ((TextView) crear.findViewById(R.id.ubicacion)).setText(ubicacion);
        return crear;
    }

    @Test
    public void seCreaUnPuestoDeCadaTipoConElCodigoEscaneado() {
        SectoresActivity sectores = abrirSectoresEnModoDebug();
        Sector sector = empresa(sectores).getSectores().get(0);

        CrearPuestoExtintorActivity extintor = nuevoPuesto(sectores, 1, "E1", "Pasillo");
        ((CheckBox) extintor.findViewById(R.id.chk_fotos_requeridas)).setChecked(true);
        extintor.findViewById(R.id.btn_lista_tipos_equipos).performClick();
        // Picking list entry 1 for the type and entry 0 for the capacity stores ids 2 and 1 (see
        // the assertions on idTipoEquipoRequerido and idCapacidadRequerida).
        elegir(1);
        extintor.findViewById(R.id.btn_lista_capacidades).performClick();
        elegir(0);
        extintor.findViewById(R.id.btn_codigobarras).performClick();
        // The barcode button starts an activity for a result with the ZXing scan action. The test
        // answers it with a SCAN_RESULT extra instead of running a scanner.
        Intent escaner = shadowOf(extintor).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", escaner.getAction());
        shadowOf(extintor).receiveResult(escaner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "779001"));
        assertEquals("779001", ((TextView) extintor.findViewById(R.id.codigobarras)).getText().toString());
        shadowOf(extintor).clickMenuItem(R.id.menu_guardar);
        volver(sectores, pedido[0], extintor);

        // sector was fetched before saving and is updated in place, so it holds the new puesto.
        PuestoExtintor nuevo = (PuestoExtintor) sector.buscarPuestoPorNumero("E1");
        assertEquals("Pasillo", nuevo.getUbicacion());
        assertEquals("779001", nuevo.getCodigoDeBarras());
        assertTrue(nuevo.getFotosRequeridasCuandoHayErrores());
        assertTrue(nuevo.getHabilitado());
        assertTrue(nuevo.getFueCreado());
        assertEquals(2, nuevo.getIdTipoEquipoRequerido());
        assertEquals(1, nuevo.getIdCapacidadRequerida());

        Activity bie = nuevoPuesto(sectores, 2, "H1", "Escalera");
        shadowOf(bie).clickMenuItem(R.id.menu_guardar);
        volver(sectores, pedido[0], bie);
        assertEquals("Hidrante", sector.buscarPuestoPorNumero("H1").getTipoPuesto());

        Activity puestoSector = nuevoPuesto(sectores, 3, "PS1", "Planta");
        shadowOf(puestoSector).clickMenuItem(R.id.menu_guardar);
        volver(sectores, pedido[0], puestoSector);
        assertEquals("Sector", sector.buscarPuestoPorNumero("PS1").getTipoPuesto());
        // A sector puesto with no inspections shows "Sin inspecciones" instead of a progress line.
        assertTrue(filas(sectores).contains("  Sector PS1 - Planta | Sin inspecciones"));
    }

    @Test
    public void unNumeroDePuestoUsadoSeRechazaYUnPuestoSeEdita() {
        SectoresActivity sectores = abrirSectoresEnModoDebug();
        Sector sector = empresa(sectores).getSectores().get(0);
        Puesto existente = sector.getPuestos().get(2);

        Activity repetido = nuevoPuesto(sectores, 3, existente.getNumero(), "Otra");
        shadowOf(repetido).clickMenuItem(R.id.menu_guardar);
        // The save is refused: the screen stays open, an alert names the number, and the sector
        // keeps its three puestos.
        assertFalse(repetido.isFinishing());
        assertEquals(String.format("Ya existe un puesto con el número '%s'.", existente.getNumero()),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(3, sector.getPuestos().size());

        // Child 2 of group 0 is existente itself, so the edit below changes that object.
        pulsarLargoEn(sectores, ExpandableListView.getPackedPositionForChild(0, 2));
        elegir(0);
        Activity editar = abrirParaResultado(sectores, pedido);
        assertEquals(existente.getNumero(), ((TextView) editar.findViewById(R.id.numero_puesto)).getText().toString());
        ((TextView) editar.findViewById(R.id.ubicacion)).setText("Entrada");
        shadowOf(editar).clickMenuItem(R.id.menu_guardar);
        volver(sectores, pedido[0], editar);
        assertEquals("Entrada", existente.getUbicacion());
        assertTrue(existente.getFueEditado());
    }

    @Test
    public void alEditarUnPuestoSeGuardaElCodigoEscaneado() {
        SectoresActivity sectores = abrirSectoresEnModoDebug();
        // An extintor, a hidrante and a sector puesto.
        for (long posicion : new long[]{ExpandableListView.getPackedPositionForChild(0, 0),
                ExpandableListView.getPackedPositionForChild(1, 0), ExpandableListView.getPackedPositionForChild(0, 2)}) {
            // The model puesto is fetched from the same group and child indices that the long
            // press targets.
            Puesto puesto = empresa(sectores).getSectores().get(ExpandableListView.getPackedPositionGroup(posicion))
                    .getPuestos().get(ExpandableListView.getPackedPositionChild(posicion));
            pulsarLargoEn(sectores, posicion);
            elegir(0);
            pedido[0] = shadowOf(sectores).getNextStartedActivityForResult();
            // A controller, rather than a built activity, lets the test drive the lifecycle around
            // the scan.
            ActivityController<Activity> editar = controlar(pedido[0].intent);
            ((TextView) editar.get().findViewById(R.id.ubicacion)).setText("Pasillo");
            editar.get().findViewById(R.id.btn_codigobarras).performClick();
            Intent escaner = shadowOf(editar.get()).getNextStartedActivityForResult().intent;
            // The scanner covers the screen; its result comes back before the screen resumes.
            editar.pause().stop();
            // The code includes the puesto id, so an assertion cannot pass on a value left by a
            // previous iteration.
            shadowOf(editar.get()).receiveResult(escaner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SC-" + puesto.getId()));
            editar.restart().resume();
            shadowOf(editar.get()).clickMenuItem(R.id.menu_guardar);
            volver(sectores, pedido[0], editar.get());
            assertEquals("SC-" + puesto.getId(), puesto.getCodigoDeBarras());
            assertEquals("Pasillo", puesto.getUbicacion());
        }
    }

    private ActivityController<DuplicarPuestosActivity> duplicarPrimerPuesto(SectoresActivity sectores, String prefijo, String inicio, String cantidad) {
        pulsarLargoEn(sectores, ExpandableListView.getPackedPositionForChild(0, 0));
        // Option 1 on a puesto opens the duplication screen. The controller is returned so a
        // caller can recreate the activity.
        elegir(1);
        pedido[0] = shadowOf(sectores).getNextStartedActivityForResult();
        ActivityController<DuplicarPuestosActivity> controlador = controlar(pedido[0].intent);
        DuplicarPuestosActivity duplicar = controlador.get();
        ((CampoTextualWidget) duplicar.findViewById(R.id.numero_puesto_prefijo)).setText(prefijo);
        ((CampoTextualWidget) duplicar.findViewById(R.id.numero_puesto_inicio)).setText(inicio);
        ((CampoTextualWidget) duplicar.findViewById(R.id.cantidad_puestos)).setText(cantidad);
        return controlador;
    }

    @Test
    public void duplicarUnPuestoCreaLasCopiasNumeradasConSuInspeccion() {
        SectoresActivity sectores = abrirSectoresEnModoDebug();
        Sector sector = empresa(sectores).getSectores().get(0);
        DuplicarPuestosActivity duplicar = duplicarPrimerPuesto(sectores, "P", "7", "3").get();
        // Prefix P, start 7 and count 3 give P007 to P009: numbers are padded to three digits and
        // the last one is 7 + 3 - 1 = 9.
        assertEquals("Ejemplos de numeración: P007, ..., P009", ((TextView) duplicar.findViewById(R.id.ejemplo)).getText().toString());
        ((CheckBox) duplicar.findViewById(R.id.crear_actividad_con_puesto)).setChecked(true);
        shadowOf(duplicar).clickMenuItem(R.id.ab_duplicar_puesto);
        elegir(0);
        volver(sectores, pedido[0], duplicar);

        for (String numero : new String[]{"P007", "P008", "P009"}) {
            Puesto copia = sector.buscarPuestoPorNumero(numero);
            assertEquals("Extintor", copia.getTipoPuesto());
            assertEquals("Atras", copia.getUbicacion());
            assertEquals(1, sector.buscarInspeccionesPorPuesto(copia.getId()).size());
        }
        // Three original puestos plus three copies give 6.
        assertEquals(6, sector.getPuestos().size());

        // A range that overlaps an existing number is refused.
        DuplicarPuestosActivity otra = duplicarPrimerPuesto(sectores, "P", "9", "2").get();
        shadowOf(otra).clickMenuItem(R.id.ab_duplicar_puesto);
        assertFalse(otra.isFinishing());
        assertEquals("Puesto ya existente", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void trasUnaRotacionCadaCampoMuestraSuPropioValor() {
        SectoresActivity sectores = abrirSectoresEnModoDebug();
        // recreate() destroys and rebuilds the activity as on a rotation. Each of the three
        // widgets must come back with its own text. The example follows the same rule: 12 to 12 +
        // 3 - 1 = 14.
        DuplicarPuestosActivity rotada = duplicarPrimerPuesto(sectores, "RT-", "12", "3").recreate().get();
        assertEquals("RT-", ((CampoTextualWidget) rotada.findViewById(R.id.numero_puesto_prefijo)).getText());
        assertEquals("12", ((CampoTextualWidget) rotada.findViewById(R.id.numero_puesto_inicio)).getText());
        assertEquals("3", ((CampoTextualWidget) rotada.findViewById(R.id.cantidad_puestos)).getText());
        assertEquals("Ejemplos de numeración: RT-012, ..., RT-014", ((TextView) rotada.findViewById(R.id.ejemplo)).getText().toString());
    }

    @Test
    public void unaInspeccionNuevaSeAbreYUnPuestoSeEncuentraPorSuCodigo() {
        SectoresActivity sectores = abrirSectoresEnModoDebug();
        Sector sector = empresa(sectores).getSectores().get(1);
        Puesto bie = sector.getPuestos().get(0);

        pulsarLargoEn(sectores, ExpandableListView.getPackedPositionForChild(1, 0));
        // Option 2 on the hidrante asks for a confirmation. Choosing 0 adds a second inspection
        // and opens it at once.
        elegir(2);
        elegir(0);
        List<Inspeccion> inspecciones = sector.buscarInspeccionesPorPuesto(bie.getId());
        assertEquals(2, inspecciones.size());
        Intent abierta = shadowOf(sectores).getNextStartedActivity();
        assertEquals(InspeccionActivity.class.getName(), abierta.getComponent().getClassName());
        assertEquals(sector.getId(), abierta.getIntExtra("sector", 0));
        // The new inspection is the last one in the list and is the one the opened screen
        // receives.
        assertEquals(inspecciones.get(1).getId(), abierta.getIntExtra("inspeccion", 0));

        // With two inspections, tapping the puesto asks which one to open.
        tocarPuesto(sectores, 1, 0);
        assertEquals("Inspecciones del puesto " + bie.getNumero(), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        elegir(1);
        assertEquals(inspecciones.get(1).getId(), shadowOf(sectores).getNextStartedActivity().getIntExtra("inspeccion", 0));

        // Set on the model directly, so the search below must match the scanned code against the
        // model.
        bie.setCodigoDeBarras("779123");
        shadowOf(sectores).clickMenuItem(R.id.menu_buscar_codigo_de_barras);
        Intent escaner = shadowOf(sectores).getNextStartedActivityForResult().intent;
        shadowOf(sectores).receiveResult(escaner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "779123"));
        elegir(0);
        abierta = shadowOf(sectores).getNextStartedActivity();
        assertEquals(InspeccionActivity.class.getName(), abierta.getComponent().getClassName());
        assertEquals(inspecciones.get(0).getId(), abierta.getIntExtra("inspeccion", 0));
        // The opened inspection also receives the control id that the sectors screen was given.
        assertEquals(sectores.getIntent().getIntExtra("controlperiodico", -1), abierta.getIntExtra("controlperiodico", 0));
    }
}
