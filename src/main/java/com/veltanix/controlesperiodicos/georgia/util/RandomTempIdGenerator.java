/*
 * Hands out random ids that are never positive, by negating any positive value drawn from one
 * shared Random.
 */
package com.veltanix.controlesperiodicos.georgia.util;

import java.util.Random;

public final class RandomTempIdGenerator {
    private static final Random mGenerator;

    static {
        mGenerator = new Random();
    }

    public static int getNewId() {
        int newId = mGenerator.nextInt();
        if (newId > 0) newId = -newId;
        return newId;
    }
}
