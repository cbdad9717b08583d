/*
 * Registers an op-level command tree whose bare form reports the testing slider switch through
 * TestingMultiplier.isEnabled. Its on and off branches write the config value, save it and push it
 * to every connected client.
 */
package com.stone.createinterdimensional.content.gun;

import com.mojang.brigadier.context.CommandContext;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.network.TestingSliderPayload;
import com.stone.createinterdimensional.registry.ModLang;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * {@code /interdimensional testingSlider on|off} — flips
 * {@link ModConfigs#DEBUG_ENABLE_TESTING_SLIDER}. The bare command states the current setting; turning the
 * slider off leaves a gun's multiplier inert but stored.
 */
public final class TestingSliderCommand {

	private TestingSliderCommand() {
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// The permission check sits on the root literal, so it gates every branch beneath it.
		event.getDispatcher().register(Commands.literal("interdimensional")
				.requires(source -> source.hasPermission(2))
				.then(Commands.literal("testingSlider")
						.executes(TestingSliderCommand::status)
						.then(Commands.literal("on").executes(c -> set(c, true)))
						.then(Commands.literal("off").executes(c -> set(c, false)))
				)
		);
	}

	private static int status(CommandContext<CommandSourceStack> context) {
		boolean on = TestingMultiplier.isEnabled();
		context.getSource().sendSuccess(() -> (on ? ModLang.TESTING_SLIDER_IS_ON : ModLang.TESTING_SLIDER_IS_OFF).get(), false);
		// Returning 1 for on and 0 for off makes the command's result value reflect the setting.
		return on ? 1 : 0;
	}

	private static int set(CommandContext<CommandSourceStack> context, boolean on) {
		ModConfigs.DEBUG_ENABLE_TESTING_SLIDER.set(on);
		// Saving writes the change to the config file, so it outlasts a restart.
		ModConfigs.DEBUG_ENABLE_TESTING_SLIDER.save();
		PacketDistributor.sendToAllPlayers(new TestingSliderPayload(on));	// push the new setting to every client
		// Passing true also announces the change to other operators, unlike the status query.
		context.getSource().sendSuccess(() -> (on ? ModLang.TESTING_SLIDER_ON : ModLang.TESTING_SLIDER_OFF).get(), true);
		return 1;
	}
}
