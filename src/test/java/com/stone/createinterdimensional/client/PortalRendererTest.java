/*
 * Checks the mod's client registrations and renderers by drawing its entities and block entities
 * into a vertex-counting MultiBufferSource, then comparing each render type's vertex count and
 * highest alpha with sizes worked out from the quad grid. Each draw looks up the registered
 * renderer provider, creates a renderer, and renders once at full brightness into fresh Buffers.
 * Tests that change the world or the client config put it back in finally blocks, so later tests
 * start from the original state. The safe-mode setting is checked twice: once through what the gun
 * portal draws, and once through SafeModeRule.choose on its own.
 */
package com.stone.createinterdimensional.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.gun.GunItemRenderer;
import com.stone.createinterdimensional.client.gun.GunModels;
import com.stone.createinterdimensional.client.gun.PartDrawer;
import com.stone.createinterdimensional.client.gun.VialItemRenderer;
import com.stone.createinterdimensional.client.particle.GoopParticle;
import com.stone.createinterdimensional.client.particle.PortalGlowParticle;
import com.stone.createinterdimensional.client.pit.PitTextures;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.gate.PortalEmitterBlockEntity;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.portal.PortalMeltEntity;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.registry.ModBlockEntities;
import com.stone.createinterdimensional.registry.ModBlocks;
import com.stone.createinterdimensional.registry.ModEntities;
import com.stone.createinterdimensional.registry.ModItems;
import com.stone.createinterdimensional.registry.ModParticles;
import com.tterrag.registrate.util.entry.ItemEntry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.junit.jupiter.api.Test;

import standin.Game;

/** The client set-up's registrations, the renderers they name, and the safe-mode rule. */
class PortalRendererTest {
    /**
     * Each test instance takes its game from Game.get() and works in that game's overworld; blocks
     * and entities it adds there are removed again before the test ends.
     */
    private final Game game = Game.get();
    private final ServerLevel level = game.server.overworld();

    /** Buffers that count each render type's vertices and keep their alphas. */
    static final class Buffers implements MultiBufferSource {
        /**
         * Keyed by the render type's toString, so two RenderType objects with equal strings share
         * one slot. Index 0 counts addVertex calls, and index 1 holds the highest alpha passed to
         * setColor, starting from 0.
         */
        final Map<String, int[]> counts = new LinkedHashMap<>(); // {vertices, highest alpha}

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Runs the type's render-state set-up for every buffer a renderer asks for, so
            // whatever that set-up touches, such as its texture, is exercised in the test as well.
            type.setupRenderState();
            // computeIfAbsent makes repeated requests for the same type add to one array rather
            // than reset it.
            int[] c = counts.computeIfAbsent(type.toString(), k -> new int[2]);
            return new VertexConsumer() {
                // Only positions and colours are recorded; UVs, light, overlay and normals are
                // accepted and dropped.
                @Override public VertexConsumer addVertex(float x, float y, float z) { c[0]++; return this; }
                // Keeping the maximum means a single vertex at 255 sets the slot to 255, even when
                // other vertices are fainter.
                @Override public VertexConsumer setColor(int r, int g, int b, int a) { c[1] = Math.max(c[1], a); return this; }
                @Override public VertexConsumer setUv(float u, float v) { return this; }
                @Override public VertexConsumer setUv1(int u, int v) { return this; }
                @Override public VertexConsumer setUv2(int u, int v) { return this; }
                @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        }
    }

    /**
     * A sprite set whose lookups all return null; the particle checks look only at the class of
     * what each provider makes, never at its sprite.
     */
    private static final SpriteSet SPRITES = new SpriteSet() {
        @Override public TextureAtlasSprite get(int age, int lifetime) { return null; }
        @Override public TextureAtlasSprite get(RandomSource random) { return null; }
    };

    /**
     * Filters registry keys and missing-texture ids down to the mod's own namespace, so vanilla
     * entries never affect these checks.
     */
    private static boolean ours(ResourceLocation id) { return id.getNamespace().equals(CreateInterdimensional.ID); }

    /** A rippled face is a 16 x 16 grid of quads, the rim 48 quads, a fluid box six; four vertices a quad. */
    private static final int FACE = 16 * 16 * 4, RIM = 48 * 4, BOX = 6 * 4;

    /** Each render type's vertex count. */
    private static Map<String, Integer> vertices(Buffers buffers) {
        // Drops the alphas. Callers compare the result with Map.of, which uses map equality, so
        // the insertion order kept here does not matter to them.
        Map<String, Integer> out = new LinkedHashMap<>();
        buffers.counts.forEach((type, c) -> out.put(type, c[0]));
        return out;
    }

    /** What the entity's registered renderer draws. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Buffers draw(Entity entity) {
        // Partial tick and yaw are both 0, and the light 0xF000F0 packs full block and sky light,
        // so brightness does not change what gets drawn.
        Buffers buffers = new Buffers();
        ((EntityRendererProvider) game.entityRenderers.get(entity.getType())).create(new EntityRendererProvider.Context())
                .render(entity, 0, 0, new PoseStack(), buffers, 0xF000F0);
        return buffers;
    }

    @Test
    void theClientSetUpRegistersEveryClientPart() {
        // Every entity and block entity of the mod has its renderer. What the portals and the emitter draw is checked
        // below; the controllers, the shafts, the guns and the vials draw baked models, inert in the stand-in, and the
        // tank's liquid rises only on a client copy, which the stand-in doesn't tick.
        int entities = 0, blockEntities = 0;
        // Scans every registered entity type but counts only the mod's own; the vanilla types are
        // skipped before the renderer lookup.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!ours(BuiltInRegistries.ENTITY_TYPE.getKey(type))) continue;
            assertNotNull(game.entityRenderers.get(type), "no renderer for " + type);
            entities++;
        }
        for (BlockEntityType<?> type : BuiltInRegistries.BLOCK_ENTITY_TYPE) {
            if (!ours(BlockEntityType.getKey(type))) continue;
            assertNotNull(game.blockEntityRenderers.get(type), "no renderer for " + type);
            blockEntities++;
        }
        // The lower bounds show that the loops found the mod's types, so the not-null checks above
        // did not pass on an empty set.
        assertTrue(entities >= 3 && blockEntities >= 4, entities + " entities, " + blockEntities + " block entities");

        // The guns and the vials draw through their item extensions.
        for (ItemEntry<PortalGunItem> gun : ModItems.guns())
            assertInstanceOf(GunItemRenderer.class, IClientItemExtensions.of(new ItemStack(gun.get())).getCustomRenderer());
        // The four vial items are listed by hand, while the guns come from ModItems.guns().
        for (ItemEntry<PortalVialItem> vial : List.of(ModItems.EMPTY_PORTAL_VIAL, ModItems.INTRADIMENSIONAL_PORTAL_VIAL,
                ModItems.INTERDIMENSIONAL_PORTAL_VIAL, ModItems.CREATIVE_PORTAL_VIAL))
            assertInstanceOf(VialItemRenderer.class, IClientItemExtensions.of(new ItemStack(vial.get())).getCustomRenderer());

        // Particle providers: the three goops and the glow, each making its own particle.
        var client = Minecraft.getInstance().level;
        // Each goop's registration is a SpriteParticleRegistration. Its create(SPRITES) gives the
        // provider, which makes a particle at the origin with zero speed. The goop type is cast to
        // ParticleOptions because it is passed as its own options.
        for (var goop : List.of(ModParticles.GOOP_GREEN, ModParticles.GOOP_BLUE, ModParticles.GOOP_PURPLE)) {
            var made = ((ParticleEngine.SpriteParticleRegistration) game.particleProviders.get(goop.get())).create(SPRITES)
                    .createParticle((ParticleOptions) goop.get(), client, 0, 0, 0, 0, 0, 0);
            assertInstanceOf(GoopParticle.class, made);
        }
        // The glow provider needs a colour option, built here from the interdimensional fluid.
        ColorParticleOption glow = ModParticles.portalGlow(PortalFluid.INTERDIMENSIONAL);
        var made = ((ParticleEngine.SpriteParticleRegistration) game.particleProviders.get(ModParticles.PORTAL_GLOW.get()))
                .create(SPRITES).createParticle(glow, client, 0, 0, 0, 0, 0, 0);
        assertInstanceOf(PortalGlowParticle.class, made);

        // Extra models, the close-portal key and the two texture checks.
        assertTrue(game.extraModels.containsAll(List.of(GateControllerRenderer.HEAD, GateControllerRenderer.DIAL,
                GunModels.VIAL_SOLID, GunModels.VIAL_GLASS, GunModels.of(ModItems.PORTAL_GUN.get()).body())));
        assertTrue(game.keyMappings.contains(PortalCloseClient.CLOSE_PORTAL));
        assertTrue(game.reloadListeners.stream().anyMatch(PortalTextureCheck.class::isInstance));
        assertTrue(game.reloadListeners.stream().anyMatch(PitTextures.class::isInstance));

        // Each renderer found the models, textures and vial boxes it named.
        assertEquals(List.of(), game.minecraft.getModelManager().missing);
        // Missing textures are filtered to the mod's namespace first, so only the mod's own
        // missing textures can fail this check.
        assertEquals(List.of(), game.minecraft.getTextureManager().missing.stream().filter(PortalRendererTest::ours).toList());
        // Every gun name in GunModels.GUNS must resolve to a vial box.
        for (String gun : GunModels.GUNS) assertNotNull(GunModels.vial(gun), gun);
    }

    /** A gun portal, open for a while, drawn by its registered renderer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Buffers drawGunPortal() {
        // The portal is set up and added to the level, then the game ticks for 40 ticks before the
        // draw, so the portal has been open for a while when it is rendered.
        PortalEntity portal = ModEntities.PORTAL.get().create(level);
        portal.moveTo(15310.5, 71, 310.5);
        portal.setup(UUID.randomUUID(), Direction.NORTH, PortalEntity.Orientation.FREE, PortalFluid.INTRADIMENSIONAL, 400, true);
        level.addFreshEntity(portal);
        try {
            game.tick(40);
            EntityRenderer renderer = ((EntityRendererProvider) game.entityRenderers.get(ModEntities.PORTAL.get()))
                    .create(new EntityRendererProvider.Context());
            Buffers buffers = new Buffers();
            renderer.render(portal, 0, 0, new PoseStack(), buffers, 0xF000F0);
            return buffers;
        } finally {
            // Discarding in finally means a failed render still leaves no portal behind for the
            // next call.
            portal.discard();
        }
    }

    @Test
    void theGunPortalDrawsItsDiscAndGlowUnlessSafeModeIsOn() {
        // The disc is looked up under the string of the entityCutoutNoCull type made from the
        // fluid's sheet, which is how Buffers keys it.
        ResourceLocation sheet = PortalRenderer.texture(PortalFluid.INTRADIMENSIONAL);
        String solid = RenderType.entityCutoutNoCull(sheet).toString();
        Buffers normal = drawGunPortal();
        int[] disc = normal.counts.get(solid), halo = normal.counts.get(PortalRenderTypes.glow(sheet).toString());
        assertNotNull(disc, normal.counts.keySet() + " has no " + solid);
        // Two faces and the rim, opaque; the halo at its own alpha.
        assertEquals(List.of(2 * FACE + RIM, 255), List.of(disc[0], disc[1]));
        assertNotNull(halo, "no glow halo");
        // The halo is one face, 16 × 16 quads × 4 = 1024 vertices, and its highest alpha is 70.
        assertEquals(List.of(FACE, 70), List.of(halo[0], halo[1]));

        // The previous setting is saved and put back in finally, so a failure here leaves safe
        // mode as other tests expect it.
        SafeModeRule.Setting before = ClientConfigs.PORTAL_SAFE_MODE.get();
        ClientConfigs.PORTAL_SAFE_MODE.set(SafeModeRule.Setting.ON);
        try {
            // Comparing the ordered key list against a single entry proves that exactly one render
            // type was requested, the disc's, with no glow type at all.
            assertEquals(List.of(solid), List.copyOf(drawGunPortal().counts.keySet()), "safe mode draws one pass, no glow");
        } finally {
            ClientConfigs.PORTAL_SAFE_MODE.set(before);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    void anOpenGateAMeltAndAFilledEmitterDrawTheirGeometry() {
        // An open gate: its disc's two faces and rim, and the halo.
        GatePortalEntity gate = ModEntities.GATE_PORTAL.get().create(level);
        // The gate is drawn without being added to the level; setPhase(OPEN) is set first so that
        // it draws the open disc.
        gate.setup(Direction.NORTH, PortalFluid.CREATIVE);
        gate.setPhase(GatePortalEntity.Phase.OPEN);
        ResourceLocation sheet = PortalRenderer.texture(PortalFluid.CREATIVE);
        // The same 2240 disc vertices and 1024 halo vertices as the gun portal, but on the
        // creative fluid's sheet.
        assertEquals(Map.of(RenderType.entityCutoutNoCull(sheet).toString(), 2 * FACE + RIM, PortalRenderTypes.glow(sheet).toString(), FACE),
                vertices(draw(gate)));

        // A melt on its first frame: two faces and the glow.
        PortalMeltEntity melt = ModEntities.PORTAL_MELT.get().create(level);
        // The melt's sheet comes from PortalMeltRenderer.texture(melt), not from the fluid. On its
        // first frame it has no rim, so 2 × 1024 = 2048 cutout vertices.
        melt.setup(PortalEntity.Orientation.FLOOR, Direction.NORTH, PortalFluid.INTERDIMENSIONAL);
        sheet = PortalMeltRenderer.texture(melt);
        assertEquals(Map.of(RenderType.entityCutoutNoCull(sheet).toString(), 2 * FACE, PortalRenderTypes.glow(sheet).toString(), FACE),
                vertices(draw(melt)));

        // An emitter the gate fills, one client tick on: a sealed box of liquid at alpha 0xD8.
        BlockPos at = new BlockPos(15300, 70, 300);
        BlockState state = ModBlocks.PORTAL_EMITTER.getDefaultState();
        // Flag 3 combines neighbour updates with sending the change to clients.
        level.setBlock(at, state, 3);
        try {
            PortalEmitterBlockEntity emitter = (PortalEmitterBlockEntity) level.getBlockEntity(at);
            emitter.setVisualState(1, PortalFluid.INTERDIMENSIONAL);
            game.player();
            var client = Minecraft.getInstance().level;
            // The block state's ticker is fetched for the client level and run once by hand on the
            // emitter, giving the single client tick that the test needs.
            state.getTicker(client, (BlockEntityType) emitter.getType()).tick(client, at, state, emitter);
            Buffers buffers = new Buffers();
            ((BlockEntityRendererProvider) game.blockEntityRenderers.get(ModBlockEntities.PORTAL_EMITTER.get()))
                    .create(new BlockEntityRendererProvider.Context()).render(emitter, 1, new PoseStack(), buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
            // The sealed box is six quads, 24 vertices, all in one translucent type with nothing
            // else requested.
            assertEquals(Map.of(PartDrawer.TRANSLUCENT.toString(), BOX), vertices(buffers));
            // 0xD8 is 216, the highest alpha any of the box's vertices carries.
            assertEquals(0xD8, buffers.counts.get(PartDrawer.TRANSLUCENT.toString())[1]);
        } finally {
            // Clearing the block in finally removes the emitter even when an assertion fails.
            level.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** An entity clipped at a portal, taking a second buffer (an item's glint) before it writes to the first. */
    @Test
    void aClippedRenderKeepsTheQuadsOfEveryBufferItTook() {
        Buffers buffers = new Buffers();
        // The plane x = 1 hides what lies beyond it; both quads stand in front of it.
        ClipBufferSource clipped = new ClipBufferSource(buffers, new Vec3(1, 0, 0), new Vec3(1, 0, 0));
        // Both buffers are requested before either receives a vertex, which is the order the test
        // is about.
        VertexConsumer solid = clipped.getBuffer(RenderType.solid()), glint = clipped.getBuffer(RenderType.translucent());
        for (VertexConsumer out : List.of(solid, glint))
            for (int[] corner : new int[][] {{0, 0}, {0, 1}, {1, 1}, {1, 0}}) out.addVertex(0, corner[0], corner[1]);
        clipped.flush();
        // The counts are read only after flush, so this checks what the clip source has passed on
        // by then. The keys "solid" and "translucent" are the two types' toString values, and each
        // holds 4 vertices, one whole quad.
        assertEquals(Map.of("solid", 4, "translucent", 4), vertices(buffers));
    }

    /** AUTO picks safe mode for Veil or a shader pack; ON and OFF ignore both. */
    @Test
    void theSafeModeRule() {
        // Walks all four combinations of Veil and shaders. Under AUTO, only the case with neither
        // one turns safe mode off.
        for (boolean veil : new boolean[] {false, true}) {
            for (boolean shaders : new boolean[] {false, true}) {
                assertEquals(veil || shaders, SafeModeRule.choose(SafeModeRule.Setting.AUTO, veil, shaders));
                assertTrue(SafeModeRule.choose(SafeModeRule.Setting.ON, veil, shaders));
                assertFalse(SafeModeRule.choose(SafeModeRule.Setting.OFF, veil, shaders));
            }
        }
    }
}
