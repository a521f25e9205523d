/*
 * Decides whether a vanilla spawn should be blocked. Spawns inside SpawnContext's managed scope
 * pass, as do reasons other than NATURAL and CHUNK_GENERATION. Otherwise the stored policy for the
 * type's registry id decides, and only BLOCK_NATIVE blocks.
 */
package net.lorvifen.spawncontrol.runtime;

import net.lorvifen.spawncontrol.api.NativeSpawnPolicy;
import net.lorvifen.spawncontrol.persistence.SpawnControlStore;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

public final class NativeSpawnPolicyService {
    private NativeSpawnPolicyService() {}

    public static boolean shouldBlock(EntityType<?> type, EntitySpawnReason reason) {
        if (SpawnContext.isManagedSpawn()) return false;
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) return false;
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // A type with no registry id is never blocked.
        return id != null && SpawnControlStore.document().nativePolicy(id.toString()) == NativeSpawnPolicy.BLOCK_NATIVE;
    }
}
