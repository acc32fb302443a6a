package com.veltanix.controlesperiodicos.georgia.util;

public class SizeUtils {
    public static final float ASPECT_RATIO_16_9 = 1.77f;
    public static final float ASPECT_RATIO_4_3 = 1.33f;
    public static final float ASPECT_RATIO_16_10 = 1.6f;

    /**
     * Devuelve una relacion de aspecto 16:9 o 4:3 segun los datos ingresados
     * Utilizaremos 16:9 si el calculo supera 1.55 ya que 16:9=1.77 y 4:3=1.33 por lo que el
     * rango a extremos es de 0.44 quedando el medio en 1.55. 1.77-1.55=0.22 lo que nos da un rango
     * de 1.55-1.33=0.22
     */
    public static float getSizeAspectRatio(int ancho, int alto) {
        float aspectRatio = Math.round((float) ancho / alto * 100) / (float) 100;
        if (aspectRatio < 1f) {
            aspectRatio = Math.round((float) alto / ancho * 100) / (float) 100;
        }
        float small = Math.abs(ASPECT_RATIO_4_3 - aspectRatio);
        float big = Math.abs(ASPECT_RATIO_16_9 - aspectRatio);
        if (small < big) {
            return ASPECT_RATIO_4_3;
        } else {
            return ASPECT_RATIO_16_9;
        }
    }
}
