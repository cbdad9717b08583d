/*
 * Draws the three part-built guns as custom item renders, layering body, coupler claw, vial with
 * sloshing fluid, glow and a status stripe through PartDrawer. The two static living-render hooks
 * record which entity is being drawn between its pre and post events, so holder can tell whose
 * hand a third-person gun is in. renderByItem works out the shared values once per draw: vial,
 * fluid, fill, condenser charge and an interpolated time. It then applies the rattle and the
 * first-person mirror on a pushed pose and passes everything to drawStatic, which draws the models
 * in a fixed order.
 */
package com.stone.createinterdimensional.client.gun;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.condensing.Condensing;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

public class GunItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Floor for the stripe's brightness factor, so a nearly empty vial still shows its status:
     * fill 0.1 gives 0.4, while fill 0.8 gives 0.8.
     */
    private static final float LIGHT_MIN = 0.4F;
    /**
     * Glow factor for a barely filled, non-creative vial; it rises linearly to 1.0 at full, so
     * fill 0.5 gives 0.3 + 0.7 * 0.5 = 0.65.
     */
    private static final float GLOW_MIN = 0.3F;

    /** The living entity currently being drawn, to find us in its hands. */
    @Nullable
    private static LivingEntity drawing;

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        // Set before the entity's held items are drawn, so holder can match a third-person stack
        // against this entity.
        drawing = event.getEntity();
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // Cleared afterwards so items drawn outside any living entity, such as in the GUI, never
        // match a stale entity.
        drawing = null;
    }

    public GunItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
        int light, int overlay) {
        // Items whose registry path is not in GunModels.GUNS get no Parts and draw nothing here.
        GunModels.Parts parts = GunModels.of(stack.getItem());
        if (parts == null) return;

        Minecraft mc = Minecraft.getInstance();
        // Fraction of the current tick, added to game time below so the rattle, pulse and charge
        // move smoothly between ticks.
        float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(false);

        // Held in a hand, in first or third person
        boolean inHand = context.firstPerson()
            || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
            || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;

        ItemStack vial = PortalGunItem.getVial(stack);
        boolean installed = !vial.isEmpty();
        PortalFluid fluid = PortalVialItem.getPortalFluid(vial);
        boolean creative = fluid != null && fluid.isCreative();
        // One fill value drives the fluid height, the glow strength and the stripe brightness.
        float fill = PartDrawer.fill(vial);

        // Pocket condenser charge-up, 0 -> 1 over the warmup. -1 = idle.
        float charge = -1.0F;
        Condensing condensing = stack.get(ModDataComponents.CONDENSING);
        if (condensing != null && mc.level != null) {
            // Warmup seconds converted to ticks at 20 per second, so 3 seconds gives a 60-tick
            // window.
            float window = (float) (ModConfigs.get(ModConfigs.CONDENSING_WARMUP_SECONDS) * 20.0);
            float remaining = condensing.explodeAt() - (mc.level.getGameTime() + partialTick);
            // With a 60-tick window and 15 ticks left, charge is 1 - 15/60 = 0.75; a zero or
            // negative window counts as fully charged and avoids dividing by zero.
            charge = window <= 0 ? 1.0F : Mth.clamp(1.0F - remaining / window, 0.0F, 1.0F);
        }
        // Ticks plus the partial tick; with no level loaded the animations run from time 0.
        float time = (mc.level == null ? 0L : mc.level.getGameTime()) + partialTick;

        // Rattle and mirror go on a pushed pose so they don't leak into the caller's transform;
        // popped after drawing.
        pose.pushPose();

        // Only a gun held in a hand rattles; in the GUI, on the ground or in a frame it stays
        // still.
        if (charge >= 0.0F && inHand) {
            // Rattle, growing with the charge
            float amp = 0.004F + 0.030F * charge * charge;
            // Amplitude grows with the square of the charge: 0.004 at charge 0, 0.0115 at 0.5 and
            // 0.034 blocks at 1. Each axis has its own frequency and phase, so the three offsets
            // never move in lockstep.
            pose.translate(amp * Mth.sin(time * 5.3F),
                amp * Mth.sin(time * 7.1F + 1.3F),
                amp * Mth.sin(time * 6.2F + 2.1F));
            // Rolls about the block centre by up to 40 * amp degrees, about 1.4 degrees at full
            // charge.
            pose.rotateAround(Axis.ZP.rotationDegrees(40.0F * amp * Mth.sin(time * 4.7F)), 0.5F, 0.5F, 0.5F);
        }

        // Mirror the right-hand first-person view along z
        if (context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            // Translating before the z flip maps z to 1 - z, so the mirrored model stays inside
            // the same unit cube instead of landing behind it.
            pose.translate(0.0F, 0.0F, 1.0F);
            pose.scale(1.0F, 1.0F, -1.0F);
        }

        drawStatic(parts, pose, buffers, holder(stack, context), stack, context, installed, fluid, creative, fill,
            charge, time, partialTick, light, overlay);
        pose.popPose();
    }

    /** The registered body/vial/glow/light models. */
    private static void drawStatic(GunModels.Parts parts, PoseStack pose, MultiBufferSource buffers,
                                   @Nullable Player holder, ItemStack stack, ItemDisplayContext context,
                                   boolean installed, @Nullable PortalFluid fluid, boolean creative, float fill,
                                   float charge, float time, float partialTick, int light, int overlay) {
        // Body
        PartDrawer.model(pose, buffers, PartDrawer.SOLID, parts.body(), 1.0F, light, overlay);

        // The coupler's claw, drawn before the vial
        if (stack.getItem() == ModItems.PORTAL_GUN_CROSSBOW_COUPLER.get()) {
            // Without a vial the claw is given no fluid.
            CouplerClaw.draw(pose, buffers, holder, installed ? fluid : null, time, light, overlay);
        }

        if (installed) {
            // Solid vial first, then fluid, then translucent glass last, so the fluid shows
            // through the glass.
            PartDrawer.model(pose, buffers, PartDrawer.SOLID, parts.vialSolid(), 1.0F, light, overlay);

            // The cavity comes from the gun's JSON and is null when that file is missing or
            // unreadable, in which case no fluid is drawn.
            GunModels.VialBox box = GunModels.vial(parts.id());
            if (box != null && fluid != null && fill > 0.0F) {
                // A negative hand means the stack isn't tracked by GunSlosh, so the surface stays
                // level.
                int hand = PartDrawer.sloshHand(stack, context);
                float along = hand < 0 ? 0.0F : GunSlosh.along(hand, partialTick);
                float across = hand < 0 ? 0.0F : GunSlosh.across(hand, partialTick);

                PartDrawer.fluid(pose, buffers, box, fluid, fill, along, across, overlay);
            }

            PartDrawer.model(pose, buffers, PartDrawer.TRANSLUCENT, parts.vialGlass(), 1.0F, light, overlay);
        }

        // The glow pulses faster as the condenser charges
        float pulse = charge >= 0.0F ? 0.75F + 0.25F * Mth.sin(time * (0.4F + 1.2F * charge)) : 1.0F;
        // While charging, pulse swings between 0.5 and 1.0 at 0.4 rad per tick when charge is 0,
        // rising to 1.6 at full charge; idle it stays at 1.
        if (fill > 0.0F) {
            // Full bright; creative stays at full glow, otherwise the glow follows the fill level
            float glow = creative ? 1.0F : GLOW_MIN + (1.0F - GLOW_MIN) * fill;
            // Drawn at full brightness and scaled by the pulse, so fill 0.5 with pulse 0.75 gives
            // 0.65 * 0.75 ≈ 0.49.
            PartDrawer.model(pose, buffers, PartDrawer.SOLID, parts.glow(), glow * pulse, LightTexture.FULL_BRIGHT, overlay);
        } else {
            // Empty: lit by the environment
            PartDrawer.model(pose, buffers, PartDrawer.SOLID, parts.glow(), 1.0F, light, overlay);
        }

        // Without a vial the status is never computed; NONE or an unknown value yields a null
        // stripe and no light is drawn.
        var stripe = switch (installed ? GunStatus.light(stack) : GunStatus.NONE) {
            case GunStatus.GREEN -> parts.green();
            case GunStatus.YELLOW -> parts.yellow();
            case GunStatus.RED -> parts.red();
            default -> (ModelResourceLocation) null;
        };
        if (stripe != null) {
            // Creative vials keep the stripe at full strength; otherwise it follows the fill but
            // never drops below LIGHT_MIN.
            PartDrawer.model(pose, buffers, PartDrawer.SOLID, stripe, creative ? 1.0F : Math.max(LIGHT_MIN, fill),
                LightTexture.FULL_BRIGHT, overlay);
        }
    }

    /** The player actually holding this gun, if the context makes that obvious. */
    @Nullable
    private static Player holder(ItemStack stack, ItemDisplayContext context) {
        // A first-person context can only be the local player's own view.
        if (context.firstPerson()) return Minecraft.getInstance().player;
        // GUI, ground, fixed and head contexts have no known holder.
        if (context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND
            && context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) return null;
        // Compares stack identity rather than contents, so only the exact stack in the drawn
        // player's main or off hand counts.
        return drawing instanceof Player player
            && (player.getMainHandItem() == stack || player.getOffhandItem() == stack) ? player : null;
    }
}
