/*
 * Checks whether the device has a network connection, and sends a log file by email. The email
 * intent carries the app label in the subject, and the package, version and current time in the
 * body. The file is attached through a content URI and a chooser is shown. If no email app can
 * handle the intent, an alert dialog is shown.
 */
package com.veltanix.controlesperiodicos.georgia.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.io.File;
import java.util.Date;

public final class NetworkUtil {
    /**
     * Indica si la terminal posee conexión a la red.
     * @param ctx Contexto de la aplicacion (Activity/Service/etc)
     * @return True si la terminal posee conexión a la red. De otra manera, false.
     */
    public static boolean tieneInternet(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network; a network that is
        // still connecting counts as connected.
        return connMgr.getActiveNetworkInfo() != null &&
                connMgr.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public static void enviarLogsPorMail(Context ctx, String logs){
        File logsFile = new File(logs);
        // A missing log file ends the method silently, with no message to the user.
        if (!logsFile.exists()) return;

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"soporte@proveedor.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Logs de errores de " +
                ctx.getString(ctx.getApplicationInfo().labelRes));

        PackageInfo pInfo = getPackageInfo(ctx);
        // If package info cannot be read, the method returns without sending and without any
        // message.
        if(pInfo == null) return;

        String app = "App: " + pInfo.packageName;
        String ver = "Ver :" + pInfo.versionName + " (" +  pInfo.versionCode + ")";
        String fecha = "Fecha: " + Constants.DMYHMSformatter.format(new Date());

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, app + "\n" +
                ver + "\n" +
                fecha + "\n" +
                "Si tiene alguna aclaración que hacer, hagála aca mismo:\n\n");

        // The log file is shared as a content URI from the provider with this authority, not as a
        // raw file path.
        Uri logsFileUri = CustomFileProvider.getUriForFile(ctx, "com.veltanix.controlesperiodicos.georgia.provider", logsFile);
        emailIntent.putExtra(Intent.EXTRA_STREAM, logsFileUri);

        try {
            // The return skips the dialog; only an ActivityNotFoundException falls through to it.
            ctx.startActivity(Intent.createChooser(emailIntent, "Enviar logs por mail..."));
            return;
        } catch (ActivityNotFoundException ignore) {
        }

        new AlertDialog.Builder(ctx)
                .setTitle("No se encuentró una aplicación de email en su dispositivo.")
                .setCancelable(true)
                .setPositiveButton("OK", null)
                .create().show();
    }

    /**
     * Returns null when the package manager cannot find this app's own package name.
     */
    private static PackageInfo getPackageInfo(Context ctx) {
        PackageInfo pInfo;
        PackageManager pm = ctx.getPackageManager();
        try {
            pInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return  pInfo;
    }
}
