package com.stone.createinterdimensional.content.anchor;

import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.AnchorSettingsPayload;
import com.stone.createinterdimensional.registry.ModAnchor;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import standin.Actions;
import standin.Game;

/** Shared steps of the anchor tests: building a rig by hand, filling it through pipes, the screen's payloads. */
public final class Anchors {
    private Anchors() {}

    public static ServerLevel overworld() { return Game.get().server.overworld(); }

    /** The client's own player, standing at {@code at} facing south, sneaking off, hands empty. */
    public static ServerPlayer dev(BlockPos at) {
        ServerPlayer p = Game.get().player();
        // A player in another dimension is first moved into the overworld; the second teleport
        // then places them when they are already there.
        if (p.level() != overworld()) p.teleportTo(overworld(), at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        p.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // Yaw 0 faces south.
        p.setYRot(0);
        p.setShiftKeyDown(false);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A tick applies the new position and state before the caller acts.
        Game.get().tick();
        return p;
    }

    /** {@code who} uses one {@code item} on a face of the block at {@code on}, sneaking so a block's own use is skipped. */
    public static void place(ServerPlayer who, ItemLike item, BlockPos on, Direction face) {
        // The held item and sneaking are set, and a tick passes, before the use. Afterwards the
        // hand is emptied and sneaking is turned off, so each step starts the same way.
        who.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        who.setShiftKeyDown(true);
        Game.get().tick();
        Actions.useOn(who, InteractionHand.MAIN_HAND, on, face);
        who.setShiftKeyDown(false);
        who.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Game.get().tick();
    }

    /**
     * {@code who}, facing south, builds on a stone floor at {@code floor.y}: the controller above
     * {@code floor} (facing north, so its ports are east, west and south), a tank on each given port
     * and the nav unit on top of the controller. The controller's block entity.
     */
    public static AnchorControllerBlockEntity rig(ServerPlayer who, BlockPos floor, Direction... tanks) {
        // A 3×3 stone floor centred on floor gives the controller and every port tank something to
        // stand on.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) overworld().setBlock(floor.offset(dx, 0, dz), Blocks.STONE.defaultBlockState(), 3);
        place(who, ModAnchor.ANCHOR_CONTROLLER.get(), floor, Direction.UP);
        BlockPos controller = floor.above();
        // Each tank is placed on the top face of the floor block on that side, so it stands at
        // floor.relative(d).above(), level with the controller.
        for (Direction d : tanks) place(who, ModAnchor.ANCHOR_TANK.get(), floor.relative(d), Direction.UP);
        place(who, ModAnchor.ANCHOR_NAV_UNIT.get(), controller, Direction.UP);
        return (AnchorControllerBlockEntity) overworld().getBlockEntity(controller);
    }

    /** Pipes {@code amount} of {@code fluid} into the block at {@code tank} from above; what went in. */
    public static int fill(BlockPos tank, PortalFluid fluid, int amount) {
        IFluidHandler handler = overworld().getCapability(Capabilities.FluidHandler.BLOCK, tank, Direction.UP);
        // Returns -1 when no fluid handler is at that position, which a fill that accepts 0 mB
        // cannot be mistaken for.
        return handler == null ? -1 : handler.fill(new FluidStack(fluid.fluid(), amount), IFluidHandler.FluidAction.EXECUTE);
    }

    /** What the anchor screen sends for an action. */
    public static void send(BlockPos controller, AnchorSettingsPayload.Action action, int value, @Nullable Destination destination) {
        // Every payload gets a new action id from ActionIds.next().
        PacketDistributor.sendToServer(new AnchorSettingsPayload(controller, action, value, Optional.ofNullable(destination), ActionIds.next()));
    }

    /** What the screen sends to aim the anchor: its radius, Safe landing off when {@code exact}, the destination. */
    public static void aim(AnchorControllerBlockEntity c, int radius, boolean exact, Destination to) {
        // The radius is sent first, then the landing setting, then the destination.
        send(c.getBlockPos(), AnchorSettingsPayload.Action.RADIUS, radius, null);
        if (exact) send(c.getBlockPos(), AnchorSettingsPayload.Action.SAFE_LANDING, 0, null);
        send(c.getBlockPos(), AnchorSettingsPayload.Action.DESTINATION, 0, to);
    }

    /** Start pressed, then ticks until the controller has left: the move began and cleared the origin. */
    public static void launch(AnchorControllerBlockEntity c) {
        send(c.getBlockPos(), AnchorSettingsPayload.Action.START, 0, null);
        // At most 60 ticks; if the controller is still there after them, the method returns
        // anyway, and the caller's checks catch it.
        for (int i = 0; i < 60 && !c.isRemoved(); i++) Game.get().tick();
    }

    /** The open screen's widget that shows {@code message}. */
    public static AbstractWidget widget(Screen screen, String message) {
        // Throws AssertionError naming the message when no widget shows it.
        return screen.children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals(message)).findFirst().orElseThrow(() -> new AssertionError(message));
    }

    /** A click {@code dx} pixels into the widget and its release, then a tick for what that sent. */
    public static void click(Screen screen, AbstractWidget w, int dx) {
        // One pixel below the widget's top edge, so the click lands inside the widget; button 0 is
        // the left button.
        screen.mouseClicked(w.getX() + dx, w.getY() + 1, 0);
        screen.mouseReleased(w.getX() + dx, w.getY() + 1, 0);
        Game.get().tick();
    }

    /** Empties the cube of half-size {@code r} around {@code centre} in {@code level}, block entities first. */
    public static void clear(ServerLevel level, BlockPos centre, int r) {
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-r, -r, -r), centre.offset(r, r, r))) {
            if (level.getBlockState(p).isAir()) continue;
            level.removeBlockEntity(p);
            // Flag 2 updates clients, 16 skips shape updates of neighbours and 32 suppresses
            // drops. Flag 1 is left out, so neighbours get no block update.
            level.setBlock(p, Blocks.AIR.defaultBlockState(), 2 | 16 | 32);
        }
    }
}
