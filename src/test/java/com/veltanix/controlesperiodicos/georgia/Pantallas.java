package com.veltanix.controlesperiodicos.georgia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.modelo.Empresa;
import com.veltanix.controlesperiodicos.georgia.modelo.Sector;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;
import com.veltanix.controlesperiodicos.georgia.cp.ControlesActivity;
import com.veltanix.controlesperiodicos.georgia.cp.SectoresActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: drive the app's screens as a user would on Robolectric.
 */
public final class Pantallas {

    /** Starts the app from its launcher screen, with the storage permission it asks for granted. */
    public static LoginActivity iniciarApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    public static void preferencia(String clave, Object valor) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (valor instanceof Boolean) editor.putBoolean(clave, (Boolean) valor);
        else editor.putString(clave, (String) valor);
        editor.commit();
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    public static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite)
                throw new AssertionError("La condición no se cumplió a tiempo");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the AsyncTasks started so far, which run one at a time, have ended. */
    public static void esperarTareas() {
        AtomicBoolean hecho = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> hecho.set(true));
        esperar(hecho::get);
    }

    /** Waits for the next activity the given one starts, and returns its intent. */
    public static Intent siguiente(Activity activity) {
        final Intent[] intent = new Intent[1];
        esperar(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Starts the activity the intent names, as Android would. */
    public static <T extends Activity> T abrir(Intent intent) {
        return Pantallas.<T>controlar(intent).get();
    }

    /** Starts the activity the intent names and returns its controller, which drives its life cycle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controlar(Intent intent) {
        try {
            Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(clase, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in from the login screen and returns the controls screen it opens. */
    public static <T extends Activity> T ingresar(LoginActivity login, String usuario, String password) {
        pulsarIngresar(login, usuario, password);
        return abrir(siguiente(login));
    }

    /** Tries to log in and returns the error the login screen shows. */
    public static String ingresoFallido(LoginActivity login, String usuario, String password) {
        pulsarIngresar(login, usuario, password);
        TextView error = login.findViewById(R.id.error_login);
        esperar(() -> error.getText().length() > 0);
        return error.getText().toString();
    }

    private static void pulsarIngresar(LoginActivity login, String usuario, String password) {
        ((TextView) login.findViewById(R.id.usuario)).setText(usuario);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_ingresar).performClick();
    }

    /** Logs in with debug mode on and waits for the start-up sync to fill the controls list. */
    public static ControlesActivity ingresarEnModoDebug(LoginActivity login) {
        preferencia("modo_debug", true);
        ControlesActivity controles = ingresar(login, "ana", "cualquiera");
        ListView lista = controles.findViewById(R.id.listview);
        esperar(() -> lista.getAdapter() != null && lista.getCount() == 1);
        // The debug sample draws its ids at random; tests look things up by id, so they need the
        // ids apart. The controls list shows the Contexto's own list, which a new sync refills.
        while (hayIdsRepetidos(Contexto.getCurrentContext().getControlesPeriodicos().get(0).getEmpresa()))
            try {
                Contexto.getCurrentContext().sincronizarDatos(controles);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        return controles;
    }

    private static boolean hayIdsRepetidos(Empresa empresa) {
        Set<Integer> sectores = new HashSet<>(), puestos = new HashSet<>(), inspecciones = new HashSet<>();
        boolean repetidos = false;
        for (Sector sector : empresa.getSectores()) {
            repetidos |= !sectores.add(sector.getId());
            for (Puesto puesto : sector.getPuestos())
                repetidos |= !puestos.add(puesto.getId()) || puesto.getId() <= 0;
            for (Inspeccion inspeccion : sector.getInspecciones())
                repetidos |= !inspecciones.add(inspeccion.getId());
        }
        return repetidos;
    }

    /** From the start in debug mode to the sectors of the sample control. */
    public static SectoresActivity abrirSectoresEnModoDebug() {
        ControlesActivity controles = ingresarEnModoDebug(iniciarApp());
        ListView lista = controles.findViewById(R.id.listview);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        return abrir(shadowOf(controles).getNextStartedActivity());
    }

    /** Taps the puesto at (grupo, hijo) of the sectors list, as a user opens its inspection. */
    public static void tocarPuesto(SectoresActivity sectores, int grupo, int hijo) {
        android.widget.ExpandableListView lista = sectores.findViewById(R.id.lista_sectores);
        lista.performItemClick(null, lista.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(grupo, hijo)), 0);
    }

    /** Opens the screen the activity started for a result and returns it with that request. */
    public static <T extends Activity> T abrirParaResultado(Activity padre, ShadowActivity.IntentForResult[] pedido) {
        pedido[0] = shadowOf(padre).getNextStartedActivityForResult();
        return abrir(pedido[0].intent);
    }

    /** Hands the finished screen's result back to the one that started it. */
    public static void volver(Activity padre, ShadowActivity.IntentForResult pedido, Activity hija) {
        if (!hija.isFinishing())
            throw new AssertionError(hija.getClass().getSimpleName() + " no terminó");
        shadowOf(padre).receiveResult(pedido.intent, shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the latest dialog's list, as a tap would. */
    public static void elegir(int posicion) {
        android.app.AlertDialog dialogo = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = dialogo.getListView();
        items.performItemClick(items.getAdapter().getView(posicion, null, items), posicion, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a dialog button; the dialog's handler runs on the main looper. */
    public static void pulsar(android.app.AlertDialog dialogo, int boton) {
        dialogo.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every visible text under the view, in order. */
    public static List<String> textos(View view) {
        List<String> textos = new ArrayList<>();
        juntarTextos(view, textos);
        return textos;
    }

    private static void juntarTextos(View view, List<String> textos) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            textos.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                juntarTextos(((ViewGroup) view).getChildAt(i), textos);
    }
}
