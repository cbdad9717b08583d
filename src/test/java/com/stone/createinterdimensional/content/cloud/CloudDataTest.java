/*
 * Checks how CloudData issues gun designations: a capital letter, a dash and three digits, plus a
 * numeric suffix when that base is already taken or when the random roll falls under the given
 * chance. Every designation it issues stays reserved, even after forget, so it is never issued
 * twice.
 */
package com.stone.createinterdimensional.content.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

class CloudDataTest {
    /** Always the lowest base, "A-000", and never a suffix roll below 0.5. */
    private static final RandomSource LOWEST = new RandomSource() {
        @Override public int nextInt(int bound) { return 0; }
        @Override public long nextLong() { return 0; }
        @Override public boolean nextBoolean() { return false; }
        // Both nextFloat and nextDouble return 0.5, so whichever one the roll uses, a chance of
        // 0.2 leaves a free base bare while a chance of 0.9 always suffixes it.
        @Override public float nextFloat() { return 0.5F; }
        @Override public double nextDouble() { return 0.5; }
        @Override public double nextGaussian() { return 0; }
    };

    @Test
    void designationsAreALetterAndThreeDigitsSuffixedWhenTakenOrRolledAndNeverIssuedTwice() {
        CloudData data = new CloudData();
        assertEquals("A-000", data.newDesignation(LOWEST, 0.2));
        // The base "A-000" is now taken, so the same draw gets the first suffix, and each later
        // clash takes the next number up.
        assertEquals("A-000-1", data.newDesignation(LOWEST, 0.2));
        // A forgotten gun's designation stays taken.
        data.forget("A-000");
        assertEquals("A-000-2", data.newDesignation(LOWEST, 0.2));
        // A roll under the chance suffixes even a free base.
        assertEquals("A-000-3", data.newDesignation(LOWEST, 0.9));
        CloudData fresh = new CloudData();
        // A new CloudData has nothing reserved, yet the 0.9 roll still suffixes; suffix numbering
        // starts at 1 even here.
        assertEquals("A-000-1", fresh.newDesignation(LOWEST, 0.9));

        // The fixed seed makes the 500 draws repeatable; each must match the pattern and be absent
        // from the set, which rules out repeats within one CloudData.
        RandomSource random = RandomSource.create(11);
        Set<String> issued = new HashSet<>();
        for (int i = 0; i < 500; i++) {
            String designation = data.newDesignation(random, 0.2);
            assertTrue(designation.matches("[A-Z]-\\d{3}(-\\d+)?"), designation);
            assertTrue(issued.add(designation), designation);
        }
    }
}
