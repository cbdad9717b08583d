/*
 * Checks veiling as it is worked out on each player's tick. A player inside someone else's running
 * field is veiled: reduced debug info is switched on by an entity event, and a VeilStatePayload is
 * sent that the client mirrors in Veiling.clientVeiled and clientMapPaused. Portal-gun jump
 * origins are also marked hidden and bookmarks are refused. Further tests cover the hook called
 * before a teleport, the by-name lookup, trust by name in any case, and the map pause after login,
 * dimension change or a long move. What was sent is read from the connection's sent packets and
 * PacketDistributor.SENT, and finally blocks put back the rule, config and items.
 */
package com.stone.createinterdimensional.content.veil;

import static com.stone.createinterdimensional.content.veil.Veils.actionBar;
import static com.stone.createinterdimensional.content.veil.Veils.overworld;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.HistoryEntry;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.portal.PortalManager;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.network.EditBookmarkPayload;
import com.stone.createinterdimensional.network.VeilStatePayload;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** Veiling on the player's tick, and the hooks the mixins call. */
class VeilingTest {
    private final Game game = Game.get();

    @AfterAll
    static void leave() {
        Veils.leave();
    }

    /** The last reduced-debug-info event sent to the player: 22 on, 23 off. */
    private static int debugEvent(ServerPlayer p) {
        // Only entity events are kept, the newest last; with none sent yet the result is 0.
        List<ClientboundEntityEventPacket> events = p.connection.sentPackets.stream()
                .filter(ClientboundEntityEventPacket.class::isInstance).map(ClientboundEntityEventPacket.class::cast).toList();
        return events.isEmpty() ? 0 : events.get(events.size() - 1).getEventId();
    }

    /** The last veil state sent to the player. */
    private static VeilStatePayload told(ServerPlayer p) {
        // SENT is reversed so findFirst yields the newest payload to this player; null when none
        // was sent.
        return PacketDistributor.SENT.reversed().stream().filter(s -> s.player() == p && s.payload() instanceof VeilStatePayload)
                .map(s -> (VeilStatePayload) s.payload()).findFirst().orElse(null);
    }

    @Test
    void insideSomeoneElsesFieldAPlayerIsVeiledOnTheirTickHidingJumpsAndRefusingBookmarks() {
        ServerPlayer dev = Veils.player(game.player().getGameProfile().getName(), false);
        ServerPlayer owner = Veils.player("VeilHost", true);
        BlockPos ground = new BlockPos(13700, 63, 100), pos = ground.above();
        Vec3 centre = Vec3.atBottomCenterOf(pos);
        // Kept so the finally block can put back the cooldown and the reduced-debug-info rule.
        double cooldown = ModConfigs.GUN_COOLDOWN_SECONDS.get();
        GameRules.BooleanValue reduced = game.server.getGameRules().getRule(GameRules.RULE_REDUCEDDEBUGINFO);
        boolean ruleWas = reduced.get();
        // A stone floor over x 13704 to 13712 and z 96 to 104 at y 63, under dev's spot 5 east of
        // the veil and under the gun's destination.
        for (BlockPos p : BlockPos.betweenClosed(13704, 63, 96, 13712, 63, 104)) overworld().setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        try {
            Veils.place(owner, ground).setSpeed(32);
            // The owner, 2 blocks from its own veil, stays unveiled; dev, 5 blocks in, is veiled
            // after one tick.
            Actions.stepTo(owner, centre.add(2, 0, 0));
            Actions.stepTo(dev, centre.add(5, 0, 0));
            game.tick();
            assertTrue(Veiling.isVeiled(dev));
            assertFalse(Veiling.isVeiled(owner));
            // 22 switches reduced debug info on; the payload says veiled and map paused, and the
            // client flags follow it.
            assertEquals(22, debugEvent(dev));
            assertEquals(new VeilStatePayload(true, true), told(dev));
            assertTrue(Veiling.clientVeiled && Veiling.clientMapPaused);

            // A jump fired while veiled records no origin; a bookmark of a veiled spot is refused.
            ItemStack gun = new ItemStack(ModItems.PORTAL_GUN.get());
            // A creative vial holding 1000 and a destination inside the field, so the gun has
            // fluid and a target.
            PortalGunItem.setVial(gun, PortalVialItem.withContents(new ItemStack(PortalFluid.CREATIVE.vial()), PortalFluid.CREATIVE, 1000));
            gun.set(ModDataComponents.DESTINATION, new Destination(new BlockPos(13708, 64, 100), Level.OVERWORLD));
            dev.setItemInHand(InteractionHand.MAIN_HAND, gun);
            dev.moveTo(centre.x + 5, centre.y, centre.z, -90, 0);
            // A zero cooldown lets the shot fire straight away.
            ModConfigs.GUN_COOLDOWN_SECONDS.set(0.0);
            Actions.useItem(dev, InteractionHand.MAIN_HAND);
            // Closes the portal just opened, then reads the history entry the jump left: its
            // origin is marked hidden.
            PortalManager.close(game.server, dev.getUUID());
            assertTrue(HistoryEntry.hidden(dev.getMainHandItem().get(ModDataComponents.HISTORY).get(0).from()));
            // A request to bookmark a spot 5 east of the veil, inside the field, is refused and
            // leaves the bookmark list empty.
            PacketDistributor.sendToServer(new EditBookmarkPayload(true, EditBookmarkPayload.Action.ADD, -1, "here",
                    new Destination(pos.east(5), Level.OVERWORLD), 13013));
            assertEquals("Something here hides where you are: can't bookmark it.", actionBar(dev));
            assertEquals(List.of(), dev.getMainHandItem().getOrDefault(ModDataComponents.BOOKMARKS, List.of()));

            // The state is sent again while it lasts; visitor mode veils the owner too.
            long on = dev.connection.sentPackets.stream().filter(ClientboundEntityEventPacket.class::isInstance).count();
            game.tick(20);
            assertEquals(on + 1, dev.connection.sentPackets.stream().filter(ClientboundEntityEventPacket.class::isInstance).count());
            // Visitor mode veils the owner in its own field; turned off, the owner is unveiled on
            // the next tick.
            Actions.command(owner, "cit veil visitor on");
            game.tick();
            assertTrue(Veiling.isVeiled(owner));
            Actions.command(owner, "cit veil visitor off");
            game.tick();
            assertFalse(Veiling.isVeiled(owner));

            // 60 blocks east is outside the radius-48 field: event 23 is sent, the payload's
            // veiled flag is false and the client flag clears.
            Actions.stepTo(dev, centre.add(60, 0, 0));
            game.tick();
            assertFalse(Veiling.isVeiled(dev));
            assertEquals(23, debugEvent(dev));
            assertEquals(new VeilStatePayload(false, true), told(dev));
            assertFalse(Veiling.clientVeiled);

            // Leaving gives back what the game rule says.
            reduced.set(true, game.server);
            Actions.stepTo(dev, centre.add(5, 0, 0));
            game.tick();
            Actions.stepTo(dev, centre.add(60, 0, 0));
            game.tick();
            assertEquals(22, debugEvent(dev));
        } finally {
            reduced.set(ruleWas, game.server);
            ModConfigs.GUN_COOLDOWN_SECONDS.set(cooldown);
            dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            Veils.clear(ground, pos);
        }
    }

    /** What the mixins call: before a teleport, by player and by name, and the client's state from the payload. */
    @Test
    void aTeleportIntoAFieldVeilsAtOnceAndTheHooksSeeIt() {
        ServerPlayer dev = Veils.player(game.player().getGameProfile().getName(), false);
        ServerPlayer owner = Veils.player("VeilOwner", false);
        String name = dev.getGameProfile().getName();
        BlockPos ground = new BlockPos(13300, 64, 800), pos = ground.above();
        // inside is 10 blocks south of the veil; away is 400 blocks east of that, far outside.
        Vec3 inside = Vec3.atBottomCenterOf(pos).add(0, 0, 10), away = inside.add(400, 0, 0);
        try {
            Veils.place(owner, ground).setSpeed(32);
            Actions.stepTo(dev, away);
            // 41 ticks let the 40-tick map pause from joining run out, so every flag starts false.
            game.tick(41);
            assertFalse(Veiling.isVeiled(dev) || Veiling.isVeiledName(name) || Veiling.clientVeiled || Veiling.clientMapPaused);

            // Called before the move: the player, the name lookup and the client are all veiled,
            // and the map is paused, before any tick.
            Veiling.beforeTeleport(dev, overworld(), inside);
            assertTrue(Veiling.isVeiled(dev) && Veiling.isVeiledName(name));
            assertTrue(Veiling.isVeiled(Minecraft.getInstance().player) && Veiling.clientMapPaused);
            // After the real teleport and one tick, the tick's own check keeps the player veiled.
            dev.teleportTo(inside.x, inside.y, inside.z);
            game.tick();
            assertTrue(Veiling.isVeiled(dev));

            // One tick outside clears both the name lookup and the client's state.
            Actions.stepTo(dev, away);
            game.tick();
            assertFalse(Veiling.isVeiledName(name) || Veiling.isVeiled(Minecraft.getInstance().player));
        } finally {
            Veils.clear(ground, pos);
        }
    }

    /** Trust is by name, whatever its case. */
    @Test
    void aTrustedNameIsNotVeiledWhateverItsCase() {
        ServerPlayer owner = Veils.player("VeilOwner", false);
        ServerPlayer guest = Veils.player("VeilGuest", false);
        BlockPos ground = new BlockPos(13500, 64, 800), pos = ground.above();
        try {
            Veils.place(owner, ground).setSpeed(32);
            // Three blocks above the veil looking straight down, so the command acts on this veil.
            owner.moveTo(pos.getX() + 0.5, pos.getY() + 3, pos.getZ() + 0.5, 0, 90);
            // Trusted as VEILguest, the player named VeilGuest is not veiled; untrusted as
            // veilGUEST, it is veiled on the next tick.
            Actions.command(owner, "cit veil trust VEILguest");
            Actions.stepTo(guest, Vec3.atBottomCenterOf(pos).add(3, 0, 0));
            game.tick();
            assertFalse(Veiling.isVeiled(guest));
            Actions.command(owner, "cit veil untrust veilGUEST");
            game.tick();
            assertTrue(Veiling.isVeiled(guest));
        } finally {
            Veils.clear(ground, pos);
        }
    }

    /** The map stays paused for 40 ticks after a login, a change of dimension or a move of over 64 blocks in a tick. */
    @Test
    void theMapPausesForAWhileAfterLoginDimensionChangeAndLongMoves() {
        // A newly joined player is told at once that the map is paused; 40 ticks later a payload
        // clears the pause.
        ServerPlayer late = Veils.player("VeilLate", false);
        assertEquals(new VeilStatePayload(false, true), told(late));
        game.tick(40);
        assertEquals(new VeilStatePayload(false, false), told(late));

        ServerPlayer dev = Veils.player(game.player().getGameProfile().getName(), false);
        Vec3 at = new Vec3(13100.5, 64, 900.5);
        Actions.stepTo(dev, at);
        // 41 ticks end dev's own login pause before the moves.
        game.tick(41);
        // A 60-block move stays under the 64-block limit and pauses nothing; the next, from +60 to
        // -10, is 70 blocks and pauses.
        Actions.stepTo(dev, at.add(0, 0, 60));
        game.tick();
        assertFalse(Veiling.clientMapPaused);
        Actions.stepTo(dev, at.add(0, 0, -10));
        game.tick();
        assertTrue(Veiling.clientMapPaused);
        // The pause lasts through the move's tick plus 39 more and ends on the 40th.
        game.tick(39);
        assertTrue(Veiling.clientMapPaused);
        game.tick();
        assertFalse(Veiling.clientMapPaused);

        try {
            // Changing to the Nether pauses the map right at the teleport, for 40 ticks.
            dev.teleportTo(game.server.getLevel(Level.NETHER), at.x, at.y, at.z, 0, 0);
            assertTrue(Veiling.clientMapPaused);
            game.tick(40);
            assertFalse(Veiling.clientMapPaused);
        } finally {
            // Back to the overworld so later tests find dev there.
            dev.teleportTo(overworld(), at.x, at.y, at.z, 0, 0);
        }
    }
}
