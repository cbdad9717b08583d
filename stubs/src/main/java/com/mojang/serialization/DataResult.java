// Stand-in for DataFixerUpper 8.0: only what this mod calls; not the real code.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** A value, or an error message with an optional partial value. */
public final class DataResult<R> {
    /**
     * A partial error is a present value with a non-null error supplier; DataFixerUpper uses
     * separate Success and Error records and also tracks a Lifecycle, which this stub leaves out.
     */
    private final R value;
    private final boolean present;
    private final Supplier<String> error;

    private DataResult(R value, boolean present, Supplier<String> error) {
        this.value = value; this.present = present; this.error = error;
    }

    public static <R> DataResult<R> success(R result) { return new DataResult<>(result, true, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, false, message); }
    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new DataResult<>(partial, true, message); }

    public boolean isError() { return error != null; }
    public Optional<String> errorMessage() { return error == null ? Optional.empty() : Optional.of(error.get()); }
    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<R> resultOrPartial() { return present ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error.get());
        return resultOrPartial();
    }
    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }
    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (error != null) throw exception.apply(error.get());
        return value;
    }
    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (error == null) return success(f.apply(value));
        return present ? new DataResult<>(f.apply(value), true, error) : error(error);
    }
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (!present) return error(error);
        DataResult<T> next = f.apply(value);
        if (error == null) return next;
        Supplier<String> msg = next.error == null ? error : () -> error.get() + "; " + next.error.get();
        return next.present ? new DataResult<>(next.value, true, msg) : error(msg);
    }
    public DataResult<R> mapError(Function<String, String> f) {
        return error == null ? this : new DataResult<>(value, present, () -> f.apply(error.get()));
    }

    @Override public String toString() { return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.get() + "']"; }
}
