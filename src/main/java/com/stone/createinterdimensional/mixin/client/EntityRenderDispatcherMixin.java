package com.stone.createinterdimensional.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.stone.createinterdimensional.client.ClipBufferSource;
import com.stone.createinterdimensional.client.PortalSafeMode;
import com.stone.createinterdimensional.client.PortalVisuals;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.portal.PortalClock;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clips an entity at a nearby portal by re-rendering it through a {@link ClipBufferSource}. Entities with no clip
 * from {@link PortalVisuals} render normally.
 */
@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {

    /**
     * Static and not thread-local, so it assumes entity rendering runs on one thread; it guards
     * only the nested call below.
     */
    @Unique
    private static boolean create_interdimensional$clipping;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private <E extends Entity> void create_interdimensional$clipAtPortal(E entity, double x, double y, double z,
                                                                         float rotationYaw, float partialTicks,
                                                                         PoseStack poseStack,
                                                                         MultiBufferSource buffers, int packedLight,
                                                                         CallbackInfo ci) {
        // skip our own nested render call and entities drawn at the origin
        if (create_interdimensional$clipping || (x == 0 && y == 0 && z == 0))
            return;
        // no clipping inside Ponder scenes
        if (PortalClock.isPonder(entity.level()))
            return;
        // Both the user setting and the safe-mode check must allow clipping; either one off falls
        // through to a normal render.
        if (!ClientConfigs.get(ClientConfigs.PORTAL_CLIP) || !PortalSafeMode.clipAllowed())
            return;
        // A null clip means no portal affects this entity, and vanilla renders it unchanged.
        PortalVisuals.Clip clip = PortalVisuals.clipFor(entity);
        if (clip == null)
            return;

        // The cast is needed to call render again on the same dispatcher, so the nested call takes
        // the normal path with the wrapped buffers.
        EntityRenderDispatcher self = (EntityRenderDispatcher) (Object) this;
        // the clip point is in world space; rebase it onto the camera-relative frame the render draws in
        Vec3 camera = self.camera.getPosition();
        // With the camera at 100,64,0 and a clip point at 102,64,0, the buffer receives 2,0,0,
        // matching the offsets the render writes in.
        ClipBufferSource clipped = new ClipBufferSource(buffers, clip.point().subtract(camera), clip.hidden());
        // Set before the nested render so that its own head injection returns at once rather than
        // wrapping again without end.
        create_interdimensional$clipping = true;
        try {
            self.render(entity, x, y, z, rotationYaw, partialTicks, poseStack, clipped, packedLight);
        } finally {
            // Reset in finally so a throwing render cannot leave clipping stuck on and disable
            // clipping for every later entity.
            create_interdimensional$clipping = false;
            // Flushed after the nested render even on failure, so vertices already buffered are
            // still pushed to the real buffers.
            clipped.flush();
        }
        // Cancelled only after the clipped render, so the entity is drawn once, not also by the
        // original call.
        ci.cancel();
    }
}
