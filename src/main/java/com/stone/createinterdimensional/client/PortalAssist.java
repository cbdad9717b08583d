package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.content.portal.PortalEntity;

/**
 * Decides which portal orientations the client-side assist applies to.
 */
public final class PortalAssist {

    private PortalAssist() {}

    /** Only floor and ceiling portals are assisted. */
    public static boolean applies(PortalEntity.Orientation orientation) {
        // Every other orientation returns false.
        return orientation == PortalEntity.Orientation.FLOOR || orientation == PortalEntity.Orientation.CEILING;
    }
}
