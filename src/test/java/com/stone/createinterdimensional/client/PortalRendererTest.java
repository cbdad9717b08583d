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
import com.stone.createinterdimensional.client.gun.VialItemRenderer;
import com.stone.createinterdimensional.client.particle.GoopParticle;
import com.stone.createinterdimensional.client.particle.PortalGlowParticle;
import com.stone.createinterdimensional.client.pit.PitTextures;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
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
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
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
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.junit.jupiter.api.Test;

import standin.Game;

/** The client set-up's registrations, the renderers they name, and the safe-mode rule. */
class PortalRendererTest {
    private final Game game = Game.get();
    private final ServerLevel level = game.server.overworld();

    /** Buffers that count each render type's vertices and keep their alphas. */
    static final class Buffers implements MultiBufferSource {
        final Map<String, int[]> counts = new LinkedHashMap<>(); // {vertices, highest alpha}

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            type.setupRenderState();
            int[] c = counts.computeIfAbsent(type.toString(), k -> new int[2]);
            return new VertexConsumer() {
                @Override public VertexConsumer addVertex(float x, float y, float z) { c[0]++; return this; }
                @Override public VertexConsumer setColor(int r, int g, int b, int a) { c[1] = Math.max(c[1], a); return this; }
                @Override public VertexConsumer setUv(float u, float v) { return this; }
                @Override public VertexConsumer setUv1(int u, int v) { return this; }
                @Override public VertexConsumer setUv2(int u, int v) { return this; }
                @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        }
    }

    private static final SpriteSet SPRITES = new SpriteSet() {
        @Override public TextureAtlasSprite get(int age, int lifetime) { return null; }
        @Override public TextureAtlasSprite get(RandomSource random) { return null; }
    };

    private static boolean ours(ResourceLocation id) { return id.getNamespace().equals(CreateInterdimensional.ID); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    void theClientSetUpRegistersEveryClientPartAndEachRendererRuns() {
        // Every entity and block entity of the mod has its renderer; each runs on a plain one.
        BlockPos at = new BlockPos(15300, 70, 300);
        int entities = 0, blockEntities = 0;
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!ours(BuiltInRegistries.ENTITY_TYPE.getKey(type))) continue;
            EntityRendererProvider provider = game.entityRenderers.get(type);
            assertNotNull(provider, "no renderer for " + type);
            EntityRenderer renderer = provider.create(new EntityRendererProvider.Context());
            Entity entity = type.create(level);
            entity.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
            renderer.render(entity, 0, 0.5F, new PoseStack(), new Buffers(), 0xF000F0);
            entities++;
        }
        for (BlockEntityType<?> type : BuiltInRegistries.BLOCK_ENTITY_TYPE) {
            if (!ours(BlockEntityType.getKey(type))) continue;
            BlockEntityRendererProvider provider = game.blockEntityRenderers.get(type);
            assertNotNull(provider, "no renderer for " + type);
            BlockEntityRenderer renderer = provider.create(new BlockEntityRendererProvider.Context());
            Block block = null;
            for (Block b : BuiltInRegistries.BLOCK) if (type.isValid(b.defaultBlockState())) block = b;
            level.setBlock(at, block.defaultBlockState(), 3);
            BlockEntity be = level.getBlockEntity(at);
            renderer.render(be, 0.5F, new PoseStack(), new Buffers(), 0xF000F0, OverlayTexture.NO_OVERLAY);
            level.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
            blockEntities++;
        }
        assertTrue(entities >= 3 && blockEntities >= 4, entities + " entities, " + blockEntities + " block entities");

        // The guns and the vials draw through their item extensions.
        for (ItemEntry<PortalGunItem> gun : ModItems.guns()) {
            ItemStack stack = PortalGunItem.withVial(new ItemStack(gun.get()), PortalVialItem.full(PortalFluid.INTERDIMENSIONAL));
            var drawer = IClientItemExtensions.of(stack).getCustomRenderer();
            assertInstanceOf(GunItemRenderer.class, drawer);
            drawer.renderByItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack(), new Buffers(), 0xF000F0, OverlayTexture.NO_OVERLAY);
        }
        for (ItemEntry<PortalVialItem> vial : List.of(ModItems.EMPTY_PORTAL_VIAL, ModItems.INTRADIMENSIONAL_PORTAL_VIAL,
                ModItems.INTERDIMENSIONAL_PORTAL_VIAL, ModItems.CREATIVE_PORTAL_VIAL)) {
            ItemStack stack = vial == ModItems.EMPTY_PORTAL_VIAL ? new ItemStack(vial.get()) : PortalVialItem.full(PortalFluid.INTRADIMENSIONAL);
            var drawer = IClientItemExtensions.of(new ItemStack(vial.get())).getCustomRenderer();
            assertInstanceOf(VialItemRenderer.class, drawer);
            drawer.renderByItem(stack, ItemDisplayContext.GUI, new PoseStack(), new Buffers(), 0xF000F0, OverlayTexture.NO_OVERLAY);
        }

        // Particle providers: the three goops and the glow, each making its own particle.
        var client = Minecraft.getInstance().level;
        for (var goop : List.of(ModParticles.GOOP_GREEN, ModParticles.GOOP_BLUE, ModParticles.GOOP_PURPLE)) {
            var made = ((ParticleEngine.SpriteParticleRegistration) game.particleProviders.get(goop.get())).create(SPRITES)
                    .createParticle((ParticleOptions) goop.get(), client, 0, 0, 0, 0, 0, 0);
            assertInstanceOf(GoopParticle.class, made);
        }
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
        assertEquals(List.of(), game.minecraft.getTextureManager().missing.stream().filter(PortalRendererTest::ours).toList());
        for (String gun : GunModels.GUNS) assertNotNull(GunModels.vial(gun), gun);
    }

    /** A gun portal, open for a while, drawn by its registered renderer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Buffers drawGunPortal() {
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
            portal.discard();
        }
    }

    @Test
    void theGunPortalDrawsItsDiscAndGlowUnlessSafeModeIsOn() {
        ResourceLocation sheet = PortalRenderer.texture(PortalFluid.INTRADIMENSIONAL);
        String solid = RenderType.entityCutoutNoCull(sheet).toString();
        Buffers normal = drawGunPortal();
        int[] disc = normal.counts.get(solid), halo = normal.counts.get(PortalRenderTypes.glow(sheet).toString());
        assertNotNull(disc, normal.counts.keySet() + " has no " + solid);
        // Two faces and the 48-segment rim, all in quads, opaque; the halo at its own alpha.
        assertTrue(disc[0] >= 8 + 48 * 4 && disc[0] % 4 == 0, "disc vertices " + disc[0]);
        assertEquals(255, disc[1]);
        assertNotNull(halo, "no glow halo");
        assertTrue(halo[0] >= 4 && halo[0] % 4 == 0);
        assertEquals(70, halo[1]);

        SafeModeRule.Setting before = ClientConfigs.PORTAL_SAFE_MODE.get();
        ClientConfigs.PORTAL_SAFE_MODE.set(SafeModeRule.Setting.ON);
        try {
            assertEquals(List.of(solid), List.copyOf(drawGunPortal().counts.keySet()), "safe mode draws one pass, no glow");
        } finally {
            ClientConfigs.PORTAL_SAFE_MODE.set(before);
        }
    }

    /** AUTO picks safe mode for Veil or a shader pack; ON and OFF ignore both. */
    @Test
    void theSafeModeRule() {
        for (boolean veil : new boolean[] {false, true}) {
            for (boolean shaders : new boolean[] {false, true}) {
                assertEquals(veil || shaders, SafeModeRule.choose(SafeModeRule.Setting.AUTO, veil, shaders));
                assertTrue(SafeModeRule.choose(SafeModeRule.Setting.ON, veil, shaders));
                assertFalse(SafeModeRule.choose(SafeModeRule.Setting.OFF, veil, shaders));
            }
        }
    }
}
