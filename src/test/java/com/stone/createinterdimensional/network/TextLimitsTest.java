package com.stone.createinterdimensional.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextLimitsTest {
    @Test
    void filtersTrimsAndClamps() {
        assertEquals("Home base", TextLimits.clean("  Home\u00a7 base\n ", 24));
        assertEquals("Far", TextLimits.clean("Far away", 4));
        assertEquals("", TextLimits.clean("\u0007", 4));
    }
}
