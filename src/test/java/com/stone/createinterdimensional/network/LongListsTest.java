/*
 * Sends one targets payload with 513 gate views and one cloud-guns payload with 257 gun views to a
 * single player, and after each send checks that the list the client now holds equals the one
 * sent.
 */
package com.stone.createinterdimensional.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.stone.createinterdimensional.client.PortalGunClient;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Game;

/** Lists longer than what the readers set room aside for reach the client whole. */
class LongListsTest {
    @Test
    void manyVisibleGatesAndManyOwnedGunsReachTheClient() {
        ServerPlayer player = Game.get().player();
        List<TargetsPayload.GateView> gates = IntStream.range(0, 513).mapToObj(i ->
                new TargetsPayload.GateView("g" + i, "Gate " + i, "Dev", "minecraft:overworld", i, false)).toList();
        PacketDistributor.sendToPlayer(player, new TargetsPayload(List.of(), gates));
        // List equality compares the size and then each element in order, so a list that arrives
        // cut short or reordered fails here.
        assertEquals(gates, PortalGunClient.targets().gates());

        List<CloudGunsPayload.GunView> guns = IntStream.range(0, 257).mapToObj(i ->
                new CloudGunsPayload.GunView("A-" + i, "", 0L, "", false, "", 0, false, Optional.empty(), "")).toList();
        PacketDistributor.sendToPlayer(player, new CloudGunsPayload(guns));
        assertEquals(guns, PortalGunClient.cloudGuns());
    }
}
