/*
 * Copies a long array into an int array of the same length, casting each value; for example,
 * 4294967297L becomes 1.
 */
package com.veltanix.controlesperiodicos.georgia.util;

public final class ArrayUtils {

    public static int[] convertirArray(long[] valores) {
        int[] resultado = new int[valores.length];
        for (int i = 0; i < valores.length; i++)
            resultado[i] = (int) valores[i];
        return resultado;
    }
}
