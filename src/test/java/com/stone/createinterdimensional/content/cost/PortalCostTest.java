/*
 * Checks PortalCost.compute and returnCost against the default parameters. It covers the green
 * cost curve, the cross-dimension surcharge and the blue refusal, the minimum distance and its
 * override, the carried-items multiplier and its cap, and the free return margin.
 */
package com.stone.createinterdimensional.content.cost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.stone.createinterdimensional.content.cost.PortalCost.Params;
import com.stone.createinterdimensional.content.cost.PortalCost.Status;

import org.junit.jupiter.api.Test;

class PortalCostTest {
    private static final Params P = Params.DEFAULTS;

    @Test
    void greenCostFallsToItsPlateau() {
        // Green costs 80 mB at the 200-block minimum, 50 at 2600, and holds at 20 from 5000 blocks
        // outward.
        assertEquals(80, PortalCost.compute(P, true, false, 200, 0).cost());
        assertEquals(50, PortalCost.compute(P, true, false, 2600, 0).cost());
        assertEquals(20, PortalCost.compute(P, true, false, 5000, 0).cost());
        assertEquals(20, PortalCost.compute(P, true, false, 90000, 0).cost());
    }

    @Test
    void crossDimensionIsFlatGreenWithSurchargeAndRefusedForBlue() {
        // No minimum distance across dimensions: plateau 20 + surcharge 50.
        assertEquals(new PortalCost.Result(Status.OK, 70, 1.0), PortalCost.compute(P, true, true, 0, 0));
        // Blue is refused across dimensions however far the jump is.
        assertEquals(Status.CROSS_DIMENSION_NOT_ALLOWED, PortalCost.compute(P, false, true, 5000, 0).status());
    }

    @Test
    void tooCloseUnlessTheMinimumIsIgnored() {
        // 199 is one block short of the 200 minimum; the result carries cost 0 and the neutral
        // multiplier 1.0.
        assertEquals(new PortalCost.Result(Status.TOO_CLOSE, 0, 1.0), PortalCost.compute(P, false, false, 199, 0));
        // Blue grows 1 per 32 blocks from 50 at the minimum: 50 + 3200 / 32 = 150.
        assertEquals(150, PortalCost.compute(P, false, false, 3400, 0).cost());
        // The longer overload's final true skips the minimum distance, so a 10-block jump is OK.
        assertEquals(Status.OK, PortalCost.compute(P, false, false, 10, 0, 1.0, true).status());
    }

    @Test
    void carriedItemsMultiplyTheCostUpToTheCap() {
        // A carried value of 5000 doubles the cost, turning 80 into 160.
        PortalCost.Result r = PortalCost.compute(P, true, false, 200, 5000);
        assertEquals(2.0, r.inventoryMultiplier(), 1e-9);
        assertEquals(160, r.cost());
        // 100000 reaches the cap: 200 is 80 × 2.5. A negative carried value gives the neutral 1.0,
        // not a discount.
        assertEquals(200, PortalCost.compute(P, true, false, 200, 100000).cost());
        assertEquals(1.0, PortalCost.inventoryMultiplier(P, -5), 1e-9);
    }

    @Test
    void returnWithinTheWalkMarginIsFree() {
        // A green return of 100 blocks is within the 100-block walk margin, so it is free.
        assertEquals(0, PortalCost.returnCost(P, true, false, 100, 0, 100));
        // Blue subtracts the margin but never goes under the minimum distance.
        assertEquals(50, PortalCost.returnCost(P, false, false, 250, 0, 100));
        // The margin does not lower a cross-dimension return, which keeps the flat 70.
        assertEquals(70, PortalCost.returnCost(P, true, true, 10, 0, 100));
    }
}
