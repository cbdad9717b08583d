// Stand-in for DataFixerUpper 8.0: only what this mod calls; not the real code.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** Reads and writes some named fields of a map; {@link #codec()} makes it a whole codec. */
public abstract class MapCodec<A> {
    /**
     * Fields come in as a plain map keyed by string, where DataFixerUpper passes a MapLike to
     * decode and a RecordBuilder to encode.
     */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix);

    /** Writes nothing and always reads the given value. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) { return DataResult.success(value); }
            @Override public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) { return DataResult.success(prefix); }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) { return self.decode(ops, input).map(to); }
            @Override public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> prefix) { return self.encode(from.apply(input), ops, prefix); }
        };
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return self.encode(input, ops, new LinkedHashMap<>()).map(fields -> {
                    Map<T, T> out = new LinkedHashMap<>();
                    fields.forEach((k, v) -> out.put(ops.createString(k), v));
                    return ops.createMap(out);
                });
            }
            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                if (input == null) return DataResult.error(() -> "Missing input");
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<String, T> fields = new LinkedHashMap<>();
                    for (Pair<T, T> p : (Iterable<Pair<T, T>>) entries::iterator)
                        ops.getStringValue(p.getFirst()).result().ifPresent(k -> fields.put(k, p.getSecond()));
                    return self.decode(ops, fields);
                });
            }
            @Override public String toString() { return "MapCodec" + self; }
        };
    }
}
