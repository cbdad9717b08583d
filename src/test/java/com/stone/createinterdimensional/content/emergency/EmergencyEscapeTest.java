/*
 * Presses the gun screen's Emergency Escape in a GunRig world and compares the outcome with what
 * EmergencyPlanner.preview predicted. A green gun sends a fade packet, holds the player still for
 * four ticks, then sets them at the landing, spends the previewed fluid and records an ESCAPE
 * history entry. A blue gun starts condensing with an action-bar countdown. After the warmup it
 * carries the player and a nearby pig to the landing, empties the hand and leaves two explosions,
 * and the carried entities are spared fall damage for a limited time. After each test,
 * GunRig.cleanUp runs and the config overrides are closed.
 */
package com.stone.createinterdimensional.content.emergency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.condensing.CondensingManager;
import com.stone.createinterdimensional.content.gun.HistoryEntry;
import com.stone.createinterdimensional.content.portal.GunRig;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.EmergencyPayload;
import com.stone.createinterdimensional.network.StartFadePayload;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Emergency Escape button of the gun's screen. */
class EmergencyEscapeTest {
    private static final int Y = 64;
    private final ServerLevel world = GunRig.level(Level.OVERWORLD);
    private final GunRig.Configs configs = GunRig.configs();

    @AfterEach
    void cleanUp() {
        GunRig.cleanUp();
        configs.close();
    }

    private static void pressEmergency() {
        // Each press carries a fresh id from ActionIds.next.
        PacketDistributor.sendToServer(new EmergencyPayload(true, ActionIds.next()));
    }

    @Test
    void aGreenEscapeFadesThenMovesThePlayerThePlannedRangeAlongTheirHeading() {
        GunRig.floor(world, 9100, Y, 800, 3);
        // The green gun holds 4 units of fluid. The shooter stands on the floor at the block
        // centre, facing yaw -90.
        ServerPlayer player = GunRig.shooter(GunRig.gun(PortalFluid.INTERDIMENSIONAL, 4, null), 9100.5, Y, 800.5, -90, 0);
        EmergencyPlanner.Preview preview = EmergencyPlanner.preview(player, player.getMainHandItem());
        // Facing east (yaw -90): the landing lies the planned range along +x.
        Vec3 target = player.position().add(preview.distance(), 0, 0);
        BlockPos landing = BlockPos.containing(target.x, Y, target.z);
        // Floors the landing block that the preview points at, so the escape has ground to set the
        // player on.
        GunRig.floor(world, landing.getX(), Y, landing.getZ(), 2);
        // Records how many packets were sent before the press, so only the ones the press sent are
        // searched.
        int mark = PacketDistributor.SENT.size();

        pressEmergency();

        assertTrue(PacketDistributor.SENT.subList(mark, PacketDistributor.SENT.size()).contains(
                new PacketDistributor.Sent(player, new StartFadePayload(PortalFluid.INTERDIMENSIONAL.color()))));
        // For four ticks the player stays put while the fade plays; the fifth tick moves them to
        // the bottom centre of the landing block.
        GunRig.game().tick(4);
        assertEquals(new Vec3(9100.5, Y, 800.5), player.position());
        GunRig.game().tick();
        assertEquals(Vec3.atBottomCenterOf(landing), player.position());
        ItemStack gun = player.getMainHandItem();
        // The fluid taken equals the preview's spend, so the preview and the real escape agree.
        assertEquals(4 - preview.spend(), GunRig.fluidLeft(gun));
        HistoryEntry last = gun.get(ModDataComponents.HISTORY).get(0);
        assertEquals(HistoryEntry.Kind.ESCAPE, last.kind());
        assertEquals(landing, last.to().pos());
    }

    @Test
    void aBlueEscapeCondensesCountsDownThenCarriesEveryoneNearToTheSurfaceAndDestroysTheGun() {
        // A 1-second warmup is 20 ticks, and block breaking is off so the floors survive the
        // blasts.
        configs.set(ModConfigs.CONDENSING_WARMUP_SECONDS, 1.0).set(ModConfigs.CONDENSING_BREAK_BLOCKS, false);
        GunRig.floor(world, 9100, Y, 850, 4);
        // 50 mB pays for no blue jump, so the pulse goes its minimum distance.
        GunRig.floor(world, 9125, Y, 850, 3);
        ServerPlayer player = GunRig.shooter(GunRig.gun(PortalFluid.INTRADIMENSIONAL, 50, null), 9100.5, Y, 850.5, -90, 0);
        // 25 blocks east of 9100 lands on the second floor at 9125.
        assertEquals(25.0, EmergencyPlanner.preview(player, player.getMainHandItem()).distance());
        Pig pig = EntityType.PIG.create(world);
        // The pig stands about one block from the player, close enough for the pulse to take it
        // too.
        pig.moveTo(9101.5, Y, 851.5, 0, 0);
        world.addFreshEntity(pig);
        int explosions = world.explosions.size();

        pressEmergency();

        assertTrue(CondensingManager.isCondensing(player.getMainHandItem()));
        // After 19 ticks, still inside the 20-tick warmup, the player has not moved and the
        // countdown has shown on the action bar; two more ticks pass the warmup.
        GunRig.game().tick(19);
        assertEquals(new Vec3(9100.5, Y, 850.5), player.position());
        assertTrue(player.actionBarLines.stream().anyMatch(l -> l.getContents() instanceof TranslatableContents t
                && t.getKey().equals(ModLang.CONDENSING_COUNTDOWN.key())));
        GunRig.game().tick(2);
        // The blue escape uses up the gun, leaving the main hand empty.
        assertTrue(player.getMainHandItem().isEmpty());
        for (Entity carried : new Entity[] {player, pig})
            assertTrue(carried.position().distanceTo(new Vec3(9125.5, Y, 850.5)) < 0.5, carried + " at " + carried.position());
        // Blasts at the landing and at the origin; the entities were moved by the pulse, not by them.
        assertEquals(explosions + 2, world.explosions.size());
        // The pulse keeps those it carried from blast and fall damage for a while.
        float health = player.getHealth();
        // Fall damage straight after the pulse leaves the player's health unchanged.
        player.causeFallDamage(20, 1, player.damageSources().fall());
        assertEquals(health, player.getHealth());
        // After 200 more ticks, the same fall hurts the pig, so the protection has run out.
        GunRig.game().tick(200);
        pig.causeFallDamage(20, 1, pig.damageSources().fall());
        assertTrue(pig.getHealth() < pig.getMaxHealth());
    }
}
