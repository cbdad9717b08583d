// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ParticleTypes {
    public static final ParticleType<DustParticleOptions> DUST = register("dust", t -> DustParticleOptions.CODEC, t -> DustParticleOptions.STREAM_CODEC);
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = register("entity_effect", ColorParticleOption::codec, ColorParticleOption::streamCodec);
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType FLASH = simple("flash");
    public static final SimpleParticleType WHITE_SMOKE = simple("white_smoke");
    public static final SimpleParticleType PORTAL = simple("portal");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");

    private ParticleTypes() {}
    /**
     * The ParticleType stub's constructor drops the limiter flag, while Minecraft's keeps it and
     * reports it from getOverrideLimiter.
     */
    private static SimpleParticleType simple(String name) { return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(false)); }
    private static <T extends ParticleOptions> ParticleType<T> register(String name, Function<ParticleType<T>, MapCodec<T>> codec,
                                                                      Function<ParticleType<T>, StreamCodec<? super RegistryFriendlyByteBuf, T>> streamCodec) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new ParticleType<T>(false) {
            @Override public MapCodec<T> codec() { return codec.apply(this); }
            @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec.apply(this); }
        });
    }
}
