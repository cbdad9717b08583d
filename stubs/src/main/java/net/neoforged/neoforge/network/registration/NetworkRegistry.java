// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// The registered payloads of each direction, and their passage: encode with the payload's codec,
// decode on the other side, hand the copy to the handler there.
public class NetworkRegistry {
    public static final Map<ResourceLocation, Registration<?>> SERVERBOUND = new HashMap<>();
    public static final Map<ResourceLocation, Registration<?>> CLIENTBOUND = new HashMap<>();

    /**
     * The version is kept but never compared in this stub, while NeoForge checks it against the
     * other side when the connection is set up.
     */
    public record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {}

    static <T extends CustomPacketPayload> void register(Map<ResourceLocation, Registration<?>> flow, CustomPacketPayload.Type<T> type,
                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
        if (flow.putIfAbsent(type.id(), new Registration<>(codec, handler, version)) != null)
            throw new IllegalArgumentException("Payload " + type.id() + " is already registered");
    }

    /** Encodes and decodes the payload; fails when it is not registered for that direction. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void send(Map<ResourceLocation, Registration<?>> flow, T payload, RegistryAccess access, IPayloadContext receiver) {
        ResourceLocation id = payload.type().id();
        Registration<T> reg = (Registration<T>) flow.get(id);
        if (reg == null)
            throw new UnsupportedOperationException("Payload " + id + " may not be sent to the " + (flow == SERVERBOUND ? "server" : "client") + ": it is not registered");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        reg.codec().encode(buf, payload);
        T copy = reg.codec().decode(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException("Payload " + id + " was larger than expected, found " + buf.readableBytes() + " bytes extra");
        buf.release();
        if (receiver != null) reg.handler().handle(copy, receiver);
    }
}
