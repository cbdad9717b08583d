package com.stone.createinterdimensional.gametest;

import com.mojang.authlib.GameProfile;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.HistoryEntry;
import com.stone.createinterdimensional.content.veil.SubEtherVeilBlockEntity;
import com.stone.createinterdimensional.content.veil.VeilRegistry;
import com.stone.createinterdimensional.content.veil.Veiling;
import com.stone.createinterdimensional.registry.ModBlocks;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The block that keeps where a player jumped out of from being read or followed. */
@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class VeilTests {

    private VeilTests() {}

    /** One tick of the veil watcher, without waiting for the server's schedule. */
    private static void tick(ServerPlayer player) {
        Veiling.onPlayerTick(new PlayerTickEvent.Post(player));
    }

    /** A Veil has to open exactly as it was left — owner, trusted list, size. */
    @GameTest(template = "gate_passage")
    public static void veilKeepsItsSettings(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        level.setBlock(pos, ModBlocks.SUB_ETHER_VEIL.getDefaultState(), Block.UPDATE_ALL);
        SubEtherVeilBlockEntity veil = (SubEtherVeilBlockEntity) level.getBlockEntity(pos);

        UUID owner = UUID.randomUUID();
        veil.setOwner(owner, "Someone");
        veil.stepRadius();
        veil.stepRadius();
        veil.setTrusted("Friend", true);
        int radius = veil.getRadius();

        // Round-trips through full save and loadStatic, the same path a chunk reload takes, so
        // every persisted field is exercised.
        CompoundTag tag = veil.saveWithFullMetadata(level.registryAccess());
        SubEtherVeilBlockEntity loaded = (SubEtherVeilBlockEntity) BlockEntity.loadStatic(
                pos, level.getBlockState(pos), tag, level.registryAccess());

        // The null guard keeps the message from throwing before the assertion can report a failed
        // load.
        helper.assertTrue(loaded != null && loaded.getRadius() == radius, "radius "
                + (loaded == null ? "-" : loaded.getRadius()) + " vs " + radius);
        // Relies on the earlier assertion having failed the test first if loaded is null.
        helper.assertTrue(owner.equals(loaded.getOwner()) && loaded.getOwnerName().equals("Someone"),
                "owner lost");
        // Added as "Friend" but checked as "friend": trusted names are expected to be stored
        // lower-cased.
        helper.assertTrue(loaded.getTrusted().contains("friend"),
                "trusted list lost: " + loaded.getTrusted());
        helper.succeed();
    }

    /**
     * Inside an untrusted player's Veil they are veiled; the owner and anyone
     * trusted are not. Veiled too does what the Veil exists to do: the Gun's
     * recorded jumps stop pointing back at you.
     */
    @GameTest(template = "gate_passage")
    public static void veiledOnlyInsideAndUntrusted(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "veil_owner"));
        ServerPlayer guest = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "veil_guest"));

        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        Vec3 inside = helper.absoluteVec(new Vec3(4.5, 2, 4.5));
        owner.moveTo(inside.x, inside.y, inside.z);
        guest.moveTo(inside.x, inside.y, inside.z);

        long now = level.getGameTime();
        // The registry is filled directly rather than through the block, so this test only depends
        // on the watcher logic; radius 8 around pos.
        VeilRegistry.refresh(level.dimension(),
                new VeilRegistry.Veil(pos, 8, owner.getUUID(), Set.of(), now));
        // Veiled state is only recomputed on a tick, so each position or registry change is
        // followed by one before asserting.
        tick(owner);
        tick(guest);

        helper.assertFalse(Veiling.isVeiled(owner), "the owner is veiled in their own Veil");
        helper.assertTrue(Veiling.isVeiled(guest), "a visitor inside isn't veiled");

        // The field is a column, not a sphere: 100 blocks above the marker
        // still reads as inside.
        guest.moveTo(inside.x, inside.y + 100, inside.z);
        tick(guest);
        // Shows the field ignores height: 100 blocks up is still inside a radius 8 field.
        helper.assertTrue(Veiling.isVeiled(guest), "100 blocks above the Veil isn't inside its field");
        guest.moveTo(inside.x, inside.y, inside.z);
        // Back inside before recording the jump, so the hidden origin comes from the veil and not
        // from position.
        tick(guest);

        // A jump made while veiled hides its origin.
        Destination jump = HistoryEntry.here(guest);
        helper.assertTrue(HistoryEntry.hidden(jump), "a veiled jump origin isn't hidden");
        helper.assertFalse(HistoryEntry.hidden(HistoryEntry.here(owner)),
                "the owner's origin is hidden");

        // Trusted is trusted.
        VeilRegistry.refresh(level.dimension(),
                new VeilRegistry.Veil(pos, 8, owner.getUUID(), Set.of("veil_guest"), now));
        // Refreshing with the same position replaces the Veil, here adding veil_guest to the
        // trusted set by profile name.
        tick(guest);
        helper.assertFalse(Veiling.isVeiled(guest), "a trusted player is veiled");

        // The one time the owner is subject to their own Veil: Test as Visitor.
        Veiling.setVisitor(owner, true);
        tick(owner);
        helper.assertTrue(Veiling.isVeiled(owner), "visitor test mode didn't veil the owner");
        Veiling.setVisitor(owner, false);
        tick(owner);
        helper.assertFalse(Veiling.isVeiled(owner), "still veiled after visitor test mode off");

        // Out of range — and a gone Veil leaves nothing behind.
        VeilRegistry.refresh(level.dimension(),
                new VeilRegistry.Veil(pos, 8, owner.getUUID(), Set.of(), now));
        tick(guest);
        helper.assertTrue(Veiling.isVeiled(guest), "not veiled again");
        // Thirty blocks east is well beyond radius 8, so only the horizontal distance leaves the
        // field.
        Vec3 outside = inside.add(30, 0, 0);
        guest.moveTo(outside.x, outside.y, outside.z);
        tick(guest);
        helper.assertFalse(Veiling.isVeiled(guest), "still veiled outside the field");
        guest.moveTo(inside.x, inside.y, inside.z);
        tick(guest);
        // Guest is put back inside first so that losing the veil is caused by removal alone, not
        // by distance.
        VeilRegistry.remove(level.dimension(), pos);
        tick(guest);
        helper.assertFalse(Veiling.isVeiled(guest), "still veiled with the Veil gone");
        helper.succeed();
    }
}
