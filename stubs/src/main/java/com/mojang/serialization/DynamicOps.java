// Stand-in for Mojang's com.mojang.serialization.DynamicOps (plain, for building and running the mod here).
package com.mojang.serialization;

public interface DynamicOps<T> {
    Object toTag(T value);

    T fromTag(Object tag);
}
