package com.stone.createinterdimensional.client.gun;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.vial.PortalVialItem;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

/**
 * Shared draw helpers for gun parts and vials: baked models and the fluid volume inside a vial.
 * <p>
 * Fluid is drawn as a sealed box. The lower part is flat; the top layer's surface tilts by the
 * slosh values from {@link GunSlosh}, with each corner at
 * {@code level + slopeX * (x - cx) + slopeZ * (z - cz)}, clamped between the layer's bottom and
 * the level.
 */
public final class PartDrawer {

    /** Fraction of the vial box height taken by the tilting top layer. */
    private static final float ACTIVE_LAYER_FRACTION = 0.18F;

    /** Scale applied to the slosh tilt of the top layer; lower values make the liquid flatter. */
    private static final float ACTIVE_LAYER_SLOSH = 0.15F;

    /** Alpha of the fluid color. */
    private static final int FLUID_ALPHA = 216;

    static final RenderType SOLID = RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS);
    public static final RenderType TRANSLUCENT = RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);

    /**
     * Shared random source passed to getQuads; quad selection may therefore vary for models that
     * pick quads at random.
     */
    private static final RandomSource RANDOM = RandomSource.create();
    /** Cache of BakedModel object -> all its quads; cleared once it grows past 64 entries. */
    private static final Map<BakedModel, List<BakedQuad>> QUADS = new IdentityHashMap<>();

    private PartDrawer() {}


    /** Draws one BakedModel onto the given render type with uniform brightness, packed light and overlay. */
    static void model(PoseStack pose, MultiBufferSource bufferSource, RenderType rt,
                      ModelResourceLocation modelLocation, float brightness,
                      int packedLight, int packedOverlay) {
        var model = Minecraft.getInstance().getModelManager().getModel(modelLocation);
        List<BakedQuad> quads = QUADS.get(model);
        if (quads == null) {
            // The cache is keyed by object identity, so models rebuilt on a resource reload become
            // new keys; clearing past 64 entries bounds the stale ones left behind.
            if (QUADS.size() > 64) QUADS.clear();
            quads = new ArrayList<>();
            // Quads are gathered for every culling face plus the unculled set, because a held item
            // has no neighbouring blocks to cull against.
            for (var d : Direction.values())
                quads.addAll(model.getQuads(null, d, RANDOM));
            quads.addAll(model.getQuads(null, null, RANDOM));
            QUADS.put(model, quads);
        }
        var vc = bufferSource.getBuffer(rt);
        PoseStack.Pose pl = pose.last();
        for (int i = 0, n = quads.size(); i < n; i++) {
            vc.putBulkData(pl, quads.get(i), brightness, brightness, brightness, 1.0F, packedLight, packedOverlay);
        }
    }

    /** Liquid fill 0..1 for a vial. 0 when the item has no portal fluid, 1 for creative fluid. */
    static float fill(ItemStack vial) {
        PortalFluid type = PortalVialItem.getPortalFluid(vial);
        if (type == null) return 0.0f;
        if (type.isCreative()) return 1.0f;
        // A stored amount above the configured capacity still draws as full; at capacity 1000 an
        // amount of 250 gives 0.25.
        return Mth.clamp((float) PortalVialItem.getAmount(vial) / ModConfigs.vialCapacity(), 0f, 1f);
    }

    /**
     * Resolves a slosh {@code hand} index (0 main hand, 1 off hand, -1 none) for a held stack from
     * the display context, and marks that hand as rendered in {@link GunSlosh}.
     */
    static int sloshHand(ItemStack stack, ItemDisplayContext ctx) {
        var p = Minecraft.getInstance().player;
        if (p == null) return -1;
        // Slots are indexed by logical hand, so for a left-handed player the right-hand view maps
        // to the off hand slot.
        boolean main = p.getMainArm() == HumanoidArm.RIGHT;
        int hand = -1;

        if (ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) hand = main ? 0 : 1;
        else if (ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) hand = main ? 1 : 0;
        else if (ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND || ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)
            hand = stack == p.getMainHandItem() ? 0 : stack == p.getOffhandItem() ? 1 : -1;

        // Only a resolved hand is marked; a vial drawn in a GUI or on the ground leaves the slosh
        // state alone.
        if (hand >= 0) GunSlosh.markRendered(hand);
        return hand;
    }

    static void fluid(PoseStack pose, MultiBufferSource bufferSource, GunModels.VialBox box,
                      PortalFluid type, float fill, float x, float z, int packedOverlay) {
        var fc = IClientFluidTypeExtensions.of(type.fluid());
        var sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
            .apply(fc.getStillTexture());
        // The tint's own alpha byte is dropped and replaced, so every fluid draws with the same
        // fixed translucency.
        int color = (FLUID_ALPHA << 24) | (fc.getTintColor() & 0xFFFFFF);
        float bottom = box.y0(), top = box.y1();
        float level = bottom + (top - bottom) * fill;
        // The top layer spans at most 18% of the box height and never dips below the bottom; with
        // bottom 0, top 10 and fill 0.5 the level is 5 and the active floor 3.2. At low fill the
        // floor clamps to the bottom, so no flat part is drawn.
        float active = Math.max(bottom, level - (top - bottom) * ACTIVE_LAYER_FRACTION);
        if (active > bottom) {
            fluidBox(pose, bufferSource, box, sprite, color, packedOverlay, bottom, active, 0f, 0f, true);
        }

        // Only true when fill is 0, where level, active and bottom coincide and the tilted layer
        // would have no height.
        if (level <= active) return;
        // The tilted layer is left open underneath because the flat part below is sealed; sealing
        // both would put an inner face at the seam.
        fluidBox(pose, bufferSource, box, sprite, color, packedOverlay, active, level, x * ACTIVE_LAYER_SLOSH,
            z * ACTIVE_LAYER_SLOSH, false);
    }

    /** One fluid box ({@code y0} bottom, {@code level} top) with a tilted top surface, and a bottom face
     * when {@code sealed}. */
    private static void fluidBox(PoseStack pose, MultiBufferSource bufferSource, GunModels.VialBox box,
                                 TextureAtlasSprite sprite, int color, int packedOverlay,
                                 float y0, float level, float x, float z, boolean sealed) {
        float cx = (box.x0() + box.x1()) / 2f, cz = (box.z0() + box.z1()) / 2f;
        // On a vial whose axis is 'z', the along and across slosh values swap so that the along
        // value tilts the surface lengthwise.
        float sx = box.axis() == 'z' ? z : x, sz = box.axis() == 'z' ? x : z;
        // Corner heights are clamped, so a steep tilt flattens against the layer floor or the
        // level and never rises above the fill level, keeping the volume inside its layer.
        float h00 = height(y0, level, sx * (box.x0() - cx) + sz * (box.z0() - cz));
        float h10 = height(y0, level, sx * (box.x1() - cx) + sz * (box.z0() - cz));
        float h11 = height(y0, level, sx * (box.x1() - cx) + sz * (box.z1() - cz));
        float h01 = height(y0, level, sx * (box.x0() - cx) + sz * (box.z1() - cz));
        var vc = bufferSource.getBuffer(TRANSLUCENT);
        var pl = pose.last();
        float x0 = box.x0(), x1 = box.x1(), z0 = box.z0(), z1 = box.z1();
        // Full block and sky light, so the fluid looks equally bright whatever light the holder
        // stands in.
        int light = 0x00F000F0;
        quad(vc, pl, sprite, color, packedOverlay, light,
            0f, 1f, 0f, x0, h00, z0, x0, h01, z1, x1, h11, z1, x1, h10, z0);
        if (sealed) {
            quad(vc, pl, sprite, color, packedOverlay, light, 0f, -1f, 0f,
                x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        }
        quad(vc, pl, sprite, color, packedOverlay, light,
            0f, 0f, -1f, x0, y0, z0, x0, h00, z0, x1, h10, z0, x1, y0, z0);
        quad(vc, pl, sprite, color, packedOverlay, light,
            0f, 0f, 1f, x1, y0, z1, x1, h11, z1, x0, h01, z1, x0, y0, z1);
        quad(vc, pl, sprite, color, packedOverlay, light,
            -1f, 0f, 0f, x0, y0, z1, x0, h01, z1, x0, h00, z0, x0, y0, z0);
        quad(vc, pl, sprite, color, packedOverlay, light,
            1f, 0f, 0f, x1, y0, z0, x1, h10, z0, x1, h11, z1, x1, y0, z1);
    }

    /** Box with a flat top over the given coordinates, with a bottom face when {@code sealed}. */
    public static void fluidBox(PoseStack pose, MultiBufferSource bufferSource,
                                float x0, float x1, float y0, float y1, float z0, float z1,
                                TextureAtlasSprite sprite, int color, int packedOverlay, boolean sealed) {
        var vc = bufferSource.getBuffer(TRANSLUCENT);
        var pl = pose.last();
        int light = 0x00F000F0;
        quad(vc, pl, sprite, color, packedOverlay, light,
            0f, 1f, 0f, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        if (sealed) {
            quad(vc, pl, sprite, color, packedOverlay, light,
                0f, -1f, 0f, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        }
        quad(vc, pl, sprite, color, packedOverlay, light,
            0f, 0f, -1f, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0);
        quad(vc, pl, sprite, color, packedOverlay, light,
            0f, 0f, 1f, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1);
        quad(vc, pl, sprite, color, packedOverlay, light,
            -1f, 0f, 0f, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0);
        quad(vc, pl, sprite, color, packedOverlay, light,
            1f, 0f, 0f, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
    }

    /** Liquid surface height at a point, clamped between the bottom and the level. */
    private static float height(float bottom, float level, float slope) {
        return Mth.clamp(level + slope, bottom, level);
    }

    /**
     * One quad from four corners and an axis-aligned normal. UVs come from the corner coordinates:
     * U from X (or Z on faces whose normal is along X), V from Z on top and bottom faces and from Y
     * on side faces.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose pl, TextureAtlasSprite sprite, int color,
                             int packedOverlay, int light,
                             float nx, float ny, float nz,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3) {
        // Faces not facing along X take U from X, faces facing along X take U from Z.
        boolean xPair = nx == 0f;
        float u0 = xPair ? x0 : z0, u1 = xPair ? x1 : z1, u2 = xPair ? x2 : z2, u3 = xPair ? x3 : z3;
        // Top and bottom faces take V from Z; side faces take V from Y, so the texture runs
        // upright on the walls.
        float v0 = ny != 0f ? z0 : y0, v1 = ny != 0f ? z1 : y1, v2 = ny != 0f ? z2 : y2, v3 = ny != 0f ? z3 : y3;

        vertex(vc, pl, sprite, color, packedOverlay, light, nx, ny, nz, x0, y0, z0, u0, v0);
        vertex(vc, pl, sprite, color, packedOverlay, light, nx, ny, nz, x1, y1, z1, u1, v1);
        vertex(vc, pl, sprite, color, packedOverlay, light, nx, ny, nz, x2, y2, z2, u2, v2);
        vertex(vc, pl, sprite, color, packedOverlay, light, nx, ny, nz, x3, y3, z3, u3, v3);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pl, TextureAtlasSprite sprite, int color,
                               int packedOverlay, int light, float nx, float ny, float nz,
                               float x, float y, float z, float u, float v) {
        vc.addVertex(pl, x, y, z)
            .setColor(color)
            .setUv(sprite.getU(frac(u)), sprite.getV(frac(1 - v)))
            .setOverlay(packedOverlay).setLight(light).setNormal(pl, nx, ny, nz);
    }

    /** Fractional part of a coordinate clamped to 0..1, so the still sprite tiles across the box. */
    private static float frac(float c) {
        // Clamping covers float error near whole numbers; a coordinate of 2.25 maps to 0.25, while
        // a whole value maps to 0, so one edge of a face may sample the opposite sprite edge.
        return Mth.clamp(c - Mth.floor(c), 0f, 1f);
    }
}
