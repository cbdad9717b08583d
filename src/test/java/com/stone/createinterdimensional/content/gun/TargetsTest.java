/*
 * Checks what a gun sees of a friend's bookmarked gun as the friend's Sharing settings change.
 * Each check sets the friend gun's SHARING component, clears the player's action throttle and
 * sends REQUEST_TARGETS from the client. It then reads the FriendView that PortalGunClient keeps
 * under that designation. reset, gun, friendWith and restore come from the GunScreen static
 * import, and restore runs after every test.
 */
package com.stone.createinterdimensional.content.gun;

import static com.stone.createinterdimensional.client.GunScreen.*;
import static org.junit.jupiter.api.Assertions.*;

import com.stone.createinterdimensional.client.PortalGunClient;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.cloud.Sharing;
import com.stone.createinterdimensional.network.ActionGuard;
import com.stone.createinterdimensional.network.ActionIds;
import com.stone.createinterdimensional.network.GunActionPayload;
import com.stone.createinterdimensional.network.TargetsPayload;
import com.stone.createinterdimensional.registry.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TargetsTest {
    @AfterEach
    void tearDown() {
        restore();
    }

    @Test
    void aBookmarkedPlayerGunIsSeenByItsVisibilityWithOnlyItsSharedFields() {
        ServerPlayer player = reset(11100, 600);
        ItemStack friendGun = gun(PortalFluid.INTRADIMENSIONAL);
        friendWith("GunSharer", friendGun);
        String designation = CloudSync.id(friendGun).designation();
        ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
        // The player's gun bookmarks the friend gun by its designation, which serves as both key
        // and name, with the overworld origin as destination.
        gun.set(ModDataComponents.BOOKMARKS, List.of(new Bookmark(designation,
                new Destination(BlockPos.ZERO, Level.OVERWORLD), designation)));
        player.setItemInHand(InteractionHand.MAIN_HAND, gun);

        // With default sharing the friend gun is unavailable. Under FRIENDS, a friend list naming
        // someone else still hides it.
        assertFalse(seen(player, friendGun, Sharing.DEFAULT, designation).available());
        Sharing friends = Sharing.DEFAULT.withVisibility(Sharing.Visibility.FRIENDS);
        assertFalse(seen(player, friendGun, friends.withFriend("Someone", true), designation).available());
        // Friends match by name whatever the case; nothing is shared but the gun itself.
        TargetsPayload.FriendView view = seen(player, friendGun, friends.withFriend("dev", true), designation);
        // Empty strings and -1 stand for the fields that are not shared.
        assertEquals(List.of(true, "", -1, "", -1),
                List.of(view.available(), view.fluid(), view.amount(), view.dimension(), view.roughDistance()));
        // Everyone, with the fluid and the dimension shared: the rough distance comes with it.
        view = seen(player, friendGun, Sharing.DEFAULT.withVisibility(Sharing.Visibility.EVERYONE)
                .withShares(true, false, true), designation);
        assertEquals(List.of(true, "INTRADIMENSIONAL", 1000, "minecraft:overworld", 500),
                List.of(view.available(), view.fluid(), view.amount(), view.dimension(), view.roughDistance()));
    }

    /** The friend's view the client gets for the gun in hand, with the other gun shared so. */
    private static TargetsPayload.FriendView seen(ServerPlayer player, ItemStack friendGun, Sharing sharing, String designation) {
        // Changes the friend gun's sharing on its own stack before the request.
        friendGun.set(ModDataComponents.SHARING, sharing);
        // Forgetting the player drops the throttle left by the previous request, so each request
        // is answered.
        ActionGuard.forget(player.getUUID());
        PacketDistributor.sendToServer(new GunActionPayload(true, GunActionPayload.Action.REQUEST_TARGETS, "", ActionIds.next()));
        // Read straight after sending, so the server's reply has already reached the client by the
        // time sendToServer returns.
        return PortalGunClient.friend(designation);
    }
}
