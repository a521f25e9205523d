/*
 * Runs timed, budgeted spawning for every loaded level, plus the test, explain and despawn paths
 * that share its helpers. Each server tick reads the current document, rebuilds the per-dimension
 * profile index when the document instance changes, and lets each level rotate through its
 * profiles. Each profile has its own next-attempt time and draws from a per-tick SpawnBudget.
 * Single spawns go through spawnOne; squads and structure guards are fully prepared off-world,
 * inserted as one batch, and rolled back on any failure. Every twentieth tick the counter chunk
 * keys are refreshed and tracked entities are checked for lifetime and player-absence despawn. All
 * state is static and is cleared by reset.
 */
package net.lorvifen.spawncontrol.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.lorvifen.spawncontrol.condition.EvaluationResult;
import net.lorvifen.spawncontrol.condition.ProfileEvaluator;
import net.lorvifen.spawncontrol.condition.SpawnLocations;
import net.lorvifen.spawncontrol.counter.SpawnCounterService;
import net.lorvifen.spawncontrol.diagnostic.SpawnDiagnostics;
import net.lorvifen.spawncontrol.persistence.SpawnControlStore;
import net.lorvifen.spawncontrol.platform.SpawnEntityData;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.profile.SquadSettings;
import net.lorvifen.spawncontrol.runtime.EntityTypeSpawnAdapter;
import net.lorvifen.spawncontrol.runtime.NpcTemplateSpawnAdapter;
import net.lorvifen.spawncontrol.runtime.PreparedSpawn;
import net.lorvifen.spawncontrol.runtime.SpawnAttemptResult;
import net.lorvifen.spawncontrol.runtime.SpawnBatch;
import net.lorvifen.spawncontrol.runtime.SpawnContext;
import net.lorvifen.spawncontrol.runtime.SpawnTargetAdapter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SpawnScheduler {
    /**
     * One adapter per target kind; spawnOne and spawnSquad pick between them by profile.kind().
     */
    private static final SpawnTargetAdapter ENTITY_ADAPTER = new EntityTypeSpawnAdapter();
    private static final SpawnTargetAdapter TEMPLATE_ADAPTER = new NpcTemplateSpawnAdapter();
    /**
     * Keyed "dimension|profileId", holding the game time at which that profile may next be tried
     * in that dimension.
     */
    private static final Map<String, Long> NEXT_ATTEMPT = new HashMap<>();
    /**
     * Per dimension id, the index in that level's combined profile list where the next tick's
     * round-robin starts.
     */
    private static final Map<String, Integer> CURSORS = new HashMap<>();
    /**
     * The document the index was built from, compared by identity in ensureIndex.
     */
    private static SpawnControlDocument indexedDocument;
    /**
     * Profiles grouped by dimension id, with "*" holding profiles that list no dimensions.
     */
    private static Map<String, List<SpawnProfile>> byDimension = Map.of();

    private SpawnScheduler() {}

    /**
     * Clears every schedule, cursor and the index, so the next tick rebuilds the index and
     * staggers first attempts afresh.
     */
    public static void reset() {
        NEXT_ATTEMPT.clear();
        CURSORS.clear();
        indexedDocument = null;
        byDimension = Map.of();
        SpawnDiagnostics.clear();
    }

    /**
     * The index must be current before any level ticks, since tickLevel reads byDimension
     * directly.
     */
    public static void onServerTick(MinecraftServer server) {
        SpawnControlDocument document = SpawnControlStore.document();
        ensureIndex(document);
        for (ServerLevel level : server.getAllLevels()) tickLevel(level, document);
        // Refresh and despawn run once every 20 server ticks, not on every tick.
        if (server.getTickCount() % 20 == 0) {
            SpawnCounterService.refreshChunkKeys(server);
            tickDespawn(server, document);
        }
    }

    /**
     * Spawns immediately near a requested position, bypassing intervals, chance and the cheap
     * evaluation; it builds its own fresh budget rather than sharing a tick's budget.
     */
    public static SpawnAttemptResult spawnTest(
            ServerLevel level,
            SpawnProfile profile,
            BlockPos requested,
            ServerPlayer owner
    ) {
        SpawnControlDocument document = SpawnControlStore.document();
        SpawnBudget budget = new SpawnBudget(document.budgets);
        BlockPos pos = findCandidate(level, profile, owner, requested, budget, false);
        if (pos == null) return SpawnAttemptResult.failure(
                "no valid loaded position near " + requested.toShortString()
        );
        // Same split as tickLevel: squad-enabled or structure-bound profiles go through
        // spawnSquad, everything else is one spawnOne.
        return (!profile.squad.enabled && profile.structures.isEmpty())
                ? spawnOne(level, profile, pos, owner, budget, null)
                : spawnSquad(level, profile, pos, owner, budget);
    }

    /**
     * Builds a readable verdict for one position; squad and structure profiles stop after the
     * squad summary without a cap check.
     */
    public static String explain(
            ServerLevel level,
            SpawnProfile profile,
            BlockPos pos
    ) {
        List<ServerPlayer> players = activePlayers(level);
        EvaluationResult evaluation = ProfileEvaluator.evaluate(
                level, profile, pos, players, true
        );
        StringBuilder text = new StringBuilder(evaluation.describe(profile.id));
        if (profile.squad.enabled || !profile.structures.isEmpty()) {
            text.append('\n').append("Squad: ")
                    .append(profile.squad.size()).append(" members, spread ")
                    .append(profile.squad.enabled
                            ? profile.squad.radius : Math.min(5, profile.spawnRadius))
                    .append(" blocks. Each member's caps and collision "
                            + "are checked before insertion.");
            return text.toString();
        }
        // Caps are judged as if the first active player were the owner, or with no owner when the
        // level is empty.
        SpawnCounterService.CapResult caps = SpawnCounterService.checkCaps(
                level, profile, profile.targetKey(),
                players.isEmpty() ? null : players.get(0).getUUID(), pos
        );
        text.append('\n').append("Caps: ")
                .append(caps.allowed() ? "PASS" : "FAIL - " + caps.reason());
        return text.toString();
    }

    /**
     * Advances the schedule for one level: each visited profile costs one rule check from a budget
     * shared across all profiles this tick.
     */
    private static void tickLevel(
            ServerLevel level,
            SpawnControlDocument document
    ) {
        List<ServerPlayer> players = activePlayers(level);
        // Spawns need a player to centre on, so an empty level is skipped and its cursor stays
        // where it was.
        if (players.isEmpty()) return;
        String dimension = level.dimension().identifier().toString();
        // Wildcard profiles come first, then those listing this dimension; the cursor indexes this
        // combined order.
        List<SpawnProfile> profiles = new ArrayList<>(
                byDimension.getOrDefault("*", List.of())
        );
        profiles.addAll(byDimension.getOrDefault(dimension, List.of()));
        if (profiles.isEmpty()) return;

        SpawnBudget budget = new SpawnBudget(document.budgets);
        long now = level.getGameTime();
        RandomSource random = level.getRandom();
        // Round-robin start so a tight budget doesn't always favour the same profiles.
        int start = Math.floorMod(
                CURSORS.getOrDefault(dimension, 0), profiles.size()
        );
        int visited = 0;
        while (visited < profiles.size() && budget.takeRuleCheck()) {
            SpawnProfile profile = profiles.get((start + visited) % profiles.size());
            visited++;
            String scheduleKey = dimension + "|" + profile.id;
            // The first sighting is staggered by the id's hash so profiles sharing an interval
            // don't all fire together; interval 100 and hashCode -7 give floorMod 93, so the first
            // attempt is 93 ticks away.
            long next = NEXT_ATTEMPT.computeIfAbsent(
                    scheduleKey,
                    ignored -> now + Math.floorMod(
                            profile.id.hashCode(), profile.intervalTicks
                    )
            );
            if (now < next) continue;
            // The next slot is booked before any check, so a disabled, unlucky or failed profile
            // still waits a full interval.
            NEXT_ATTEMPT.put(scheduleKey, now + profile.intervalTicks);
            SpawnDiagnostics.checked(profile.id);
            if (!profile.enabled) continue;
            // A roll at or below chance passes; chance 0.25 lets rolls in [0, 0.25] through, and
            // chance 1.0 always passes.
            if (random.nextDouble() > profile.chance) {
                SpawnDiagnostics.failed(profile.id, "chance roll failed");
                continue;
            }
            // The owner is a random active player, and the search centres on that player's
            // position.
            ServerPlayer owner = players.get(random.nextInt(players.size()));
            // A positionless evaluation first, so profiles that can't pass anyway don't spend
            // position checks.
            EvaluationResult cheap = ProfileEvaluator.evaluate(
                    level, profile, null, players, false
            );
            if (!cheap.allowed()) {
                SpawnDiagnostics.failed(profile.id, cheap.describe(profile.id));
                continue;
            }
            BlockPos base = findCandidate(
                    level, profile, owner, owner.blockPosition(), budget, false
            );
            if (base == null) {
                SpawnDiagnostics.failed(profile.id, "no valid loaded position");
                continue;
            }
            if (profile.squad.enabled || !profile.structures.isEmpty()) {
                SpawnAttemptResult result = spawnSquad(
                        level, profile, base, owner, budget
                );
                if (result.success()) {
                    SpawnDiagnostics.spawned(profile.id, profile.squad.enabled
                            ? profile.squad.size() : profile.groupMin);
                } else {
                    SpawnDiagnostics.failed(profile.id, result.reason());
                }
                continue;
            }
            // Group size is uniform in [groupMin, groupMax]; min 2 and max 4 give nextInt(3) in
            // 0..2, so 2 to 4 members.
            int group = profile.groupMin + random.nextInt(
                    profile.groupMax - profile.groupMin + 1
            );
            int successes = 0;
            SpawnGroupData groupData = null;
            for (int index = 0; index < group; index++) {
                // The successful-spawn unit is taken before the attempt, so a member that fails
                // still consumes one.
                if (!budget.takeSuccessfulSpawn()) break;
                // The first member uses the already-validated base; the rest search within min(5,
                // spawnRadius) of it.
                BlockPos candidate = index == 0
                        ? base
                        : findCandidate(level, profile, owner, base, budget, true);
                // A member with no position is skipped without a diagnostic while the others are
                // still tried.
                if (candidate == null) continue;
                SpawnAttemptResult result = spawnOne(
                        level, profile, candidate, owner, budget, groupData
                );
                if (result.success()) {
                    successes++;
                    // The latest non-null group data is passed to later members so one group
                    // shares it.
                    if (result.spawnData() != null) groupData = result.spawnData();
                } else {
                    SpawnDiagnostics.failed(profile.id, result.reason());
                }
            }
            if (successes > 0) SpawnDiagnostics.spawned(profile.id, successes);
            // Once the budget is spent, the remaining profiles wait, and the cursor below starts
            // the next tick just past the last one visited.
            if (budget.exhausted()) break;
        }
        // Math.max keeps the rotation moving even when no rule check was available; with 5
        // profiles, start 3 and 4 visited, the next start is (3+4)%5 = 2.
        CURSORS.put(dimension, (start + Math.max(1, visited)) % profiles.size());
    }

    /**
     * Checks caps at the exact position before handing the spawn to the adapter for the profile's
     * kind.
     */
    private static SpawnAttemptResult spawnOne(
            ServerLevel level,
            SpawnProfile profile,
            BlockPos pos,
            ServerPlayer owner,
            SpawnBudget budget,
            SpawnGroupData groupData
    ) {
        SpawnCounterService.CapResult caps = SpawnCounterService.checkCaps(
                level, profile, profile.targetKey(),
                owner == null ? null : owner.getUUID(), pos
        );
        if (!caps.allowed()) return SpawnAttemptResult.failure(caps.reason());
        try {
            return switch (profile.kind()) {
                case ENTITY_TYPE -> ENTITY_ADAPTER.spawn(
                        level, profile, pos, owner, budget, groupData
                );
                case NPC_TEMPLATE -> TEMPLATE_ADAPTER.spawn(
                        level, profile, pos, owner, budget, groupData
                );
                // The legacy kind fails without disabling the profile.
                case CUSTOM_NPC_CLONE -> SpawnAttemptResult.failure(
                        "legacy source unsupported"
                );
            };
        } catch (RuntimeException | LinkageError exception) {
            profile.enabled = false;
            profile.disabledReason = "RUNTIME ERROR: " + exception.getClass().getSimpleName();
            DrmSpawnControlMod.LOGGER.error(
                    "Disabled spawn profile {} after isolated adapter failure",
                    profile.id, exception
            );
            return SpawnAttemptResult.failure(profile.disabledReason);
        }
    }

    /**
     * Pairs a prepared, not-yet-added entity with the member profile it came from, for tagging on
     * insertion and for rollback.
     */
    private record SquadMember(
            Entity entity,
            SpawnProfile profile
    ) {
    }

    /**
     * All-or-nothing squad spawn: check and reserve the structure site, reserve budget, prepare
     * every member off-world with position, cap and collision checks, insert as a batch, then
     * occupy the site; the finally block releases and discards on every path that did not commit.
     */
    private static SpawnAttemptResult spawnSquad(
            ServerLevel level, SpawnProfile profile, BlockPos base,
            ServerPlayer owner, SpawnBudget budget
    ) {
        // The structure site containing base; an empty string means no site.
        String site = SpawnLocations.site(level, profile, base);
        // With one squad per structure, a site is required and the guard ledger must report it
        // free at the current game time.
        if (profile.oneSquadPerStructure && !profile.structures.isEmpty()
                && (site.isEmpty() || !GuardLedger.get(level)
                .available(site, level.getGameTime()))) {
            return SpawnAttemptResult.failure(
                    "editor.drm_spawn_control.guard.occupied");
        }
        // A plain profile with structures becomes a one-entry squad built from the profile itself.
        List<SquadSettings.Member> definitions = profile.squad.enabled
                ? profile.squad.members
                : List.of(SquadSettings.Member.from(profile));
        if (!profile.squad.enabled) {
            // Its count is rolled from [groupMin, groupMax], the same way as in tickLevel.
            definitions.get(0).count = profile.groupMin + level.getRandom()
                    .nextInt(profile.groupMax - profile.groupMin + 1);
        }
        int count = definitions.stream().mapToInt(value -> value.count).sum();
        // The reserved sub-budget is what adapter.prepare draws from, while position searches
        // still draw from the outer budget; null covers both an empty squad and an exhausted
        // budget.
        SpawnBudget reserved = budget.reserveSquad(count);
        if (reserved == null) {
            return SpawnAttemptResult.failure(
                    "squad is empty or squad budget exhausted");
        }
        // Records whether the finally block must cancel the site reservation.
        boolean siteReserved = profile.oneSquadPerStructure && !site.isEmpty();
        // Reserving can still fail after the availability check, so the result is checked again.
        if (siteReserved && !GuardLedger.get(level).reserve(
                site, level.getGameTime())) {
            return SpawnAttemptResult.failure(
                    "editor.drm_spawn_control.guard.occupied");
        }
        List<SquadMember> prepared = new ArrayList<>();
        List<SpawnCounterService.Record> reservations = new ArrayList<>();
        Map<String, SpawnGroupData> groupData = new HashMap<>();
        UUID squadId = UUID.randomUUID();
        UUID ownerId = owner == null ? null : owner.getUUID();
        // Stays false until every member is confirmed in the level; the finally block keys off it.
        boolean committed = false;
        try {
            for (SquadSettings.Member definition : definitions) {
                SpawnProfile member = definition.profile(profile);
                for (int index = 0; index < definition.count; index++) {
                    BlockPos candidate = null;
                    // Each try calls findCandidate, which itself runs up to positionAttempts
                    // checks, so a member can cost positionAttempts squared checks until the
                    // budget stops it.
                    for (int attempt = 0; attempt < profile.positionAttempts; attempt++) {
                        // Only the squad's very first try uses base directly; every later one
                        // searches around base.
                        BlockPos next = (prepared.isEmpty() && attempt == 0)
                                ? base : findCandidate(level, member, owner, base,
                                budget, profile.squad.enabled
                                ? profile.squad.radius
                                : Math.min(5, profile.spawnRadius)
                        );
                        // Null means the budget ran out or no valid spot exists, so further tries
                        // are pointless.
                        if (next == null) break;
                        // A spot must lie in the same site as base when there is one, and must not
                        // share a block with an already prepared member.
                        if ((site.isEmpty() || site.equals(SpawnLocations
                                .site(level, profile, next)))
                                && prepared.stream().noneMatch(value -> value
                                .entity().blockPosition().equals(next))) {
                            candidate = next;
                            break;
                        }
                    }
                    // Returning here still runs the finally block, which discards every member
                    // prepared so far.
                    if (candidate == null) return SpawnAttemptResult.failure(
                            "no room for the complete squad");
                    // Passing reservations makes members prepared earlier in this squad count
                    // toward caps even though none are in the world yet.
                    SpawnCounterService.CapResult cap = SpawnCounterService
                            .checkCaps(level, member, member.targetKey(),
                                    ownerId, candidate, reservations);
                    if (!cap.allowed()) return SpawnAttemptResult.failure(
                            "squad: " + cap.reason());
                    SpawnTargetAdapter adapter = switch (member.kind()) {
                        case ENTITY_TYPE -> ENTITY_ADAPTER;
                        case NPC_TEMPLATE -> TEMPLATE_ADAPTER;
                        // Thrown rather than returned; the catch below turns it into a failure
                        // carrying this message.
                        case CUSTOM_NPC_CLONE -> throw new IllegalArgumentException(
                                "legacy source unsupported");
                    };
                    // Members with the same target key share the group data of the first one that
                    // produced it.
                    PreparedSpawn result = adapter.prepare(level, member, candidate,
                            owner, reserved, groupData.get(member.targetKey()));
                    if (!result.success()) return SpawnAttemptResult.failure(
                            "squad: " + result.error());
                    Entity entity = result.entity();
                    // Overlap is computed before this entity joins the list, but it is added
                    // before the failure return so the finally block discards it too.
                    boolean overlap = prepared.stream().anyMatch(value -> value.entity()
                            .getBoundingBox().intersects(entity.getBoundingBox()));
                    prepared.add(new SquadMember(entity, member));
                    if (overlap || !level.noCollision(entity)) {
                        return SpawnAttemptResult.failure(
                                "squad members need more space");
                    }
                    if (result.spawnData() != null) {
                        groupData.put(member.targetKey(), result.spawnData());
                    }
                    // The record carries the squad profile's id with the member's target key;
                    // chunk coordinates are block coordinates shifted right by 4, so x = -1 lands
                    // in chunk -1.
                    reservations.add(new SpawnCounterService.Record(
                            entity.getUUID(), profile.id, member.targetKey(),
                            profile.sharedGroup, level.dimension().identifier(),
                            new ChunkPos(candidate.getX() >> 4,
                                    candidate.getZ() >> 4).pack(), ownerId));
                }
            }
            // Each member is tagged with the squad id, marked as generated, then added inside a
            // SpawnContext; it counts as inserted only if the add returned true and the same
            // instance is still findable by UUID.
            boolean inserted = SpawnBatch.insert(prepared, member -> {
                Entity entity = member.entity();
                SpawnEntityData.of(entity).putString("drm:spawn_squad_id",
                        squadId.toString());
                SpawnCounterService.markGenerated(entity, member.profile(),
                        member.profile().targetKey(), ownerId, level.getGameTime());
                Boolean ok = SpawnContext.call(profile.id,
                        member.profile().targetKey(), () -> level.addFreshEntity(entity));
                return ok && !entity.isRemoved()
                        && level.getEntity(entity.getUUID()) == entity;
            }, SpawnScheduler::discardPrepared);
            // Every member is re-verified after the whole batch, so one whose add succeeded but
            // later vanished still fails the commit.
            committed = inserted && prepared.stream().allMatch(member ->
                    !member.entity().isRemoved()
                            && level.getEntity(member.entity().getUUID()) == member.entity());
            // The guard site keeps the member UUIDs and the respawn delay only once the squad
            // fully committed.
            if (committed && profile.oneSquadPerStructure && !site.isEmpty()) {
                GuardLedger.get(level).occupy(site, prepared.stream().map(value ->
                                value.entity().getUUID()).toList(),
                        profile.structureRespawnTicks);
            }
            return committed
                    ? SpawnAttemptResult.success("squad " + squadId + ": "
                    + prepared.size() + " members")
                    : SpawnAttemptResult.failure(
                    "squad insertion rejected; all members removed");
        } catch (RuntimeException | LinkageError exception) {
            DrmSpawnControlMod.LOGGER.warn("Squad {} failed", profile.id, exception);
            return SpawnAttemptResult.failure("squad: " + exception.getMessage());
        } finally {
            if (siteReserved && !committed) {
                GuardLedger.get(level).cancelReservation(site);
            }
            if (!committed) prepared.forEach(member -> {
                // Each discard is guarded on its own so one failing member doesn't stop the rest
                // from being cleaned up.
                try {
                    discardPrepared(member);
                } catch (RuntimeException | LinkageError exception) {
                    DrmSpawnControlMod.LOGGER.error(
                            "Unable to discard failed squad member {}",
                            member.entity().getUUID(), exception);
                }
            });
        }
    }

    /**
     * Also handed to SpawnBatch.insert as its rollback; the isRemoved guard lets it run on a
     * member that was already discarded.
     */
    private static void discardPrepared(SquadMember member) {
        SpawnCounterService.unregister(member.entity());
        if (!member.entity().isRemoved()) member.entity().discard();
    }

    /**
     * tightGroup maps to radius min(5, spawnRadius); otherwise -1 selects the full spawnRadius
     * with no vertical limit around the center.
     */
    private static BlockPos findCandidate(
            ServerLevel level,
            SpawnProfile profile,
            ServerPlayer owner,
            BlockPos center,
            SpawnBudget budget,
            boolean tightGroup
    ) {
        return findCandidate(level, profile, owner, center,
                budget, tightGroup ? Math.min(5, profile.spawnRadius) : -1);
    }

    /**
     * Random search for a loaded, rule-passing position; returns the first that passes, or null
     * when attempts or position checks run out.
     */
    private static BlockPos findCandidate(
            ServerLevel level, SpawnProfile profile, ServerPlayer owner,
            BlockPos center, SpawnBudget budget, int groupRadius
    ) {
        RandomSource random = level.getRandom();
        List<ServerPlayer> players = activePlayers(level);
        int radius = groupRadius >= 0 ? groupRadius : profile.spawnRadius;
        for (int attempt = 0; attempt < profile.positionAttempts; attempt++) {
            // Every attempt costs one position check, including those later rejected for unloaded
            // chunks or range.
            if (!budget.takePositionCheck()) return null;
            // x is uniform in [center - radius, center + radius]; radius 3 gives nextInt(7) in
            // 0..6, minus 3.
            int x = center.getX() + random.nextInt(radius * 2 + 1) - radius;
            int z = center.getZ() + random.nextInt(radius * 2 + 1) - radius;
            int chunkX = x >> 4;
            int chunkZ = z >> 4;
            if (!level.hasChunk(chunkX, chunkZ)) continue;
            int y;
            // Surface placements use the top heightmap block; WATER goes one below, floored at
            // minY, so height 63 becomes 62.
            if ("SURFACE".equals(profile.placement)
                    || "WATER".equals(profile.placement)) {
                y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                if ("WATER".equals(profile.placement)) y = Math.max(profile.minY, y - 1);
            } else {
                // Other placements pick a random y at least one above the world bottom and two
                // below the top, narrowed in group mode to within groupRadius of the center's y.
                int min = Math.max(level.getMinY() + 1, profile.minY);
                int max = Math.min(level.getMaxY() - 2, profile.maxY);
                if (groupRadius >= 0) {
                    min = Math.max(min, center.getY() - groupRadius);
                    max = Math.min(max, center.getY() + groupRadius);
                }
                // An empty range wastes this attempt instead of throwing from nextInt.
                if (max < min) continue;
                y = min + random.nextInt(max - min + 1);
            }
            BlockPos pos = new BlockPos(x, y, z);
            // Heightmap placements ignore the vertical band, so in group mode they are rejected
            // here if too far above or below the center.
            if (groupRadius >= 0 && Math.abs(y - center.getY()) > groupRadius) continue;
            EvaluationResult evaluation = ProfileEvaluator.evaluate(
                    level, profile, pos, players, true
            );
            if (evaluation.allowed()) return pos;
        }
        return null;
    }

    /**
     * Players who can be spawned around or counted for rules: alive and not spectating.
     */
    private static List<ServerPlayer> activePlayers(ServerLevel level) {
        return level.getPlayers(player ->
                !player.isSpectator() && player.isAlive()
        );
    }

    /**
     * Identity, not equality, decides the rebuild, and rebuilding drops all schedules and cursors
     * so stale keys and indexes cannot carry over.
     */
    private static void ensureIndex(SpawnControlDocument document) {
        if (indexedDocument == document) return;
        Map<String, List<SpawnProfile>> index = new HashMap<>();
        for (SpawnProfile profile : document.profiles) {
            if (profile.dimensionIds.isEmpty()) {
                index.computeIfAbsent("*", ignored -> new ArrayList<>()).add(profile);
            } else {
                for (String dimension : profile.dimensionIds) {
                    index.computeIfAbsent(
                            dimension, ignored -> new ArrayList<>()
                    ).add(profile);
                }
            }
        }
        indexedDocument = document;
        byDimension = index;
        NEXT_ATTEMPT.clear();
        CURSORS.clear();
    }

    /**
     * Walks every counted record, acting only on entities currently present in their level.
     */
    private static void tickDespawn(
            MinecraftServer server,
            SpawnControlDocument document
    ) {
        for (SpawnCounterService.Record record : SpawnCounterService.records()) {
            ServerLevel level = server.getLevel(ResourceKey.create(
                    Registries.DIMENSION, record.dimension()
            ));
            if (level == null) continue;
            Entity entity = level.getEntity(record.uuid());
            if (entity == null) continue;
            // A removed entity is reported to the guard ledger so its site can free up.
            if (entity.isRemoved()) {
                GuardLedger.removed(entity);
                continue;
            }
            // Entities whose profile is no longer in the document are left alone.
            SpawnProfile profile = document.findProfile(record.profileId());
            if (profile == null) continue;
            // A missing spawn-time tag reads as 0, making the age the full game time, so any
            // positive lifetime expires it at once.
            long age = level.getGameTime() - SpawnEntityData.of(entity)
                    .getLongOr("drm:spawn_time", 0L);
            if (profile.maxLifetimeTicks > 0 && age >= profile.maxLifetimeTicks) {
                entity.discard();
                continue;
            }
            // Persistent profiles never despawn for lack of players.
            if (profile.despawnWhenNoPlayer && !profile.persistent) {
                // Squared distances avoid a square root; maxPlayerDistance 32 compares against
                // 1024.
                boolean hasPlayer = !level.getPlayers(player ->
                        !player.isSpectator() && player.isAlive()
                                && player.distanceToSqr(entity)
                                <= profile.maxPlayerDistance * profile.maxPlayerDistance
                ).isEmpty();
                if (hasPlayer) {
                    SpawnEntityData.of(entity).remove("drm:no_player_since");
                    continue;
                }
                // 0 means no timer is running: the first pass without players stamps the time, and
                // a later pass discards once noPlayerDespawnTicks have elapsed; stamped at 1000
                // with 200 ticks, the first check at or after 1200 removes it.
                long since = SpawnEntityData.of(entity).getLongOr("drm:no_player_since", 0L);
                if (since <= 0) {
                    SpawnEntityData.of(entity).putLong(
                            "drm:no_player_since", level.getGameTime()
                    );
                } else if (
                        level.getGameTime() - since >= profile.noPlayerDespawnTicks
                ) {
                    entity.discard();
                }
            }
        }
    }
}
