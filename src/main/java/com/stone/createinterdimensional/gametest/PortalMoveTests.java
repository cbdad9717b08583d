package com.stone.createinterdimensional.gametest;

import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.registry.ModEntities;

import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Both portal kinds must stay exactly where they opened. Teleporting one is
 * refused, and one that has been moved anyway closes: a gate with an error,
 * a gun portal by starting to close.
 *
 * <p>The gate is always opened facing south, so the checks never depend on
 * which way anyone is facing.
 */
@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class PortalMoveTests {

    /** Where the portals are opened, relative to the test structure. */
    private static final Vec3 CENTER = new Vec3(5.5, 3.5, 5.5);

    private PortalMoveTests() {}

    /**
     * Opens a gate at {@link #CENTER}. The normal is fixed (south) so the
     * checks never depend on which way anyone is facing.
     */
    private static GatePortalEntity openGate(GameTestHelper helper) {
        GatePortalEntity portal = ModEntities.GATE_PORTAL.get().create(helper.getLevel());
        Vec3 c = helper.absoluteVec(CENTER);
        portal.moveTo(c.x, c.y, c.z, 0, 0);
        portal.setup(Direction.SOUTH, PortalFluid.INTERDIMENSIONAL);
        helper.getLevel().addFreshEntity(portal);
        // The phase is set after addFreshEntity so the gate starts already OPEN rather than going
        // through its opening phases.
        portal.setPhase(GatePortalEntity.Phase.OPEN);
        // Keeps the gate from timing out on its own during the test, so a phase change can only
        // come from the move.
        portal.keepAlive();
        return portal;
    }

    /** Teleporting a gate must not move it. */
    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void teleportingAGateIsRefused(GameTestHelper helper) {
        GatePortalEntity portal = openGate(helper);
        Vec3 before = portal.position();

        Vec3 elsewhere = helper.absoluteVec(new Vec3(1.5, 3.5, 1.5));
        portal.teleportTo(elsewhere.x, elsewhere.y, elsewhere.z);

        // Compared with a tiny tolerance rather than equals, since positions are doubles.
        helper.assertTrue(portal.position().distanceTo(before) < 1e-6,
                "a gate must not be teleported");
        // Changing dimension is refused too.
        helper.assertFalse(portal.canChangeDimensions(helper.getLevel(), helper.getLevel()),
                "a gate must not change dimension");
        helper.succeed();
    }

    /**
     * A gate that has been moved must not keep working from the new position.
     * It closes with an error (UNSTABLE).
     */
    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void movedGateClosesWithAnError(GameTestHelper helper) {
        GatePortalEntity portal = openGate(helper);
        // The first tick records the current position as home; moving before it would make the
        // moved spot the home and nothing would close.
        portal.tick(); // captures "home"

        Vec3 home = portal.position();
        // Three blocks east is far enough that the next tick must treat it as a move rather than
        // drift; setPos is used because teleportTo would be refused.
        portal.setPos(home.x + 3, home.y, home.z); // simulate a displacement
        portal.tick();                               // notices the displacement

        helper.assertTrue(portal.getPhase() == GatePortalEntity.Phase.UNSTABLE,
                "a gate moved from its home should close with an error (UNSTABLE), was "
                        + portal.getPhase());
        helper.succeed();
    }

    /** Teleporting a gun portal must not move it. */
    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void gunPortalCannotBeTeleported(GameTestHelper helper) {
        PortalEntity portal = ModEntities.PORTAL.get().create(helper.getLevel());
        Vec3 c = helper.absoluteVec(CENTER);
        // Absolute coordinates, since moveTo takes world positions while CENTER is relative to the
        // test structure.
        portal.moveTo(c.x, c.y, c.z, 0, 0);
        helper.getLevel().addFreshEntity(portal);
        Vec3 before = portal.position();

        Vec3 elsewhere = helper.absoluteVec(new Vec3(1.5, 3.5, 1.5));
        portal.teleportTo(elsewhere.x, elsewhere.y, elsewhere.z);

        helper.assertTrue(portal.position().distanceTo(before) < 1e-6,
                "a gun portal must not be teleported");
        helper.succeed();
    }

    /** A gun portal that has been moved closes instead of following the move. */
    @GameTest(template = "gate_passage", timeoutTicks = 100)
    public static void movedGunPortalStartsClosing(GameTestHelper helper) {
        PortalEntity portal = ModEntities.PORTAL.get().create(helper.getLevel());
        Vec3 c = helper.absoluteVec(CENTER);
        portal.moveTo(c.x, c.y, c.z, 0, 0);
        portal.setLifetime(1000); // plenty of life left, so only the move should close it
        helper.getLevel().addFreshEntity(portal);
        // Same order as for the gate: capture home first, then displace, then tick once so the
        // check sees the move.
        portal.tick(); // captures "home"

        Vec3 home = portal.position();
        portal.setPos(home.x + 3, home.y, home.z);
        // A single tick must be enough to start closing; the test does not wait further ticks.
        portal.tick();

        helper.assertTrue(portal.isClosing(), "a gun portal moved from its home should start closing");
        helper.succeed();
    }
}
