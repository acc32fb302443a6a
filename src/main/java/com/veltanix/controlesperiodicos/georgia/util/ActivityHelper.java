/*
 * Static helpers for steps the screens share, driven by the caller's Activity and the process-wide
 * Contexto.getCurrentContext(). A screen can check for an open Contexto and finish itself when
 * there is none. Both logout dialogs end in irALogin, which keeps the order in one place: save the
 * session, log out, close the Contexto, then start LoginActivity and finish the caller. The sync
 * fragment is kept by tag in the activity's FragmentManager, so the same instance is found again
 * instead of being added twice.
 */
package com.veltanix.controlesperiodicos.georgia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.controlesperiodicos.georgia.ControlesPeriodicosApplication;
import com.veltanix.controlesperiodicos.georgia.LoginActivity;
import com.veltanix.controlesperiodicos.georgia.SincronizarDatosFragment;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.modelo.Empresa;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.io.IOException;

/**
 * Steps the screens share: the open-Contexto guard, the barcode scanner, the sync fragment, the
 * company details and the ways back to the login screen.
 */
public final class ActivityHelper {

    /**
     * The sync fragment is added and looked up under this tag. Both steps must use the same
     * string, or a second fragment gets added.
     */
    private static final String TAG_SYNC_FRAGMENT = "sincronizar_datos";

    /**
     * Intent of the ZXing barcode scanner; its result carries the code in "SCAN_RESULT".
     */
    private static final String ACCION_ESCANEAR = "com.google.zxing.client.android.SCAN";

    /**
     * Application context of the singleton application, for use where no Activity is at hand.
     */
    public static Context getAppContext() {
        return ControlesPeriodicosApplication.instance().getApplicationContext();
    }

    /**
     * Finishes the activity and returns true when no Contexto is open, e.g. when the app is
     * restored after the process died; the logger may be null.
     */
    public static boolean finalizarActividadSiNoHayContexto(Activity activity, Logger logger) {
        // An open Contexto means the screen can go on: nothing is logged and the activity stays.
        if (Contexto.getCurrentContext() != null)
            return false;
        if (logger != null)
            logger.logWarning("No hay un contexto abierto. Se cierra " + activity.getClass().getSimpleName());
        activity.finish();
        return true;
    }

    public static void logActivityResult(Logger logger, int requestCode, int resultCode, Intent data) {
        // data may be null when the started activity returns no intent, so the literal text "null"
        // is logged instead.
        logger.logDebug(String.format("onActivityResult: requestCode=%d, resultCode=%d, data=%s",
                requestCode, resultCode, data == null ? "null" : data.toString()));
    }

    /**
     * Starts the barcode scanner for a result; without a scanner installed the user is told so.
     */
    public static void iniciarActividadDeCapturaDeCodigoDeBarras(Activity activity, int requestCode) {
        try {
            // With no app handling the scan action, this throws ActivityNotFoundException, which
            // is caught below. Otherwise the code arrives in the caller's onActivityResult with
            // this requestCode.
            activity.startActivityForResult(new Intent(ACCION_ESCANEAR), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No se encontró una aplicación para leer códigos de barras.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finds the headless sync fragment, or adds it, attached before the activity starts.
     */
    public static SincronizarDatosFragment cargarSyncFragmentEnActividad(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // After re-creation the FragmentManager already holds the fragment under the tag, so it is
        // reused.
        SincronizarDatosFragment fragment = (SincronizarDatosFragment) fragmentManager.findFragmentByTag(TAG_SYNC_FRAGMENT);
        if (fragment == null) {
            fragment = new SincronizarDatosFragment();
            fragmentManager.beginTransaction().add(fragment, TAG_SYNC_FRAGMENT).commit();
            // Runs the add at once, so the fragment is attached when this method returns and a
            // later findFragmentByTag sees it.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    public static View getInfoEmpresaView(Context context, Empresa empresa) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels; for example, at density 2.0 the padding is 32 px.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        String[] lineas = {
                "Sucursal: " + empresa.getNombreSucursal(),
                "Dirección: " + empresa.getDireccion(),
                "Teléfono: " + empresa.getTelefono(),
                "Contacto: " + empresa.getContacto(),
                "Horario de atención: " + empresa.getHorarioDeVisita()
        };
        for (String linea : lineas) {
            TextView textView = new TextView(context);
            textView.setText(linea);
            layout.addView(textView);
        }
        return layout;
    }

    /**
     * Asks first; then saves the session, logs out, closes the Contexto and goes back to login.
     */
    public static void preguntarEIrALogin(final Activity activity) {
        // The dialog is cancelable and "No" has no listener, so both just close it and leave the
        // session as it is.
        new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle("Salir")
                .setMessage("¿Desea cerrar la sesión y volver a la pantalla de ingreso?")
                .setNegativeButton("No", null)
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        irALogin(activity);
                    }
                })
                .create()
                .show();
    }

    public static void mostrarDialogoPorSesionCaducadaYSalir(final Activity activity) {
        // Not cancelable and with a single button, so the only way out is irALogin.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("Sesión caducada")
                .setMessage("La sesión ha caducado. Deberá volver a ingresar al sistema.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        irALogin(activity);
                    }
                })
                .create()
                .show();
    }

    /**
     * sinConexion picks the no-internet message over the generic one. The dialog is returned
     * already shown, so the caller can keep it or dismiss it.
     */
    public static AlertDialog mostrarDialogoPorErrorDeSincronizacion(Activity activity, boolean sinConexion) {
        String mensaje = sinConexion
                ? "El dispositivo no se encuentra conectado a internet. No se realizó la sincronización."
                : "Ocurrió un error al sincronizar los datos. No se realizó la sincronización.";
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle("Error de sincronización")
                .setMessage(mensaje)
                .setPositiveButton("OK", null)
                .create();
        dialog.show();
        return dialog;
    }

    private static void irALogin(Activity activity) {
        // With no open Contexto there is nothing to save or close, but the screen still goes to
        // login.
        Contexto contexto = Contexto.getCurrentContext();
        if (contexto != null) {
            // A failed save is only logged, so logout and closing still run.
            try {
                contexto.persistirSesionEnDisco();
            } catch (IOException e) {
                new Logger(ActivityHelper.class.getSimpleName()).logWarning("No fue posible guardar la sesión del usuario en disco.", e);
            }
            // Runs after the save and before cerrarContexto, while the Contexto is still open.
            contexto.logout();
            contexto.cerrarContexto();
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TOP removes the screens above an existing LoginActivity in the task, and
        // SINGLE_TOP reuses that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // The caller is finished too, so Back does not return to a screen whose Contexto is
        // closed.
        activity.finish();
    }
}
