package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.content.portal.HummingPortal;
import com.stone.createinterdimensional.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * The looping hum of one open portal. It follows the portal's centre and takes its volume and pitch from
 * the portal, stopping once the portal is removed.
 */
public class PortalAmbientSound extends AbstractTickableSoundInstance {

    private static final float VOLUME = 0.4f;

    private final HummingPortal portal;

    /**
     * Volume starts at 0 and is set from the portal's fade on each tick, so the hum fades in
     * instead of starting at full level.
     */
    private PortalAmbientSound(HummingPortal portal) {
        super(ModSounds.PORTAL_AMBIENT.get(), SoundSource.AMBIENT, SoundInstance.createUnseededRandom());
        this.portal = portal;
        this.looping = true;
        this.delay = 0;
        this.attenuation = Attenuation.LINEAR;
        this.volume = 0;
        follow();
    }

    /** Open a portal's hum, keyed to its centre. */
    public static void start(HummingPortal portal) {
        Minecraft.getInstance().getSoundManager().play(new PortalAmbientSound(portal));
    }

    @Override
    public void tick() {
        // Once the portal is removed the sound stops for good; a fresh instance is needed to hum
        // again.
        if (portal.isRemoved()) {
            stop();
            return;
        }
        follow();
        volume = VOLUME * portal.getFade(0);
        pitch = portal.getPitch(0);
    }

    /** Keep the sound at the portal's centre. */
    private void follow() {
        Vec3 centre = portal.center();
        x = centre.x;
        y = centre.y;
        z = centre.z;
    }

    @Override
    public boolean canStartSilent() {
        // Lets the sound start while its volume is still 0.
        return true;
    }
}
