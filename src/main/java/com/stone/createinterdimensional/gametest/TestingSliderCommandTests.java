/*
 * Runs the testingSlider command as an operator and checks that 'off' clears both the
 * TestingMultiplier switch and the DEBUG_ENABLE_TESTING_SLIDER config, and that 'on' turns the
 * switch back on; the config value held before the test is always restored afterwards.
 */
package com.stone.createinterdimensional.gametest;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.gun.TestingMultiplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("create_interdimensional")
@PrefixGameTestTemplate(false)
public final class TestingSliderCommandTests {

    private TestingSliderCommandTests() {}

    /** Both directions of {@code /interdimensional testingSlider}, and the config too. */
    @GameTest(template = "gate_passage", timeoutTicks = 40, batch = "testing_slider")
    public static void commandTurnsTheSliderOffAndOn(GameTestHelper helper) {
        // Saved so the finally block can restore whatever the commands write to the config.
        boolean before = ModConfigs.get(ModConfigs.DEBUG_ENABLE_TESTING_SLIDER);
        // Runs the command with operator permission and without chat output.
        CommandSourceStack op = helper.getLevel().getServer().createCommandSourceStack().withPermission(2).withSuppressedOutput();
        try {
            helper.getLevel().getServer().getCommands()
                    .performPrefixedCommand(op, "interdimensional testingSlider off");
            helper.assertFalse(TestingMultiplier.isEnabled(), "still on after 'off'");
            // Fails if the config still reads true, so 'off' must write false into the stored
            // setting as well.
            helper.assertFalse(ModConfigs.get(ModConfigs.DEBUG_ENABLE_TESTING_SLIDER),
                    "config not changed");

            helper.getLevel().getServer().getCommands()
                    .performPrefixedCommand(op, "interdimensional testingSlider on");
            // Only the runtime switch is checked after 'on'; the config value is not asserted
            // here.
            helper.assertTrue(TestingMultiplier.isEnabled(), "still off after 'on'");
        } finally {
            // Runs even when an assertion throws, so a failed run does not leave the config
            // changed.
            ModConfigs.DEBUG_ENABLE_TESTING_SLIDER.set(before);
        }
        helper.succeed();
    }
}
