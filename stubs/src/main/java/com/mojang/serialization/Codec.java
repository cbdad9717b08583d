// Stand-in for DataFixerUpper 8.0: only what this mod calls; not the real code.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/** Encodes a value into any {@link DynamicOps} format and decodes it back. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Boolean> BOOL = SimpleCodec.of((ops, v) -> ops.createBoolean(v), DynamicOps::getBooleanValue);
    Codec<Integer> INT = SimpleCodec.of((ops, v) -> ops.createInt(v), (ops, t) -> ops.getNumberValue(t).map(Number::intValue));
    Codec<Long> LONG = SimpleCodec.of((ops, v) -> ops.createLong(v), (ops, t) -> ops.getNumberValue(t).map(Number::longValue));
    Codec<Float> FLOAT = SimpleCodec.of((ops, v) -> ops.createFloat(v), (ops, t) -> ops.getNumberValue(t).map(Number::floatValue));
    Codec<Double> DOUBLE = SimpleCodec.of((ops, v) -> ops.createDouble(v), (ops, t) -> ops.getNumberValue(t).map(Number::doubleValue));
    Codec<String> STRING = SimpleCodec.of((ops, v) -> ops.createString(v), DynamicOps::getStringValue);

    static Codec<String> string(int min, int max) {
        return STRING.validate(s -> s.length() >= min && s.length() <= max ? DataResult.success(s)
                : DataResult.error(() -> "String \"" + s + "\" length not in [" + min + ";" + max + "]"));
    }
    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return SimpleCodec.of((ops, list) -> {
            List<Object> out = new ArrayList<>();
            // A failing element throws here, and encodeStart turns that into an error with no
            // partial list.
            for (A a : list) out.add(self.encodeStart(ops, a).getOrThrow());
            return ops.createList(out.stream());
        }, (ops, t) -> ops.getStream(t).flatMap(stream -> {
            List<A> out = new ArrayList<>();
            for (Object o : (Iterable<Object>) stream::iterator) {
                DataResult<A> r = self.parse(ops, o);
                // Stops at the first bad element, keeping only the earlier ones as the partial
                // list; DataFixerUpper's list codec reads on past failures.
                if (r.isError()) return DataResult.error(() -> r.errorMessage().orElse(""), List.copyOf(out));
                out.add(r.getOrThrow());
            }
            return DataResult.success(List.copyOf(out));
        }));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }
    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        // A failure from the inverse function or the inner codec is thrown and turned back into an
        // error by encodeStart, so its partial result is lost, while DataFixerUpper carries the
        // partial on.
        return SimpleCodec.of((ops, s) -> self.encodeStart(ops, ((DataResult<A>) from.apply(s)).getOrThrow()).getOrThrow(),
                (ops, t) -> self.parse(ops, t).flatMap(a -> (DataResult<S>) to.apply(a)), self);
    }
    default Codec<A> validate(Function<A, DataResult<A>> check) { return flatXmap(check, check); }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T v = input.get(name);
                if (v == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                // Puts the field name in front of decode errors, where DataFixerUpper's field
                // decoder passes the inner error through unchanged.
                return self.parse(ops, v).mapError(e -> name + ": " + e);
            }
            @Override public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encodeStart(ops, value).map(t -> { prefix.put(name, t); return prefix; });
            }
        };
    }
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T v = input.get(name);
                return v == null ? DataResult.success(Optional.empty()) : self.parse(ops, v).map(Optional::of).mapError(e -> name + ": " + e);
            }
            @Override public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> prefix) {
                if (value.isEmpty()) return DataResult.success(prefix);
                return self.encodeStart(ops, value.get()).map(t -> { prefix.put(name, t); return prefix; });
            }
        };
    }
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}

/** A codec made of two functions over an erased format; thrown encode errors become error results. */
final class SimpleCodec<A> implements Codec<A> {
    interface Enc<A> { Object apply(DynamicOps<Object> ops, A value); }
    interface Dec<A> { DataResult<A> apply(DynamicOps<Object> ops, Object input); }
    private final Enc<A> enc;
    private final Dec<A> dec;
    private final Object source;

    private SimpleCodec(Enc<A> enc, Dec<A> dec, Object source) { this.enc = enc; this.dec = dec; this.source = source; }
    static <A> Codec<A> of(Enc<A> enc, Dec<A> dec) { return new SimpleCodec<>(enc, dec, null); }
    static <A> Codec<A> of(Enc<A> enc, Dec<A> dec, Object source) { return new SimpleCodec<>(enc, dec, source); }

    @SuppressWarnings("unchecked")
    @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        try { return DataResult.success((T) enc.apply((DynamicOps<Object>) ops, input)); }
        catch (IllegalStateException e) { return DataResult.error(e::getMessage); }
    }
    @SuppressWarnings("unchecked")
    @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        if (input == null) return DataResult.error(() -> "Missing input");
        return dec.apply((DynamicOps<Object>) ops, input);
    }
    @Override public String toString() { return "Codec[" + (source == null ? "" : source) + "]"; }
}
