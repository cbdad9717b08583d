/*
 * Pins EmergencyMath's range formulas to the default PortalCost parameters, using worked values
 * for blue range, condensing distance and the green all-in spend.
 */
package com.stone.createinterdimensional.content.cost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EmergencyMathTest {
    private static final PortalCost.Params P = PortalCost.Params.DEFAULTS;

    @Test
    void blueRangeIsWhatTheFluidPaysFor() {
        // The expected values fit the default blue pricing of 50 mB at the 200-block minimum plus
        // 1 mB per 32 blocks: 100 mB gives 200 + 50 × 32 = 1800. At multiplier 2.0, 150 mB buys
        // 75, giving 200 + 25 × 32 = 1000. 49 mB is below the 50 mB floor, and a zero multiplier
        // buys nothing.
        assertEquals(1800, EmergencyMath.blueRange(P, 100, 1.0), 1e-9);
        assertEquals(1000, EmergencyMath.blueRange(P, 150, 2.0), 1e-9);
        assertEquals(0, EmergencyMath.blueRange(P, 49, 1.0));
        assertEquals(0, EmergencyMath.blueRange(P, 100, 0));
    }

    @Test
    void condensingDistanceIsCappedThenClamped() {
        // 1800 blocks of reach times 0.5 is 900, between the minimum of 100 and the cap of 5000,
        // so it stands.
        assertEquals(900, EmergencyMath.condensingDistance(P, 100, 1.0, 0.5, 100, 5000), 1e-9);
        assertEquals(500, EmergencyMath.condensingDistance(P, 100, 1.0, 1.0, 100, 500), 1e-9);
        // The cap of 500 brings 1800 down to 500, but the minimum of 600 is applied after it and
        // wins.
        assertEquals(600, EmergencyMath.condensingDistance(P, 100, 1.0, 1.0, 600, 500), 1e-9);
    }

    @Test
    void greenSpendsEverythingOnlyWithinTheReturnThreshold() {
        // 100 mB at 2 blocks per mB reaches 200, which is within the 300 threshold, so all 100 mB
        // are spent.
        assertEquals(new EmergencyMath.GreenJump(200, 100), EmergencyMath.greenMaxRange(100, 2, 1, 300));
        // 600 blocks of reach, over the threshold: 400 blocks for 200 mB.
        assertEquals(new EmergencyMath.GreenJump(400, 200), EmergencyMath.greenMaxRange(300, 2, 1, 300));
        assertEquals(new EmergencyMath.GreenJump(0, 0), EmergencyMath.greenMaxRange(0, 2, 1, 300));
    }
}
