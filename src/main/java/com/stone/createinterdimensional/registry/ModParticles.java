/*
 * Declares the mod's particle types in a NeoForge DeferredRegister: three plain goop particles,
 * one per fluid tier, and a tintable portal-glow particle. The holders only resolve after
 * register(modEventBus) has attached the register to the mod event bus and registration has run.
 * The static helpers call get(), so they are only usable after that.
 */
package com.stone.createinterdimensional.registry;

import com.mojang.serialization.MapCodec;
import com.stone.createinterdimensional.content.PortalFluid;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {

	/**
	 * The namespace is written out as a literal here, not taken from the mod class.
	 */
	private static final DeferredRegister<ParticleType<?>> REGISTER =
		DeferredRegister.create(Registries.PARTICLE_TYPE, "create_interdimensional");

	// Goop particles, one per fluid tier.
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GOOP_GREEN =
		goop("goop_green");
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GOOP_BLUE =
		goop("goop_blue");
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GOOP_PURPLE =
		goop("goop_purple");

	/**
	 * Portal glow particle. The {@link ColorParticleOption} carries the tint, and the
	 * codecs let the option be serialized and sent over the network.
	 */
	public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> PORTAL_GLOW =
		REGISTER.register("portal_glow", () -> new ParticleType<ColorParticleOption>(false) {

			// Passing this type in ties every decoded option to the portal-glow type.
			@Override
			public MapCodec<ColorParticleOption> codec() {
				return ColorParticleOption.codec(this);
			}

			@Override
			public StreamCodec<? super RegistryFriendlyByteBuf, ColorParticleOption> streamCodec() {
				return ColorParticleOption.streamCodec(this);
			}
		});

	/** A {@link #PORTAL_GLOW} option in {@code fluid}'s color, fully opaque. */
	public static ColorParticleOption portalGlow(PortalFluid fluid) {
		// OR-ing in 0xFF000000 forces the alpha byte to full. For example, a color of 0x33AA55
		// becomes 0xFF33AA55, and any alpha bits already in color() are replaced.
		return ColorParticleOption.create(PORTAL_GLOW.get(), 0xFF000000 | fluid.color());
	}

	private static DeferredHolder<ParticleType<?>, SimpleParticleType> goop(String path) {
		// The false is the override-limiter flag, so these particles obey the client's particle
		// setting.
		return REGISTER.register(path, () -> new SimpleParticleType(false));
	}

	/**
	 * Goop particle for a tier.
	 */
	public static SimpleParticleType goop(PortalFluid fluid) {
		// The switch covers every enum constant and has no default, so adding a PortalFluid tier
		// will not compile until it gets a case here.
		return switch (fluid) {
			case INTERDIMENSIONAL -> GOOP_GREEN.get();
			case INTRADIMENSIONAL -> GOOP_BLUE.get();
			case CREATIVE -> GOOP_PURPLE.get();
		};
	}

	public static void register(IEventBus modEventBus) {
		// Must be called during mod construction. Otherwise none of the holders above is ever
		// bound.
		REGISTER.register(modEventBus);
	}

}
