/*
 * Wires up the mod's client handlers and drives a full-screen colour overlay for portal transit.
 * register subscribes this class and many sibling client classes, and adds mod-bus listeners for
 * models, particles, item renderers, keys, textures and config. The overlay is a static state
 * machine over Phase. depth, hold, passGun, startFade and flash enter phases. currentAlpha
 * advances IN to HOLD and OUT to NONE by elapsed time. onClientTick applies timeouts, and
 * onRenderGui paints the tinted fill. The same static state holds the re-entry cooldown read by
 * onCooldown.
 */
package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.client.anchor.AnchorControllerRenderer;
import com.stone.createinterdimensional.client.anchor.AnchorFieldClient;
import com.stone.createinterdimensional.client.anchor.AnchorFxCommand;
import com.stone.createinterdimensional.client.gun.CouplerClaw;
import com.stone.createinterdimensional.client.gun.GunItemRenderer;
import com.stone.createinterdimensional.client.gun.GunModels;
import com.stone.createinterdimensional.client.gun.GunSlosh;
import com.stone.createinterdimensional.client.gun.VialItemRenderer;
import com.stone.createinterdimensional.client.particle.GoopParticle;
import com.stone.createinterdimensional.client.particle.PortalGlowParticle;
import com.stone.createinterdimensional.client.pit.PitClient;
import com.stone.createinterdimensional.client.pit.PitFxCommand;
import com.stone.createinterdimensional.client.pit.PitPassageClient;
import com.stone.createinterdimensional.client.pit.PitPullClient;
import com.stone.createinterdimensional.client.pit.PitTextures;
import com.stone.createinterdimensional.client.ponder.ModPonderPlugin;
import com.stone.createinterdimensional.client.ponder.PonderSelfTest;
import com.stone.createinterdimensional.client.ponder.director.DirectorEvents;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry;
import com.stone.createinterdimensional.content.gun.TestingMultiplier;
import com.stone.createinterdimensional.content.portal.PassThrough;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.veil.Veiling;
import com.stone.createinterdimensional.dev.DevWorkspace;
import com.stone.createinterdimensional.network.EnterPortalPayload;
import com.stone.createinterdimensional.registry.ModItems;
import com.stone.createinterdimensional.registry.ModParticles;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class PortalClientEvents {
    private static final long FADE_IN_MS = 250L;
    private static final long FADE_OUT_MS = 500L;
    /**
     * IN and HOLD together may last FADE_IN_MS + HOLD_TIMEOUT_MS (1750 ms) before a fade-out is
     * forced, so a transit the server never settles cannot leave the screen covered.
     */
    private static final long HOLD_TIMEOUT_MS = 1500L;
    private static final long REENTRY_COOLDOWN_MS = 1000L; // re-entry cooldown after a transfer
    private static final long DEPTH_TIMEOUT_MS = 150L; // depth overlay ends once its updates stop

    /**
     * NONE draws nothing. DEPTH follows live depth updates. IN ramps to opaque, HOLD stays opaque,
     * and OUT fades from alphaAtOutStart to zero.
     */
    private enum Phase {NONE, DEPTH, IN, HOLD, OUT}

    private static Phase phase = Phase.NONE;
    private static long phaseStart;
    private static int color;
    /**
     * Opacity at the moment OUT began, so a fade-out continues from wherever the overlay was
     * instead of jumping to full.
     */
    private static float alphaAtOutStart = 1.0f;
    private static long cooldownUntil; // end of the re-entry cooldown
    private static float depthAlpha;
    private static long depthAt;

    private PortalClientEvents() {
    }

    public static void register(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.register(PortalClientEvents.class);
        NeoForge.EVENT_BUS.register(CloudCopy.class);
        NeoForge.EVENT_BUS.register(FloorPullClient.class);
        NeoForge.EVENT_BUS.register(PortalCloseClient.class);
        NeoForge.EVENT_BUS.register(AnchorFieldClient.class);
        NeoForge.EVENT_BUS.register(AnchorFxCommand.class);
        NeoForge.EVENT_BUS.register(PitClient.class);
        NeoForge.EVENT_BUS.register(PitPullClient.class);
        NeoForge.EVENT_BUS.register(PitPassageClient.class);
        NeoForge.EVENT_BUS.register(PitFxCommand.class);
        modEventBus.addListener(PortalCloseClient::registerKeys);
        modEventBus.addListener(PortalTextureCheck::register);
        modEventBus.addListener(PitTextures::register);
        PonderIndex.addPlugin(new ModPonderPlugin());
        // Director and self-test handlers are subscribed only when the dev workspace tools are
        // enabled.
        if (DevWorkspace.toolsEnabled()) {
            NeoForge.EVENT_BUS.register(DirectorEvents.class);
            NeoForge.EVENT_BUS.register(PonderSelfTest.class);
        }
        // Apply the dev workspace path whenever the client config loads or reloads.
        modEventBus.addListener((ModConfigEvent.Loading e) -> applyDevConfig());
        modEventBus.addListener((ModConfigEvent.Reloading e) -> applyDevConfig());
        GateClient.register();
        modEventBus.addListener(PortalClientEvents::registerModels);
        modEventBus.addListener(PortalClientEvents::registerParticles);
        NeoForge.EVENT_BUS.register(GunSlosh.class);
        NeoForge.EVENT_BUS.register(GunItemRenderer.class);
        modEventBus.addListener(PortalClientEvents::registerItemExtensions);
    }

    /** Custom item renderers for the guns and the portal vials. */
    private static void registerItemExtensions(RegisterClientExtensionsEvent event) {
        // Each item renderer is created on first request and reused for all the listed items.
        event.registerItem(new IClientItemExtensions() {
            private GunItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new GunItemRenderer();
                return renderer;
            }
        }, ModItems.guns().stream().map(DeferredHolder::get).toArray(Item[]::new));
        event.registerItem(new IClientItemExtensions() {
            private VialItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new VialItemRenderer();
                return renderer;
            }
        }, ModItems.EMPTY_PORTAL_VIAL.get(), ModItems.INTRADIMENSIONAL_PORTAL_VIAL.get(),
            ModItems.INTERDIMENSIONAL_PORTAL_VIAL.get(), ModItems.CREATIVE_PORTAL_VIAL.get());
    }

    private static void applyDevConfig() {
        // Does nothing until the client config spec has loaded and the path entry exists.
        if (!ClientConfigs.SPEC.isLoaded() || ClientConfigs.DEV_WORKSPACE_PATH == null) return;
        DevWorkspace.setOverride(ClientConfigs.DEV_WORKSPACE_PATH.get());
    }

    private static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.GOOP_GREEN.get(), GoopParticle.Provider::new);
        event.registerSpriteSet(ModParticles.GOOP_BLUE.get(), GoopParticle.Provider::new);
        event.registerSpriteSet(ModParticles.GOOP_PURPLE.get(), GoopParticle.Provider::new);
        event.registerSpriteSet(ModParticles.PORTAL_GLOW.get(), PortalGlowParticle.Provider::new);
    }

    /** Register the gate controller's and the guns' extra models. */
    private static void registerModels(ModelEvent.RegisterAdditional event) {
        event.register(GateControllerRenderer.HEAD);
        event.register(GateControllerRenderer.DIAL);
        event.register(AnchorControllerRenderer.NEEDLE);
        GunModels.register(event);
    }

    /**
     * GunShotClient.tick runs before the level check, and it clears its own queue when there is no
     * level.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        GunShotClient.tick();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            // Losing the player or level resets the overlay at once, with no fade.
            phase = Phase.NONE;
            PortalVisuals.clear(); // the level is gone; drop the flags anchored to it
            return;
        }
        long now = Util.getMillis();
        // Because currentAlpha switches IN to HOLD without resetting phaseStart, the timeout
        // counts from the start of IN. For example, a startFade at t = 0 with no onTransit fades
        // out just after t = 1750 ms.
        if ((phase == Phase.IN || phase == Phase.HOLD)
                && now - phaseStart > HOLD_TIMEOUT_MS + FADE_IN_MS) {
            startFadeOut(now);
        }
        // DEPTH ends 150 ms after the last depth call, so the overlay clears once the player stops
        // sending depth updates.
        if (phase == Phase.DEPTH && now - depthAt > DEPTH_TIMEOUT_MS) {
            phase = Phase.NONE;
        }
    }

    /** Applies the testing multiplier override locally, unless this client hosts the server itself. */
    public static void testingSlider(boolean on) {
        // On an integrated server the override is left unchanged.
        if (!Minecraft.getInstance().isLocalServer()) {
            TestingMultiplier.clientOverride = on;
        }
    }

    // Drop all client-global state when leaving a world.
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resets every client-side static store listed here so nothing carries over into the next
        // world.
        GunShotClient.clear();
        CouplerClaw.clear();
        Veiling.resetClient();
        PassThrough.clear(true);
        TestingMultiplier.clientOverride = null;
        PortalVisuals.clear();
        PortalGunClient.clear();
        BarrierRegistry.clearClient();
        PitPassageClient.clear();
        phase = Phase.NONE;
    }

    /** Whether the re-entry cooldown is still running. */
    public static boolean onCooldown() {
        return Util.getMillis() < cooldownUntil;
    }

    /** Live depth update inside an open transfer portal; the overlay alpha follows the given depth. */
    public static void depth(int portalColor, double alpha) {
        // Only NONE or DEPTH accept depth updates, so an IN, HOLD or OUT fade runs to its end
        // untouched.
        if (phase != Phase.NONE && phase != Phase.DEPTH) return; // never derail a fade already running
        color = portalColor;
        phase = Phase.DEPTH;
        depthAlpha = (float) alpha;
        depthAt = Util.getMillis();
    }

    public static void hold(int portalColor) {
        // Jumps straight to full opacity with no fade-in.
        color = portalColor; // hold to mask latency; the real transition interrupts it
        phase = Phase.HOLD;
        phaseStart = Util.getMillis();
    }

    /** Hold the overlay in the portal's colour and ask the server to move the player through it. */
    public static void passGun(int portalId, int fromSide) {
        Minecraft mc = Minecraft.getInstance();
        // If the portal entity is not loaded here, the previous overlay colour is kept.
        if (mc.level != null && mc.level.getEntity(portalId) instanceof PortalEntity portal) {
            color = portal.getFluid().color();
        }
        phase = Phase.HOLD;
        phaseStart = Util.getMillis();
        PacketDistributor.sendToServer(new EnterPortalPayload(portalId, fromSide));
    }

    public static void startFade(int portalColor) {
        color = portalColor;
        phase = Phase.IN;
        phaseStart = Util.getMillis();
    }

    public static void flash(int portalColor) {
        // Starts opaque and fading out immediately, and also starts the re-entry cooldown.
        cooldownUntil = Util.getMillis() + REENTRY_COOLDOWN_MS;
        color = portalColor;
        alphaAtOutStart = 1.0f;
        phase = Phase.OUT;
        phaseStart = Util.getMillis();
    }

    /** Server settled a transit; {@code transferred} starts the re-entry cooldown. */
    public static void onTransit(boolean transferred) {
        long now = Util.getMillis();
        if (transferred) {
            cooldownUntil = now + REENTRY_COOLDOWN_MS;
        }
        // Only IN and HOLD are faded out here. DEPTH, OUT and NONE are left as they are.
        if (phase == Phase.IN || phase == Phase.HOLD) {
            startFadeOut(now);
        }
    }

    private static void startFadeOut(long now) {
        // Captures the opacity reached so far. For example, IN at 100 ms gives 100 / 250 = 0.4, so
        // OUT starts at 0.4.
        alphaAtOutStart = currentAlpha(now);
        phase = Phase.OUT;
        phaseStart = now;
    }

    /**
     * Besides returning opacity, this advances the phase: IN becomes HOLD once FADE_IN_MS has
     * passed, and OUT becomes NONE after FADE_OUT_MS. Calls from rendering and from startFadeOut
     * both move the state.
     */
    private static float currentAlpha(long now) {
        long dt = now - phaseStart;
        return switch (phase) {
            case NONE -> 0;
            case DEPTH -> depthAlpha;
            case IN -> {
                if (dt >= FADE_IN_MS) {
                    phase = Phase.HOLD;
                    yield 1.0f;
                }
                yield dt / (float) FADE_IN_MS;
            }
            case HOLD -> 1.0f;
            case OUT -> {
                if (dt >= FADE_OUT_MS) {
                    phase = Phase.NONE;
                    yield 0;
                }
                // Linear fade over 500 ms. With alphaAtOutStart 1.0, dt = 250 gives 0.5.
                yield alphaAtOutStart * (1.0f - dt / (float) FADE_OUT_MS);
            }
        };
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (phase == Phase.NONE) {
            return;
        }
        float alpha = Mth.clamp(currentAlpha(Util.getMillis()), 0.0f, 1.0f);
        if (alpha <= 0) return;
        GuiGraphics g = event.getGuiGraphics();
        // Alpha becomes the colour's top byte, for example 0.5 gives Math.round(127.5) = 128.
        int a = Math.round(alpha * 255.0f);
        g.pose().pushPose();
        // Pushes the fill forward in depth so it covers the rest of the GUI drawn this frame.
        g.pose().translate(0, 0, 1000.0f);
        // Combines that alpha byte with the RGB of the portal colour into one ARGB value,
        // discarding any alpha bits in color.
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), (a << 24) | (color & 0xFFFFFF));
        g.pose().popPose();
    }
}
