package net.lorvifen.spawncontrol.network.compat;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class NetworkRegistry {
    private NetworkRegistry() {}

    public static SimpleChannel newSimpleChannel(Identifier name, Supplier<String> version,
                                                 Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        return new SimpleChannel(name, version.get());
    }
}
