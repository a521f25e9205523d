/*
 * Prepares, without inserting, an entity for a profile whose target is an entity type. Vehicle
 * template ids and types that VehicleSpawnSupport handles directly go to the vehicle spawn path.
 * Any other type is resolved, a create-budget unit is taken, and inside SpawnContext.call the
 * type's placement rules are checked, then the mob is created, positioned, finalized, equipped and
 * checked for loaded, collision-free bounds. Each failure after creation discards the mob before
 * returning, and a ready result carries the group data from finalizeSpawn.
 */
package net.lorvifen.spawncontrol.runtime;

import net.lorvifen.spawncontrol.compat.npc.NpcActorSpawnBridge;
import net.lorvifen.spawncontrol.compat.vehicle.VehicleNaturalSpawns;
import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.scheduler.SpawnBudget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;

public final class EntityTypeSpawnAdapter implements SpawnTargetAdapter {
    @Override
    public PreparedSpawn prepare(ServerLevel level, SpawnProfile profile, BlockPos pos, ServerPlayer owner, SpawnBudget budget, SpawnGroupData groupData) {
        // tryParse gives null for a malformed id, and an id missing from the registry also leaves
        // type null.
        Identifier id = Identifier.tryParse(profile.entityId);
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        // The vehicle check comes before the null-type check, so a vehicle template id that is not
        // in the entity registry can still be prepared.
        if (VehicleSpawnSupport.isTemplate(profile.entityId) || VehicleSpawnSupport.direct(type, level)) {
            if (!budget.takeEntityCreate()) return PreparedSpawn.failure("entity create budget exhausted");
            return PreparedSpawn.ready(VehicleNaturalSpawns.prepare(level, profile, pos), null);
        }
        // An unknown type fails before a budget unit is taken, so it costs nothing.
        if (type == null) return PreparedSpawn.failure("missing EntityType " + profile.entityId);
        if (!budget.takeEntityCreate()) return PreparedSpawn.failure("entity create budget exhausted");
        return SpawnContext.call(profile.id, profile.targetKey(), () -> {
            // The type-level placement rules are checked before any entity exists, so a denied
            // position creates nothing that would need discarding.
            if (!SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, level.getRandom()))
                return PreparedSpawn.failure("spawn placement event denied");
            Entity created = type.create(level, new EntitySpawnRequest(EntitySpawnReason.NATURAL, true));
            if (!(created instanceof Mob mob)) {
                if (created != null) created.discard();
                return PreparedSpawn.failure("target is not a Mob and requires an adapter");
            }
            // Centers the mob on the block (block x 10 gives 10.5) with a random yaw from 0 to 360
            // and pitch 0.
            mob.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                    level.getRandom().nextFloat() * 360.0F, 0.0F);
            // The mob-level checks run only after snapTo because they read the mob's own position.
            if (!mob.checkSpawnRules(level, EntitySpawnReason.NATURAL)
                    || !mob.checkSpawnObstruction(level)) {
                mob.discard();
                return PreparedSpawn.failure("position check event denied");
            }
            // The group data returned here is handed back in the result so the caller can pass it
            // to the next spawn.
            SpawnGroupData nextGroupData = mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, groupData);
            try {
                NpcActorSpawnBridge.prepare(mob);
                NpcActorSpawnBridge.setHome(mob, pos);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
                mob.discard();
                return PreparedSpawn.failure("NPC spawn initialization failed: " + error.getMessage());
            }
            // Equipment errors, such as the IllegalArgumentException thrown for invalid settings,
            // are rethrown after the discard instead of becoming a failure result.
            try {
                prepareEquipment(mob, profile);
            } catch (RuntimeException | LinkageError error) {
                mob.discard();
                throw error;
            }
            // Bounds are checked again after finalizing and equipping, the last step before the
            // mob is returned.
            if (!SpawnTargetAdapter.loadedBounds(level, mob) || !level.noCollision(mob)) {
                mob.discard();
                return PreparedSpawn.failure("initialized entity needs loaded clearance");
            }
            return PreparedSpawn.ready(mob, nextGroupData);
        });
    }
}
