// Stand-in for Mojang's com.mojang.serialization.DataResult (plain, for building and running the mod here).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) { this.value = value; this.error = error; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    /**
     * The supplier is called at once here, while DataFixerUpper keeps it and builds the message
     * only when it is asked for.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message.get()); }



    public Optional<R> result() { return Optional.ofNullable(error == null ? value : null); }

    public Optional<String> errorMessage() { return Optional.ofNullable(error); }

    public <U> DataResult<U> map(Function<? super R, ? extends U> f) { return error == null ? success(f.apply(value)) : new DataResult<>(null, error); }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return value;
    }

}
