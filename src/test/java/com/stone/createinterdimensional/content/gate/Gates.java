package com.stone.createinterdimensional.content.gate;

import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.SetGateCodePayload;
import com.stone.createinterdimensional.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import standin.Game;

/** Shared steps of the gate tests (their area: overworld and nether x 12000..12999). */
public final class Gates {
    private Gates() {}

    /** Emitters the tests keep topped up each tick, as a pipe would. */
    private record Pipe(ServerLevel level, BlockPos emitter, PortalFluid fluid) {
        void fill() {
            // Each fill offers 1000 mB. The tank takes only what its small buffer has room for, so
            // a fill per tick keeps it full.
            tank(level, emitter).fill(new FluidStack(fluid.fluid(), 1000), IFluidHandler.FluidAction.EXECUTE);
        }
    }

    /**
     * This list is shared by every test. stop() removes single pipes and clear() removes all of a
     * level's pipes, so none leak into a later test.
     */
    private static final List<Pipe> PIPES = new ArrayList<>();

    public static ServerLevel overworld() { return Game.get().server.overworld(); }

    public static ServerLevel nether() { return Game.get().server.getLevel(Level.NETHER); }

    /** The client's own player at the spot, in the level, survival, hands empty. */
    public static ServerPlayer player(ServerLevel level, Vec3 at) {
        ServerPlayer player = Game.get().player();
        // A player in another level is first teleported across. moveTo then sets the exact spot
        // and a zero rotation in either case.
        if (player.level() != level) player.teleportTo(level, at.x, at.y, at.z, 0, 0);
        player.moveTo(at.x, at.y, at.z, 0, 0);
        player.setGameMode(GameType.SURVIVAL);
        player.setHealth(player.getMaxHealth());
        player.setShiftKeyDown(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Any screen left open by an earlier step is closed.
        Minecraft.getInstance().setScreen(null);
        Game.get().tick();
        return player;
    }

    public static BlockState upright(Direction facing) {
        return ModBlocks.PORTAL_CONTROLLER.getDefaultState().setValue(PortalControllerBlock.FACING, facing);
    }

    public static BlockState flat(Direction layout) {
        // A flat gate is a controller facing up. LAYOUT gives the direction the ring runs in.
        return upright(Direction.UP).setValue(PortalControllerBlock.LAYOUT, layout);
    }

    /** Every slot of the 5x5 ring with the controller in the middle of its first row: emitters at the corners, frames elsewhere. */
    public static GateFrame.Result build(ServerLevel level, BlockPos controller, BlockState state) {
        Direction[] axes = GateFrame.axes(state);
        // The origin lies two back along the first axis, which puts the controller at u = 2, v =
        // 0, the middle of the first row.
        BlockPos origin = controller.relative(axes[0], -2);
        for (int u = 0; u < 5; u++) for (int v = 0; v < 5; v++) {
            BlockPos pos = GateFrame.at(origin, axes[0], axes[1], u, v);
            boolean corner = (u == 0 || u == 4) && (v == 0 || v == 4);
            // The controller's own slot and the 3x3 opening (u and v from 1 to 3) are left for the
            // controller and the portal.
            if (pos.equals(controller) || u > 0 && u < 4 && v > 0 && v < 4) continue;
            level.setBlock(pos, (corner ? ModBlocks.PORTAL_EMITTER : ModBlocks.PORTAL_FRAME).getDefaultState(), 3);
        }
        level.setBlock(controller, state, 3);
        // The emitters in the result are indexed by GateFrame.Corner ordinal.
        return GateFrame.check(level, controller, state);
    }

    public static PortalControllerBlockEntity controller(ServerLevel level, BlockPos pos) {
        return (PortalControllerBlockEntity) level.getBlockEntity(pos);
    }

    public static PortalEmitterBlockEntity emitter(ServerLevel level, BlockPos pos) {
        return (PortalEmitterBlockEntity) level.getBlockEntity(pos);
    }

    public static IFluidHandler tank(ServerLevel level, BlockPos emitter) {
        // The capability is taken from the bottom face, where these tests treat the pipe as
        // attached.
        return level.getCapability(Capabilities.FluidHandler.BLOCK, emitter, Direction.DOWN);
    }

    /** A pipe on each emitter: the fluid through the capability, the supply reading, topped up every tick from now on. */
    public static void feed(ServerLevel level, GateFrame.Result gate, PortalFluid fluid, double supply) {
        for (BlockPos pos : gate.emitters()) {
            Pipe pipe = new Pipe(level, pos, fluid);
            // The first fill happens at once, so the buffers already hold fluid before the next
            // tick.
            pipe.fill();
            emitter(level, pos).setTestSupply(supply);
            PIPES.add(pipe);
        }
    }

    /** The pipes on these emitters run dry: nothing flows in any more. */
    public static void stop(ServerLevel level, BlockPos... emitters) {
        // Only the pipes go. Fluid already in the buffers and the last supply reading stay.
        for (BlockPos pos : emitters) PIPES.removeIf(p -> p.level() == level && p.emitter().equals(pos));
    }

    /** Game ticks, the pipes topping up their emitters before each. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Pipes fill before each tick, so the gate never sees a buffer the tick before
            // drained.
            PIPES.forEach(Pipe::fill);
            Game.get().tick();
        }
    }

    /** The player goes up to the controller and sets its code from the screen's payload. */
    public static void code(ServerPlayer player, ServerLevel level, BlockPos controller, String code) {
        // The player stands two blocks south of the controller before the code is sent.
        Vec3 at = Vec3.atBottomCenterOf(controller.relative(Direction.SOUTH, 2));
        if (player.level() != level) player.teleportTo(level, at.x, at.y, at.z, 0, 0);
        player.moveTo(at);
        // Each request carries a fresh action id.
        PacketDistributor.sendToServer(new SetGateCodePayload(controller, code, ActionIds.next()));
    }

    /**
     * Two gates given one code, the first one last so that it finds its partner at once and drives the
     * pair; each fed where a fluid is given. Ticks until the first one is open.
     */
    public static void openPair(ServerPlayer player, ServerLevel levelA, BlockPos a, BlockState stateA, PortalFluid fluidA,
                                ServerLevel levelB, BlockPos b, BlockState stateB, PortalFluid fluidB, String code) {
        GateFrame.Result gateA = build(levelA, a, stateA), gateB = build(levelB, b, stateB);
        feed(levelA, gateA, fluidA, 2000);
        // A null fluid leaves gate B unfed, so only A's emitters supply the pair.
        if (fluidB != null) feed(levelB, gateB, fluidB, 2000);
        code(player, levelB, b, code);
        code(player, levelA, a, code);
        until(controller(levelA, a), PortalControllerBlockEntity.Phase.OPEN, 200);
    }

    /** Ticks until the controller's status shows the phase, at most {@code limit} ticks. */
    public static void until(PortalControllerBlockEntity controller, PortalControllerBlockEntity.Phase phase, int limit) {
        for (int i = 0; i < limit; i++) {
            tick(1);
            // The phase is checked after every tick, so this returns on the first tick the status
            // shows it.
            if (controller.getStatus().phase() == phase.ordinal()) return;
        }
        // The failure message carries the controller's current issues, to show why the phase never
        // came.
        throw new AssertionError("no " + phase + " in " + limit + " ticks: " + controller.getStatus().issues());
    }

    public static List<GatePortalEntity> portals(ServerLevel level, BlockPos near) {
        // Finds portals within six blocks of near, enough to reach the centre of a gate built
        // around a controller there.
        return level.getEntitiesOfClass(GatePortalEntity.class, new AABB(near).inflate(6));
    }

    /** Clears the box (pipes, portals, mobs and drops with it) so later tests find no gate there. */
    public static void clear(ServerLevel level, BlockPos from, BlockPos to) {
        // This drops every pipe in the level, not only those inside the box.
        PIPES.removeIf(p -> p.level() == level);
        // The +1 makes the far corner block fall inside the box.
        AABB box = new AABB(Vec3.atLowerCornerOf(from), Vec3.atLowerCornerOf(to).add(1, 1, 1));
        // Players are left in place. Every other entity in the box is discarded.
        for (Entity entity : level.getEntities(null, box, e -> !(e instanceof Player))) entity.discard();
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
