/*
 * Checks the runtime permissions for the camera and for external storage read and write, and asks
 * the user for any that are missing. Each method returns true when the caller can go ahead now,
 * and false after starting a request whose answer arrives later in the activity's
 * permission-result callback under the given request code.
 */
package com.veltanix.controlesperiodicos.georgia.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public final class PermissionsHelper {

    public static boolean solicitarPermisoDeAccesoACamaraSiEsNecesario(Activity activity, int requestCode) {
        // Before API 23 (M) permissions are granted at install time, so the check is skipped and
        // true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, requestCode);
                // False means the request is pending; the caller must wait for the result callback
                // before using the camera.
                return false;
            }
        }

        return true;
    }

    public static boolean solicitarPermisoDeLecturaYEscrituraAMemoriaExternaSiEsNecesario(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadPermission =
                    ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWritePermission =
                    ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasReadPermission != PackageManager.PERMISSION_GRANTED || hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                ArrayList<String> permisos = new ArrayList<>();
                if (hasReadPermission != PackageManager.PERMISSION_GRANTED)
                    permisos.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasWritePermission != PackageManager.PERMISSION_GRANTED)
                    permisos.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if(permisos.size() == 0) {
                    return true;
                }

                // Only the missing permissions are asked for: with read granted and write denied,
                // the array holds just WRITE_EXTERNAL_STORAGE.
                String[] permisosAPedir = new String[permisos.size()];
                permisosAPedir[0] = permisos.get(0);
                if (permisos.size() > 1)
                    permisosAPedir[1] = permisos.get(1);

                ActivityCompat.requestPermissions(activity, permisosAPedir, requestCode);
                return false;
            }
        }

        return true;
    }
}
