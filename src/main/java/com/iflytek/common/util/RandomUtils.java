package com.iflytek.common.util;

import java.util.Random;

/**
 * Random numbers from one shared generator.
 */
public final class RandomUtils {

    private static final Random RANDOM = new Random();

    private RandomUtils() {
    }

    /**
     * A random int from 0 to max, both included (max 0 gives 0).
     */
    public static int nextInt(int max) {
        return RANDOM.nextInt(max + 1);
    }
}
