/*
 * Types /cit veil commands as players with different rights and reads the last chat line each one
 * gets back. Status and visitor mode come first, then trust and untrust on a veil the operator
 * placed. The veil is found either by looking at it or by standing near it. A stranger tries both
 * ways and gets a different refusal for each.
 */
package com.stone.createinterdimensional.content.veil;

import static com.stone.createinterdimensional.content.veil.Veils.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

/** /cit veil status, visitor, trust and untrust, as typed in chat. */
class VeilCommandsTest {
    private final Game game = Game.get();

    @AfterAll
    static void leave() {
        Veils.leave();
    }

    @Test
    void statusVisitorAndTrustAnswerAsTheModWordsThemAndRefuseWithoutAVeilOrOwnership() {
        ServerPlayer dev = Veils.player(game.player().getGameProfile().getName(), false);
        ServerPlayer owner = Veils.player("VeilBoss", true);
        ServerPlayer stranger = Veils.player("VeilStranger", false);
        BlockPos ground = new BlockPos(13100, 64, 500), pos = ground.above();
        try {
            Actions.command(dev, "cit veil status");
            assertEquals("Veiled: no", chat(dev));
            Actions.command(dev, "cit veil visitor on");
            // dev is no operator and gets no visitor mode; the operator below does, and status
            // then says so.
            assertEquals(false, Veiling.isVisitor(dev));
            Actions.command(owner, "cit veil visitor on");
            assertEquals("Visitor test mode on: every Sub-Ether Veil treats you as untrusted, your own too.", chat(owner));
            Actions.command(owner, "cit veil status");
            assertEquals("Veiled: no (visitor test mode on)", chat(owner));
            Actions.command(owner, "cit veil visitor off");
            assertEquals(false, Veiling.isVisitor(owner));

            SubEtherVeilBlockEntity veil = Veils.place(owner, ground);
            // Looking at the veil from 3 blocks north of it; then looking away, the nearest own veil within 16 blocks.
            owner.moveTo(pos.getX() + 0.5, pos.getY() - 1, pos.getZ() - 2.5, 0, 0);
            Actions.command(owner, "cit veil trust VeilFriend");
            assertEquals("Trusted: VeilFriend", chat(owner));
            // 12 blocks east of the veil's centre and looking straight up, so the command falls
            // back to the nearest own veil within 16 blocks.
            owner.moveTo(pos.getX() + 12.5, pos.getY(), pos.getZ() + 0.5, 0, -90);
            // Names match whatever their case: the same name in lower case is "no change", and
            // untrust in capitals removes it, leaving the set empty.
            Actions.command(owner, "cit veil trust veilfriend");
            assertEquals("Trusted: veilfriend (no change)", chat(owner));
            Actions.command(owner, "cit veil untrust VEILFRIEND");
            assertEquals("No longer trusted: VEILFRIEND", chat(owner));
            assertEquals(Set.of(), veil.getTrusted());

            stranger.moveTo(pos.getX() + 0.5, pos.getY() - 1, pos.getZ() - 2.5, 0, 0);
            // Looking at someone else's veil gives the ownership refusal.
            Actions.command(stranger, "cit veil trust Myself");
            assertEquals("This Sub-Ether Veil isn't yours.", chat(stranger));
            stranger.moveTo(pos.getX() + 12.5, pos.getY(), pos.getZ() + 0.5, 0, -90);
            // Looking away with no own veil within 16 blocks gives the look-or-stand hint instead;
            // either way the trust set stays empty.
            Actions.command(stranger, "cit veil trust Myself");
            assertEquals("Look at a Sub-Ether Veil (or stand within 16 blocks of one of yours).", chat(stranger));
            assertEquals(Set.of(), veil.getTrusted());
        } finally {
            Veils.clear(ground, pos);
        }
    }
}
