/*
 * Each sound event is declared as a DeferredHolder through sound(), which queues a variable-range
 * SoundEvent on REGISTER under the same path. The holders can be read only after register() has
 * hooked REGISTER to the mod bus and registration has run.
 */
package com.stone.createinterdimensional.registry;

import com.stone.createinterdimensional.CreateInterdimensional;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sound events under the "create_interdimensional" namespace; their subtitles are in ModLang. They
 * exist only after register() attaches REGISTER to the mod event bus.
 */
public class ModSounds {

	/**
	 * REGISTER must stay above the holder fields: static initialisers run in textual order, and
	 * sound() would otherwise find it null.
	 */
	private static final DeferredRegister<SoundEvent> REGISTER =
		DeferredRegister.create(Registries.SOUND_EVENT, "create_interdimensional");

	public static final DeferredHolder<SoundEvent, SoundEvent> CONDENSING_CHARGE = sound("condensing_charge");
	public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_AMBIENT = sound("portal_ambient");
	public static final DeferredHolder<SoundEvent, SoundEvent> GUN_FIRE = sound("gun_fire");
	public static final DeferredHolder<SoundEvent, SoundEvent> GUN_ERROR = sound("gun_error");
	public static final DeferredHolder<SoundEvent, SoundEvent> GUN_SCREEN_OPEN = sound("gun_screen_open");
	public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_OPEN = sound("portal_open");
	public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_CLOSE = sound("portal_close");
	public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_TRAVEL = sound("portal_travel");

	/**
	 * The holder's id is the register's namespace plus path, and the event's own location comes
	 * from asResource(path) with the same path.
	 */
	private static DeferredHolder<SoundEvent, SoundEvent> sound(String path) {
		// A variable-range event has no fixed hearing distance; its range grows with the volume it
		// is played at.
		return REGISTER.register(path,
			() -> SoundEvent.createVariableRangeEvent(CreateInterdimensional.asResource(path)));
	}

	public static void register(IEventBus modEventBus) {
		// Hooking the register to the bus is what registers the queued entries; a holder's get()
		// before then has no value to return.
		REGISTER.register(modEventBus);
	}
}
