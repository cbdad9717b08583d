package com.stone.createinterdimensional.content.cloud;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The identity a gun carries in the cloud: its designation and its owner. Immutable per value.
 *
 * <p>{@code ownerName} caches the owner's name for the tooltip. It is best-effort: empty when
 * the name could not be resolved.
 */
public record GunId(String designation, UUID owner, String ownerName) {

    /** Max length of the designation and the cached owner name. */
    public static final int MAX_LENGTH = 16;

    /** Convenience for callers that have no name handy. */
    public GunId(String designation, UUID owner) {
        // An empty owner name marks it unresolved; claim fills it in later.
        this(designation, owner, "");
    }

    /**
     * A designation must be 1 to 16 characters; an owner name may be empty and is optional in
     * saved data, defaulting to "".
     */
    public static final Codec<GunId> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.string(1, MAX_LENGTH).fieldOf("designation").forGetter(GunId::designation),
            UUIDUtil.CODEC.fieldOf("owner").forGetter(GunId::owner),
            Codec.string(0, MAX_LENGTH).optionalFieldOf("owner_name", "").forGetter(GunId::ownerName)
    ).apply(instance, GunId::new));

    /**
     * The network codec caps both strings at 16 but does not require a non-empty designation.
     */
    public static final StreamCodec<ByteBuf, GunId> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(MAX_LENGTH), GunId::designation,
            UUIDUtil.STREAM_CODEC, GunId::owner,
            ByteBufCodecs.stringUtf8(MAX_LENGTH), GunId::ownerName,
            GunId::new
    );

    public GunId withOwnerName(String name) {
        return new GunId(designation, owner, name);
    }
}
