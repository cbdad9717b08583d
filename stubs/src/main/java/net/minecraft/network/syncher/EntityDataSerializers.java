// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType(StreamCodec.of((buf, v) -> buf.writeByte(v), buf -> buf.readByte()));
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_LONG);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    /**
     * Decoding indexes Direction.values() directly, so an id outside the enum throws
     * ArrayIndexOutOfBoundsException, where the game's Direction codec wraps the id modulo six.
     */
    public static final EntityDataSerializer<Direction> DIRECTION = EntityDataSerializer.forValueType(ByteBufCodecs.idMapper(i -> Direction.values()[i], Direction::ordinal));
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = EntityDataSerializer.forValueType(ByteBufCodecs.optional(
            StreamCodec.of((buf, id) -> { buf.writeLong(id.getMostSignificantBits()); buf.writeLong(id.getLeastSignificantBits()); },
                    buf -> new UUID(buf.readLong(), buf.readLong()))));
}
