/*
 * Checks GateMath's plain calculations against the default cost parameters, with no world
 * involved. One test covers the running cost for each fluid, on the same level or across
 * dimensions, at several distances. The other covers the pressure checks for balance, a stopped
 * supply and a supply too low.
 */
package com.stone.createinterdimensional.content.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.content.gate.GateMath.CostParams;
import com.stone.createinterdimensional.content.gate.GateMath.Fluid;

import org.junit.jupiter.api.Test;

class GateMathTest {
    private static final CostParams P = CostParams.DEFAULTS;

    @Test
    void runningCostByFluidAndDistance() {
        // Green gets cheaper with distance: 2 at 50 blocks, 1.25 at 2600, 0.5 at 80000. With the
        // third argument true (across dimensions) it is a flat 1 even at distance 0.
        assertEquals(2, GateMath.runningCost(P, Fluid.GREEN, false, 50), 1e-9);
        assertEquals(1.25, GateMath.runningCost(P, Fluid.GREEN, false, 2600), 1e-9);
        assertEquals(0.5, GateMath.runningCost(P, Fluid.GREEN, false, 80000), 1e-9);
        assertEquals(1, GateMath.runningCost(P, Fluid.GREEN, true, 0), 1e-9);
        // Blue pays per block past 200: at 5000 that is 0.898 + 0.000469 × 4800 = 3.1492.
        assertEquals(0.898 + 0.000469 * 4800, GateMath.runningCost(P, Fluid.BLUE, false, 5000), 1e-9);
        // Blue across dimensions returns -1, the refusal marker, while creative fluid costs 0
        // either way.
        assertEquals(-1, GateMath.runningCost(P, Fluid.BLUE, true, 5000), 1e-9);
        assertEquals(0, GateMath.runningCost(P, Fluid.CREATIVE, true, 5000), 1e-9);
    }

    @Test
    void pressureRules() {
        // Readings 1, 1.1, 0.9, 1 stay within 0.1 and count as balanced; a 1.3 does not, and four
        // zeros are never balanced.
        assertTrue(GateMath.isBalanced(new double[] {1, 1.1, 0.9, 1}, 0.1));
        assertFalse(GateMath.isBalanced(new double[] {1, 1.3, 0.9, 1}, 0.1));
        assertFalse(GateMath.isBalanced(new double[] {0, 0, 0, 0}, 0.1));
        // A -1 reading counts as stopped like a zero, but a single 0.1 means the supply is still
        // running.
        assertTrue(GateMath.isSupplyStopped(new double[] {0, 0, -1, 0}));
        assertFalse(GateMath.isSupplyStopped(new double[] {0, 0.1, 0, 0}));
        // Against 2, four readings of 0.5 are just enough and one 0.4 falls short; with -1 nothing
        // is ever too low, even all zeros.
        assertTrue(GateMath.isPressureTooLow(new double[] {0.5, 0.5, 0.4, 0.5}, 2));
        assertFalse(GateMath.isPressureTooLow(new double[] {0.5, 0.5, 0.5, 0.5}, 2));
        assertFalse(GateMath.isPressureTooLow(new double[] {0, 0, 0, 0}, -1));
    }
}
