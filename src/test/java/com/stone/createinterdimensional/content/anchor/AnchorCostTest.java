/*
 * Checks AnchorCost's figures against its default parameters, using the portal gun's cost
 * parameters for the distance part. The tests cover fluid cost by radius, distance and dimension,
 * warmup time against rotation speed and progress capping, and the last test checks that the
 * server config starts from those same defaults.
 */
package com.stone.createinterdimensional.content.anchor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.anchor.AnchorCost.Fluid;
import com.stone.createinterdimensional.content.anchor.AnchorCost.Params;
import com.stone.createinterdimensional.content.anchor.AnchorCost.Status;
import com.stone.createinterdimensional.content.cost.PortalCost;

import org.junit.jupiter.api.Test;

import standin.Game;

class AnchorCostTest {
    private static final Params A = Params.DEFAULTS;
    private static final PortalCost.Params GUN = PortalCost.Params.DEFAULTS;

    @Test
    void costFollowsRadiusAndTheGunsDistanceCurve() {
        // Radius 1 at the minimum distance pays the base cost.
        assertEquals(new AnchorCost.Cost(Status.OK, 2051, 1.0), AnchorCost.cost(A, GUN, Fluid.GREEN, false, 0, 1));
        // The expected value is the base 2051 times 10 to the power 1.37, times 0.25, about 12,020
        // mB; subtracting 1e-6 before ceil keeps a float that lands just above a whole number from
        // rounding up by an extra mB.
        assertEquals((int) Math.ceil(2051 * Math.pow(10, 1.37) * 0.25 - 1e-6),
                AnchorCost.cost(A, GUN, Fluid.GREEN, false, 5000, 10).mB());
        assertEquals(2051 * 3, AnchorCost.cost(A, GUN, Fluid.BLUE, false, 3400, 1).mB());
        assertEquals(0, AnchorCost.cost(A, GUN, Fluid.CREATIVE, true, 3400, 40).mB());
        assertEquals(Status.CROSS_DIMENSION_NOT_ALLOWED, AnchorCost.cost(A, GUN, Fluid.BLUE, true, 0, 1).status());
    }

    @Test
    void warmupNeedsTheMinimumSpeed() {
        // A speed of -16 still warms up, in 300 seconds, while 15 never does, so the threshold
        // lies above 15 and a negative speed is counted by its size.
        assertEquals(300, AnchorCost.warmupSeconds(A, -16, 10), 1e-9);
        assertEquals(Double.POSITIVE_INFINITY, AnchorCost.warmupSeconds(A, 15, 10));
        assertEquals(0, AnchorCost.progressPerTick(A, 0, 10));
        assertEquals(0.5, AnchorCost.capProgress(0.9, 50, 100), 1e-9);
        assertEquals(1, AnchorCost.capProgress(1.5, 50, 0), 1e-9);
    }

    @Test
    void theServerConfigStartsFromTheseFigures() {
        Game.get();
        // Game.get() loads the config before it is compared with the defaults.
        assertEquals(A, ModConfigs.anchorParams());
    }
}
