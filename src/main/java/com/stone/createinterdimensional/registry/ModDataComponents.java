/*
 * Declares the mod's item data component types on a NeoForge DeferredRegister. Each entry pairs a
 * persistent codec, used when stacks are saved, with a stream codec, used when they are synced
 * over the network. Bookmarks, history, the installed vial and cloud state also ask the builder to
 * cache encoded results. Nothing is created until register(modEventBus) attaches the register to
 * the mod bus. Range-checked save codecs such as NON_NEGATIVE_INT, intRange and bounded strings
 * reject out-of-range values when saving or loading, but the plain VAR_INT stream codecs used for
 * those integers do not check the range.
 */
package com.stone.createinterdimensional.registry;

import com.mojang.serialization.Codec;
import com.stone.createinterdimensional.content.cloud.CloudState;
import com.stone.createinterdimensional.content.cloud.GunId;
import com.stone.createinterdimensional.content.cloud.Sharing;
import com.stone.createinterdimensional.content.condensing.Condensing;
import com.stone.createinterdimensional.content.gun.Bookmark;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.HistoryEntry;
import com.stone.createinterdimensional.content.gun.LandingCheck;
import com.stone.createinterdimensional.content.gun.Target;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {
    /**
     * Used as the upper bound by both nickname codecs, so raising or lowering it changes which
     * saved and synced names are accepted.
     */
    public static final int NICKNAME_LENGTH = 24;

    /**
     * The namespace string forms every id below, for example
     * "create_interdimensional:fluid_amount".
     */
    private static final DeferredRegister.DataComponents REGISTER =
        DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "create_interdimensional");

    /**
     * Saving or loading a negative amount fails because of NON_NEGATIVE_INT, but the VAR_INT
     * stream codec passes any int unchecked.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> FLUID_AMOUNT =
        REGISTER.registerComponentType("fluid_amount",
            b -> b.persistent(ExtraCodecs.NON_NEGATIVE_INT)
                  .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** The installed vial, as an item container. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>> INSTALLED_VIAL =
        REGISTER.registerComponentType("installed_vial",
            b -> b.persistent(ItemContainerContents.CODEC)
                  .networkSynchronized(ItemContainerContents.STREAM_CODEC)
                  .cacheEncoding());

    /** The chosen destination. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Destination>> DESTINATION =
        REGISTER.registerComponentType("destination",
            b -> b.persistent(Destination.CODEC)
                  .networkSynchronized(Destination.STREAM_CODEC));

    /** Saved bookmarks. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<Bookmark>>> BOOKMARKS =
        REGISTER.registerComponentType("bookmarks",
            b -> b.persistent(Bookmark.CODEC.listOf())
                  .networkSynchronized(Bookmark.STREAM_CODEC.apply(ByteBufCodecs.list()))
                  .cacheEncoding());

    /** Recent travel history. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<HistoryEntry>>> HISTORY =
        REGISTER.registerComponentType("history",
            b -> b.persistent(HistoryEntry.CODEC.listOf())
                  .networkSynchronized(HistoryEntry.STREAM_CODEC.apply(ByteBufCodecs.list()))
                  .cacheEncoding());

    /** Testing: a float multiplier. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> TESTING_MULTIPLIER =
        REGISTER.registerComponentType("testing_multiplier",
            b -> b.persistent(Codec.FLOAT)
                  .networkSynchronized(ByteBufCodecs.FLOAT));

    /** Condensing progress. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Condensing>> CONDENSING =
        REGISTER.registerComponentType("condensing",
            b -> b.persistent(Condensing.CODEC)
                  .networkSynchronized(Condensing.STREAM_CODEC));

    /** Position of the block this was loaded by. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> LOADED_BY =
        REGISTER.registerComponentType("loaded_by",
            b -> b.persistent(BlockPos.CODEC)
                  .networkSynchronized(BlockPos.STREAM_CODEC));

    /**
     * Saved and synced with GunId's own codecs, without cached encoding.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GunId>> GUN_ID =
        REGISTER.registerComponentType("gun_id",
            b -> b.persistent(GunId.CODEC)
                  .networkSynchronized(GunId.STREAM_CODEC));

    /** Display name, capped at {@link #NICKNAME_LENGTH} chars. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> NICKNAME =
        REGISTER.registerComponentType("nickname",
            b -> b.persistent(Codec.string(1, NICKNAME_LENGTH))
                  .networkSynchronized(ByteBufCodecs.stringUtf8(NICKNAME_LENGTH)));

    /** Whether cloud sync is off. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> CLOUD_SYNC_OFF =
        REGISTER.registerComponentType("cloud_sync_off",
            b -> b.persistent(Codec.BOOL)
                  .networkSynchronized(ByteBufCodecs.BOOL));

    /**
     * Cached encoding lets repeated saves or syncs of an unchanged value reuse the encoded result
     * instead of encoding it again.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CloudState>> CLOUD_STATE =
        REGISTER.registerComponentType("cloud_state",
            b -> b.persistent(CloudState.CODEC)
                  .networkSynchronized(CloudState.STREAM_CODEC)
                  .cacheEncoding());

    /**
     * Saved and synced with Sharing's own codecs.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Sharing>> SHARING =
        REGISTER.registerComponentType("sharing",
            b -> b.persistent(Sharing.CODEC)
                  .networkSynchronized(Sharing.STREAM_CODEC));

    /** Time of last use. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> LAST_USED =
        REGISTER.registerComponentType("last_used",
            b -> b.persistent(Codec.LONG)
                  .networkSynchronized(ByteBufCodecs.VAR_LONG));

    /**
     * Saved and synced with Target's own codecs.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Target>> TARGET =
        REGISTER.registerComponentType("target",
            b -> b.persistent(Target.CODEC)
                  .networkSynchronized(Target.STREAM_CODEC));

    /** Barrier penetration, 0 to 3. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BARRIER_PENETRATION =
        REGISTER.registerComponentType("barrier_penetration",
            b -> b.persistent(Codec.intRange(0, 3))
                  .networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * Stack lookups return null when the component is absent, so an absent value and an explicit
     * false can be told apart.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> SAFE_LANDING =
        REGISTER.registerComponentType("safe_landing",
            b -> b.persistent(Codec.BOOL)
                  .networkSynchronized(ByteBufCodecs.BOOL));

    /**
     * Still registered, so its id stays valid when decoding stacks that carry it. It uses the same
     * 0 to 3 range as BARRIER_PENETRATION.
     */
    @Deprecated
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> TESTING_PENETRATION =
        REGISTER.registerComponentType("testing_penetration",
            b -> b.persistent(Codec.intRange(0, 3))
                  .networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * A boolean flag with the same save and sync codecs as the other flags here.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> PORTAL_ONE_WAY_TRIP =
        REGISTER.registerComponentType("portal_one_way_trip",
            b -> b.persistent(Codec.BOOL)
                  .networkSynchronized(ByteBufCodecs.BOOL));

    /**
     * Saved and synced with LandingCheck's own codecs.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<LandingCheck>> LANDING_CHECK =
        REGISTER.registerComponentType("landing_check",
            b -> b.persistent(LandingCheck.CODEC)
                  .networkSynchronized(LandingCheck.STREAM_CODEC));

    /**
     * A boolean flag, separate from BARRIER_DETECTED_POWER below, which holds the detected level
     * from 0 to 3.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> BARRIER_DETECTED =
        REGISTER.registerComponentType("barrier_detected",
            b -> b.persistent(Codec.BOOL)
                  .networkSynchronized(ByteBufCodecs.BOOL));

    /** Detected barrier power, 0 to 3. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BARRIER_DETECTED_POWER =
        REGISTER.registerComponentType("barrier_detected_power",
            b -> b.persistent(Codec.intRange(0, 3))
                  .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Barrier power, 0 to 3. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BARRIER_POWER =
        REGISTER.registerComponentType("barrier_power",
            b -> b.persistent(Codec.intRange(0, 3))
                  .networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * Call this once with the mod event bus. The component types are created when that bus fires
     * its registry event, and the holders above can only be resolved after that.
     */
    public static void register(IEventBus modEventBus) {
        REGISTER.register(modEventBus);
    }
}
