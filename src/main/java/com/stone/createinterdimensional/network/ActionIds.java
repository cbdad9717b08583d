/*
 * Hands out action ids by atomically incrementing one shared counter, so concurrent callers get
 * distinct values.
 */
package com.stone.createinterdimensional.network;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/** Sequential action IDs starting from a random offset. */
public final class ActionIds {
    /**
     * The seed lies in 0 to 2^20 - 1, so the first id returned is between 1 and 1048576.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(ThreadLocalRandom.current().nextInt(1 << 20));

    private ActionIds() {
    }

    public static int next() {
        return NEXT.incrementAndGet();
    }
}
