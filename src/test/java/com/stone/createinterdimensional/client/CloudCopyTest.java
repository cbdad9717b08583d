/*
 * Follows the personal cloud copy from start to finish: it is written when the gun screen closes,
 * offered when another world is joined, and imported by the client command. The game-directory
 * system property is pointed at a JUnit temp dir, so the copy lands at
 * config/create_interdimensional/cloud/<uuid>.json under it. The screen is opened and closed first
 * with the personal-copy option off and then with it on. After that the server is restarted, and
 * the test checks the chat offer and the command's result. The finally block puts back the
 * property, the option and the screen state.
 */
package com.stone.createinterdimensional.client;

import static com.stone.createinterdimensional.client.GunScreen.*;
import static org.junit.jupiter.api.Assertions.*;

import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.cloud.CloudData;
import com.stone.createinterdimensional.content.gun.Bookmark;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Actions;
import standin.Game;

/** The personal copy of the cloud: written on closing the screen, offered in another world, imported by command. */
class CloudCopyTest {
    @Test
    void theCopyIsWrittenOnCloseOfferedInAnotherWorldAndImportedByTheClientCommand(@TempDir Path dir) throws Exception {
        Game game = Game.get();
        // Both earlier values are saved so the finally block can put them back, whatever the test
        // does.
        String gameDir = System.getProperty("standin.gamedir");
        boolean personalCopy = ClientConfigs.get(ClientConfigs.CLOUD_PERSONAL_COPY);
        System.setProperty("standin.gamedir", dir.toString());
        try {
            // reset clears the player's cloud, inventory and throttles, so only the bookmark set
            // below can reach the copy.
            ServerPlayer player = reset(11800, 100);
            Path copy = dir.resolve("config/create_interdimensional/cloud/" + player.getUUID() + ".json");
            ItemStack gun = gun(PortalFluid.INTERDIMENSIONAL);
            Bookmark home = new Bookmark("Home", new Destination(new BlockPos(11800, 80, 200), Level.OVERWORLD));
            gun.set(ModDataComponents.BOOKMARKS, List.of(home));
            player.setItemInHand(InteractionHand.MAIN_HAND, gun);
            // With the option off, closing the screen must write no file.
            ClientConfigs.CLOUD_PERSONAL_COPY.set(false);
            open(player, InteractionHand.MAIN_HAND);
            game.tick();
            escape();
            assertFalse(Files.exists(copy));
            ClientConfigs.CLOUD_PERSONAL_COPY.set(true);
            open(player, InteractionHand.MAIN_HAND);
            escape();
            // The file is read as text, so this only checks that the saved bookmark's name appears
            // in it somewhere.
            assertTrue(Files.readString(copy).contains("Home"));

            // Another single-player world: the copy is offered on joining, and the command imports it.
            game.stopServer();
            // Stopping and starting the server stands in for joining another single-player world.
            // The player object has to be fetched again afterwards.
            game.startServer();
            player = game.player();
            List<String> chat = Minecraft.getInstance().player.chatLines.stream().map(c -> c.getString()).toList();
            // Only the start of the last chat line is compared with the offer text built from the
            // arguments 1 and 0, and the full chat goes into the failure message.
            assertTrue(chat.getLast().startsWith(ModLang.CLOUD_IMPORT_OFFER.get(1, 0).getString()), chat.toString());
            // Running the import command should leave exactly the one saved bookmark in the new
            // world's cloud for this player.
            Actions.command(player, "create_interdimensional_cloud_import");
            assertEquals(ModLang.CLOUD_IMPORTED.get().getString(), Minecraft.getInstance().player.chatLines.getLast().getString());
            assertEquals(List.of("Home"), CloudData.get(game.server).cloud(player.getUUID()).bookmarks.stream()
                    .map(CloudData.CloudBookmark::name).toList());
        } finally {
            ClientConfigs.CLOUD_PERSONAL_COPY.set(personalCopy);
            // When the property was unset before, it is cleared, because System.setProperty throws
            // on a null value.
            if (gameDir == null) System.clearProperty("standin.gamedir");
            else System.setProperty("standin.gamedir", gameDir);
            // restore closes any open screen and puts the UI debounce back, which reset had set to
            // 0.
            restore();
        }
    }
}
