package com.veltanix.controlesperiodicos.georgia.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public final class DisplayUtils {

    /**
     * Relación de aspecto de la pantalla, redondeada por SizeUtils a una de sus constantes, así se
     * puede comparar con == contra la de los tamaños de la cámara.
     */
    public static float getDisplayAspectRatio(Context context) {
        Point tamanio = new Point();
        getDisplay(context).getRealSize(tamanio);
        return SizeUtils.getSizeAspectRatio(tamanio.x, tamanio.y);
    }

    /**
     * Rotación actual de la pantalla en grados: 0, 90, 180 o 270.
     */
    public static int getDisplayRotationInDegrees(Context context) {
        switch (getDisplay(context).getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private static Display getDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }
}
