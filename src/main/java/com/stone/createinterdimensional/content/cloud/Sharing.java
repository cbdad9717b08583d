/*
 * Holds one cloud's sharing settings as an immutable record: a visibility level, a list of friend
 * names, and three share flags. visibleTo decides whether a non-owner may see the cloud, matching
 * friend names case-insensitively. The with* methods return altered copies and leave this one
 * unchanged. CODEC persists the settings with every field optional, while STREAM_CODEC sends them
 * over the network with the friend list bounded by MAX_FRIENDS and NAME_LENGTH.
 */
package com.stone.createinterdimensional.content.cloud;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Player;

/**
 * Per-source sharing policy. Visibility = WHO can see your cloud.
 * Each share* flag = WHAT others see of a visible cloud
 * (default all OFF). The owner can always see everything.
 */
public record Sharing(Visibility visibility, List<String> friends,
        boolean shareFluid, boolean shareLastUsed, boolean shareDimension) {

    /**
     * withFriend enforces this upper bound when adding, and STREAM_CODEC enforces it when decoding
     * a friend list.
     */
    public static final int MAX_FRIENDS = 32;
    /**
     * Longest friend name STREAM_CODEC accepts.
     */
    public static final int NAME_LENGTH = 16;
    public static final Sharing DEFAULT =
            new Sharing(Visibility.HIDDEN, List.of(), false, false, false);

    public enum Visibility implements StringRepresentable {
        HIDDEN, FRIENDS, EVERYONE;

        public static final Codec<Visibility> CODEC =
                StringRepresentable.fromEnum(Visibility::values);

        @Override
        public String getSerializedName() {
            // Lower-cased constant name, so CODEC stores values such as "friends".
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Cycles in declaration order and wraps around: HIDDEN (0) gives FRIENDS, and EVERYONE (2)
         * gives (2 + 1) % 3 = 0, which is HIDDEN.
         */
        public Visibility next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /**
     * Any missing key falls back to the matching DEFAULT value, so an empty object decodes to
     * DEFAULT.
     */
    public static final Codec<Sharing> CODEC =
            RecordCodecBuilder.create(i -> i.group(
                            Visibility.CODEC.optionalFieldOf("visibility", Visibility.HIDDEN)
                                    .forGetter(Sharing::visibility),
                            Codec.STRING.listOf().optionalFieldOf("friends", List.<String>of())
                                    .forGetter(Sharing::friends),
                            Codec.BOOL.optionalFieldOf("share_fluid", false).forGetter(Sharing::shareFluid),
                            Codec.BOOL.optionalFieldOf("share_last_used", false)
                                    .forGetter(Sharing::shareLastUsed),
                            Codec.BOOL.optionalFieldOf("share_dimension", false)
                                    .forGetter(Sharing::shareDimension))
                    .apply(i, Sharing::new));

    /**
     * Visibility travels as its ordinal, so reordering the enum constants changes the meaning of
     * encoded values; the field order here must match the record constructor.
     */
    public static final StreamCodec<ByteBuf, Sharing> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.idMapper(i -> Visibility.values()[i], Visibility::ordinal),
                    Sharing::visibility,
            ByteBufCodecs.stringUtf8(NAME_LENGTH).apply(ByteBufCodecs.list(MAX_FRIENDS)),
                    Sharing::friends,
            ByteBufCodecs.BOOL, Sharing::shareFluid,
            ByteBufCodecs.BOOL, Sharing::shareLastUsed,
            ByteBufCodecs.BOOL, Sharing::shareDimension,
            Sharing::new);

    /** Can {@code viewer} see this cloud at all? Owner always; others per visibility. */
    public boolean visibleTo(Player viewer, boolean isOwner) {
        if (isOwner) return true;
        return switch (visibility) {
            case HIDDEN -> false;
            // Compares the viewer's profile name with each friend, ignoring case; an empty list
            // admits nobody.
            case FRIENDS -> friends.stream().anyMatch(f -> f.equalsIgnoreCase(viewer.getGameProfile().getName()));
            case EVERYONE -> true;
        };
    }

    public Sharing withVisibility(Visibility v) {
        return new Sharing(v, friends, shareFluid, shareLastUsed, shareDimension);
    }

    public Sharing withFriend(String name, boolean add) {
        List<String> list = new ArrayList<>(friends);
        // Removing every case-insensitive match first keeps names unique and lets a re-add replace
        // the stored casing; with add false this is a plain removal.
        list.removeIf(f -> f.equalsIgnoreCase(name));
        // When the list already holds MAX_FRIENDS other names, the add is skipped and only the
        // removal takes effect.
        if (add && list.size() < MAX_FRIENDS) list.add(name);
        return new Sharing(visibility, List.copyOf(list), shareFluid, shareLastUsed, shareDimension);
    }

    public Sharing withShares(boolean fluid, boolean lastUsed, boolean dimension) {
        return new Sharing(visibility, friends, fluid, lastUsed, dimension);
    }
}
