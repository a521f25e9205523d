/*
 * Spawns a vehicle for a spawn profile at a block position, either from a stored vehicle template
 * or from a plainly registered entity type. prepare builds, positions and checks the entity; spawn
 * runs it inside SpawnContext.call, marks the entity as generated, adds it to the level and turns
 * every outcome into a SpawnAttemptResult.
 */
package net.lorvifen.spawncontrol.compat.vehicle;

import net.lorvifen.spawncontrol.counter.SpawnCounterService;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.runtime.SpawnAttemptResult;
import net.lorvifen.spawncontrol.runtime.SpawnContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class VehicleNaturalSpawns {
    private VehicleNaturalSpawns() { }

    public static Entity prepare(ServerLevel level, SpawnProfile profile, BlockPos pos) {
        // Template ids resolve to a stored payload whose own type is used; otherwise the id is
        // parsed as a registry key, and an unparseable or unknown id leaves type null.
        CompoundTag template = VehicleSpawnSupport.isTemplate(profile.entityId)
                ? VehicleSpawnSupport.payload(profile.entityId)
                : null;
        EntityType<?> type = template == null
                ? BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(profile.entityId)).orElse(null)
                : VehicleSpawnSupport.type(template);
        // Only non-template types must pass the direct check.
        if (type == null || (template == null && !VehicleSpawnSupport.direct(type, level))) {
            throw new IllegalArgumentException("unsupported_vehicle:" + profile.entityId);
        }
        Entity entity = VehicleSpawnSupport.create(type, template, level);
        boolean ready = false;
        try {
            // Centres on the block in x and z with a random yaw in [0, 360); e.g. pos 10, 64, -3
            // gives 10.5, 64, -3 + 0.5 = -2.5.
            entity.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                    level.getRandom().nextFloat() * 360.0F, 0.0F);
            VehicleSpawnSupport.place(entity);
            if (entity.isRemoved() || !VehicleSpawnSupport.fits(level, entity)) {
                throw new IllegalArgumentException("vehicle_needs_loaded_clearance");
            }
            ready = true;
            return entity;
        } finally {
            if (!ready) {
                entity.discard();
            }
        }
    }

    public static SpawnAttemptResult spawn(ServerLevel level, SpawnProfile profile, BlockPos pos,
                                           ServerPlayer player) {
        return SpawnContext.call(profile.id, profile.targetKey(), () -> {
            Entity entity = null;
            boolean inserted = false;
            try {
                entity = prepare(level, profile, pos);
                SpawnCounterService.markGenerated(entity, profile, profile.targetKey(),
                        player == null ? null : player.getUUID(), level.getGameTime());
                // Counts as inserted only if the level accepts it and it was not removed during
                // insertion.
                inserted = level.addFreshEntity(entity) && !entity.isRemoved();
                return inserted ? SpawnAttemptResult.success(entity.getUUID().toString())
                        : SpawnAttemptResult.failure("world rejected vehicle insertion");
            } catch (RuntimeException | LinkageError error) {
                return SpawnAttemptResult.failure("vehicle: " + error.getMessage());
            } finally {
                // A prepared but uninserted entity is unregistered from counting and discarded;
                // when prepare itself fails, entity stays null because prepare already discarded
                // it.
                if (entity != null && !inserted) {
                    SpawnCounterService.unregister(entity);
                    entity.discard();
                }
            }
        });
    }
}
