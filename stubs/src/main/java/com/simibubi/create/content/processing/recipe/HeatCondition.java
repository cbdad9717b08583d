// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.processing.recipe;

/** The heat a basin recipe needs from a blaze burner below. */
public enum HeatCondition {
    NONE, HEATED, SUPERHEATED;

    public boolean testBlazeBurner(int heatLevel) {
        return this == NONE || (this == HEATED ? heatLevel >= 1 : heatLevel >= 2);
    }
}
