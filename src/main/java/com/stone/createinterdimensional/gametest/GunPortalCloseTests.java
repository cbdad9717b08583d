/*
 * A game test that opens an intradimensional pair with two upright north-facing ends 320 blocks
 * apart and waits for both to close by themselves. A per-tick observer finds each end, records the
 * first tick it reports isClosing, and fails if an end is removed before that was seen. While the
 * far end is closing, the observer builds a fresh PortalEntity once from that end's synced entity
 * data and compares its opening frame with the server entity's. The sequence then waits until both
 * ends are removed and checks that every recorded event happened; the 1200-tick timeout bounds how
 * long the pair may stay open.
 */
package com.stone.createinterdimensional.gametest;

import com.mojang.authlib.GameProfile;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.portal.PortalManager;
import com.stone.createinterdimensional.content.portal.PortalPlacement;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Both ends of a pair opened far apart must close on their own, each showing its closing before it goes,
 * and a client that only receives the synced data must see the same closing frame as the server.
 */
@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class GunPortalCloseTests {
    /** Distance along x between the two ends. */
    private static final int FAR = 320;

    /**
     * Shared state between the tick observer and the sequence: the two found ends, whether each
     * was seen closing, and whether the copy check ran.
     */
    private GunPortalCloseTests() {}

    @GameTest(template = "pit_shaft", skyAccess = true, timeoutTicks = 1200)
    public static void farApartEndsBothCloseOnTheirOwn(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "far_closer"));

        Vec3 near = helper.absoluteVec(new Vec3(2.5, 2, 5.5));
        Vec3 far = near.add(FAR, 0, 0);
        PortalManager.open(owner, level, PortalPlacement.Spot.upright(near, Direction.NORTH),
                level, PortalPlacement.Spot.upright(far, Direction.NORTH), PortalFluid.INTRADIMENSIONAL);

        PortalEntity[] ends = new PortalEntity[2];
        boolean[] closingSeen = new boolean[2];
        boolean[] lateCopyChecked = {false};

        helper.onEachTick(() -> {
            // Looked up every tick until found, since the ends may not exist yet on the first
            // ticks.
            if (ends[0] == null) ends[0] = find(level, near);
            if (ends[1] == null) ends[1] = find(level, far);
            if (ends[0] == null || ends[1] == null) return;

            for (int i = 0; i < 2; i++) {
                PortalEntity end = ends[i];
                // An end may only disappear after it was seen closing.
                if (end.isRemoved()) helper.assertTrue(closingSeen[i],
                        (i == 0 ? "near" : "far") + " end removed without closing");
                else if (end.isClosing() && !closingSeen[i]) {
                    closingSeen[i] = true;
                    // Closing must begin by lifetime minus CLOSE_TICKS, plus one tick of slack for
                    // observing it. With lifetime 100 and CLOSE_TICKS 20, first seeing it at age
                    // 81 passes but 82 fails.
                    helper.assertTrue(end.ageTicks() <= end.getLifetime() - PortalEntity.CLOSE_TICKS + 1,
                            "started closing late: " + end.ageTicks() + "/" + end.getLifetime());
                }
            }

            // A copy built only from the synced data, as a late client would get it, must show the same
            // opening frame as the server's entity.
            PortalEntity farEnd = ends[1];
            // Checked once, only while the far end is closing and still present.
            if (!lateCopyChecked[0] && farEnd.isClosing() && !farEnd.isRemoved()) {
                lateCopyChecked[0] = true;
                // The copy starts at tickCount 0 and holds only the far end's non-default synced
                // values. Requiring a matching frame at partial tick 0 means the closing frame
                // must follow from those values alone.
                PortalEntity copy = new PortalEntity(farEnd.getType(), level);
                copy.getEntityData().assignValues(farEnd.getEntityData().getNonDefaultValues());
                helper.assertTrue(copy.tickCount == 0, "the copy should start its own tick count at 0");
                helper.assertTrue(copy.isClosing(), "a late client wouldn't see it closing");
                helper.assertTrue(Math.abs(copy.getOpeningFrame(0) - farEnd.getOpeningFrame(0)) < 0.001,
                        "a late client sees frame " + copy.getOpeningFrame(0) + ", the server " + farEnd.getOpeningFrame(0));
            }
        });

        // First waits for both ends to be found, then for both to be removed. The final checks
        // make sure the removal did not pass without the closing and the copy check being seen.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(ends[0] != null && ends[1] != null, "the pair didn't open"))
                .thenWaitUntil(() -> helper.assertTrue(ends[0].isRemoved() && ends[1].isRemoved(), "still open"))
                .thenExecute(() -> {
                    helper.assertTrue(closingSeen[0] && closingSeen[1], "an end never closed");
                    helper.assertTrue(lateCopyChecked[0], "the late view was never checked");
                })
                .thenSucceed();
    }

    /**
     * Searches a box reaching 2 blocks out in x and z and 3 in y around the given bottom point,
     * and returns the first portal found or null. The ends are 320 apart, so the two boxes never
     * overlap.
     */
    private static PortalEntity find(ServerLevel level, Vec3 bottom) {
        List<PortalEntity> list = level.getEntitiesOfClass(PortalEntity.class,
                new AABB(bottom, bottom).inflate(2, 3, 2));
        return list.isEmpty() ? null : list.getFirst();
    }
}
