// Stand-in for Fabric API's net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityDataRegistry (plain, for building and running the mod here).
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.resources.Identifier;

public final class FabricEntityDataRegistry {
    public static final Map<Identifier, EntityDataSerializer<?>> SERIALIZERS = new LinkedHashMap<>();

    private FabricEntityDataRegistry() {}

    public static synchronized void register(Identifier id, EntityDataSerializer<?> serializer) {
        if (SERIALIZERS.containsKey(id) || SERIALIZERS.containsValue(serializer))
            throw new IllegalArgumentException("Entity data serializer " + id + " registered twice");
        SERIALIZERS.put(id, serializer);
    }
}
