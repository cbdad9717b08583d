/*
 * Checks two NBT helpers without a running world. AnchorNbt.moveBlockEntity rewrites a block
 * entity's saved tag for its new place after a move. AnchorHistory keeps a newest-first,
 * size-capped list of past moves and saves it to and reads it from a ListTag.
 */
package com.stone.createinterdimensional.content.anchor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.stone.createinterdimensional.content.PortalFluid;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** A moved block entity's data, and the anchor's history, as they are kept in NBT. */
class AnchorNbtTest {

    @Test
    void positionsInsideTheBubbleMoveWithItOthersAndTheKineticStateDoNot() {
        // The move goes from origin (0,64,0) to (100,70,0), an offset of (+100,+6,0). Controller
        // (1,64,1) and the link target (-2,65,0) lie within 3 blocks of the origin; Far (0,64,10)
        // lies 10 away.
        AnchorMove move = new AnchorMove(UUID.randomUUID(), UUID.randomUUID(), Level.OVERWORLD, new BlockPos(0, 64, 0),
                Level.OVERWORLD, new BlockPos(100, 70, 0), new BlockPos(0, 63, 0), 3, PortalFluid.INTERDIMENSIONAL);
        CompoundTag nbt = new CompoundTag();
        nbt.putString("id", "create:fluid_tank");
        nbt.putFloat("Speed", 32);
        nbt.put("Network", new CompoundTag());
        nbt.putIntArray("LastKnownPos", new int[]{0, 63, 0});
        nbt.putIntArray("Controller", new int[]{1, 64, 1});
        nbt.putIntArray("Far", new int[]{0, 64, 10});
        CompoundTag link = new CompoundTag();
        link.putInt("X", -2);
        link.putInt("Y", 65);
        link.putInt("Z", 0);
        CompoundTag entry = new CompoundTag();
        entry.put("Target", link);
        ListTag links = new ListTag();
        links.add(entry);
        nbt.put("Links", links);

        // The third argument becomes the tag's own x, y and z.
        CompoundTag moved = AnchorNbt.moveBlockEntity(nbt, move, new BlockPos(101, 69, 0));
        assertEquals(List.of(101, 69, 0), List.of(moved.getInt("x"), moved.getInt("y"), moved.getInt("z")));
        // The kinetic keys are removed outright. LastKnownPos is copied through unchanged, even
        // though (0,63,0) sits right by the origin.
        assertFalse(moved.contains("Speed") || moved.contains("Network"));
        assertArrayEquals(new int[]{0, 63, 0}, moved.getIntArray("LastKnownPos"));
        // (1,64,1) plus (100,6,0) gives (101,70,1).
        assertArrayEquals(new int[]{101, 70, 1}, moved.getIntArray("Controller"));
        assertArrayEquals(new int[]{0, 64, 10}, moved.getIntArray("Far"));
        CompoundTag target = moved.getList("Links", 10).getCompound(0).getCompound("Target");
        // The X/Y/Z compound nested inside the Links list is shifted as well: (-2,65,0) becomes
        // (98,71,0).
        assertEquals(List.of(98, 71, 0), List.of(target.getInt("X"), target.getInt("Y"), target.getInt("Z")));
        // The caller's own link compound still reads -2, so the nested tag was not changed in
        // place.
        assertEquals(-2, link.getInt("X"));
    }

    @Test
    void theHistoryKeepsTheNewestUpToItsSizeAndDropsWhatItCannotRead() {
        // Each pass adds an entry whose gameTime is i, with a cap of 3. On the fourth add the
        // entry for time 0 falls off.
        List<AnchorHistory.Entry> history = List.of();
        for (int i = 0; i < 4; i++)
            history = AnchorHistory.add(history, new AnchorHistory.Entry(Level.OVERWORLD, new BlockPos(i, 64, 0), Level.NETHER,
                    BlockPos.ZERO, 5, "INTERDIMENSIONAL", i, 0, null, "Dev"), 3);
        assertEquals(List.of(3L, 2L, 1L), history.stream().map(AnchorHistory.Entry::gameTime).toList());
        // Even a cap of 0 leaves the entry just added.
        assertEquals(1, AnchorHistory.add(history, history.get(0), 0).size());

        CompoundTag tag = new CompoundTag();
        ListTag list = AnchorHistory.save(history);
        // Corrupting the middle saved entry's dimension makes read skip that entry rather than
        // fail, leaving entries 0 and 2.
        list.getCompound(1).putString("LandingDim", "Not A Dimension");
        tag.put("History", list);
        assertEquals(List.of(history.get(0), history.get(2)), AnchorHistory.read(tag, "History"));
    }
}
