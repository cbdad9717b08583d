/*
 * Registers the mod's three entity types (portal, gate portal and portal melt) through the shared
 * Create registrate. Each is in the MISC category, cannot be summoned, is immune to fire, and gets
 * its client renderer from a nested supplier. The entries are static fields, so they are created
 * when this class is first loaded, and calling the empty register() is only a way to cause that
 * loading.
 */
package com.stone.createinterdimensional.registry;

import com.simibubi.create.foundation.data.CreateRegistrate;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.GatePortalRenderer;
import com.stone.createinterdimensional.client.PortalMeltRenderer;
import com.stone.createinterdimensional.client.PortalRenderer;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.portal.PortalMeltEntity;
import com.tterrag.registrate.util.entry.EntityEntry;

import net.minecraft.world.entity.MobCategory;

public class ModEntities {

    /**
     * Every entry in this class goes through this one registrate instance. It is read once when
     * the class loads.
     */
    private static final CreateRegistrate REGISTRATE = CreateInterdimensional.registrate();

    /**
     * Bounding box is 2 by 2 blocks. Clients within 10 chunks track it, and its position is synced
     * every 5 ticks. The renderer is a supplier that returns a constructor reference, so the
     * client-only renderer class is only touched when a renderer is actually built.
     */
    public static final EntityEntry<PortalEntity> PORTAL = REGISTRATE
        .entity("portal", PortalEntity::new, MobCategory.MISC)
        .properties(b -> b
            .sized(2.0f, 2.0f)
            .clientTrackingRange(10)
            .updateInterval(5)
            .noSummon()
            .fireImmune())
        .renderer(() -> PortalRenderer::new)
        .register();

    /**
     * Gate portal. Same setup as {@link #PORTAL}, but with a 3-block bounding box.
     */
    public static final EntityEntry<GatePortalEntity> GATE_PORTAL = REGISTRATE
        .entity("gate_portal", GatePortalEntity::new, MobCategory.MISC)
        .properties(b -> b
            .sized(3.0f, 3.0f)
            .clientTrackingRange(10)
            .updateInterval(5)
            .noSummon()
            .fireImmune())
        .renderer(() -> GatePortalRenderer::new)
        .register();

    /**
     * Portal melt, rendered by {@link PortalMeltRenderer}. Cannot be summoned.
     */
    public static final EntityEntry<PortalMeltEntity> PORTAL_MELT = REGISTRATE
        .entity("portal_melt", PortalMeltEntity::new, MobCategory.MISC)
        .properties(b -> b
            .sized(2.0f, 2.0f)
            .clientTrackingRange(8)
            .updateInterval(20)
            .noSummon()
            .fireImmune())
        .renderer(() -> PortalMeltRenderer::new)
        .register();

    /** Class-loading trigger. */
    public static void register() {
    }
}
