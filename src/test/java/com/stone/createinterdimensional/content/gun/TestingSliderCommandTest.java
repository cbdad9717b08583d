/*
 * Runs the testingSlider subcommand as a plain player and as an operator. It checks the config
 * value, the chat reply, the saved copy, and which players were sent TestingSliderPayload(false).
 * toldOff reads only the packets sent since a mark, so each check sees just what the commands
 * after that mark caused. The finally block restores and saves the old value and removes both
 * joined players.
 */
package com.stone.createinterdimensional.content.gun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.portal.GunRig;
import com.stone.createinterdimensional.network.TestingSliderPayload;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** {@code /interdimensional testingSlider}. */
class TestingSliderCommandTest {

    /**
     * The players sent the off payload since the mark, in send order.
     */
    private static List<ServerPlayer> toldOff(int mark) {
        return PacketDistributor.SENT.subList(mark, PacketDistributor.SENT.size()).stream()
                .filter(s -> s.payload().equals(new TestingSliderPayload(false))).map(PacketDistributor.Sent::player).toList();
    }

    @Test
    void anOperatorReadsAndSetsTheSliderSavedAndSentToEveryPlayerAndNobodyElseMay() {
        // game() joins the client's own player first, so the two players joined here are others.
        Game game = GunRig.game();
        ServerPlayer op = game.join("SliderOp");
        ServerPlayer guest = game.join("SliderGuest");
        // Only SliderOp is made an operator, so SliderGuest is the refused case.
        game.server.getPlayerList().op(op.getGameProfile());
        boolean before = ModConfigs.get(ModConfigs.DEBUG_ENABLE_TESTING_SLIDER);
        try {
            ModConfigs.DEBUG_ENABLE_TESTING_SLIDER.set(true);
            int mark = PacketDistributor.SENT.size();
            Actions.command(guest, "interdimensional testingSlider off");
            assertTrue(ModConfigs.get(ModConfigs.DEBUG_ENABLE_TESTING_SLIDER));
            // The guest's command changes nothing and sends nothing.
            assertEquals(List.of(), toldOff(mark));

            Actions.command(op, "interdimensional testingSlider off");
            assertFalse(ModConfigs.get(ModConfigs.DEBUG_ENABLE_TESTING_SLIDER));
            assertEquals(ModLang.TESTING_SLIDER_OFF.get(), op.chatLines.get(op.chatLines.size() - 1));
            // Every online player, the client's own included, got the off payload, in player-list
            // order.
            assertEquals(game.server.getPlayerList().getPlayers(), toldOff(mark));
            // Saved: the value read back from the config file is the new one.
            ModConfigs.SERVER_SPEC.load();
            assertFalse(ModConfigs.get(ModConfigs.DEBUG_ENABLE_TESTING_SLIDER));

            // With no argument, the command only reports the current state.
            Actions.command(op, "interdimensional testingSlider");
            assertEquals(ModLang.TESTING_SLIDER_IS_OFF.get(), op.chatLines.get(op.chatLines.size() - 1));
            Actions.command(op, "interdimensional testingSlider on");
            assertTrue(ModConfigs.get(ModConfigs.DEBUG_ENABLE_TESTING_SLIDER));
        } finally {
            ModConfigs.DEBUG_ENABLE_TESTING_SLIDER.set(before);
            ModConfigs.DEBUG_ENABLE_TESTING_SLIDER.save();
            game.server.getPlayerList().remove(op);
            game.server.getPlayerList().remove(guest);
        }
    }
}
