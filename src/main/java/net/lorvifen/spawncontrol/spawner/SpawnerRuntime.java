/*
 * Runs configurable spawners on the server. It tracks each loaded spawner per level, decides when
 * each one may try to spawn, and spawns entities within a fixed amount of work per tick. Hooks set
 * up by register() pass in loads and unloads of spawners hosted by blocks or entities, and report
 * entities that a spawner owns. tick() visits the levels in turn: it processes queued entity
 * joins, scans for nearby players, checks spawners already marked as occupied, and then runs the
 * spawners that are due through attempt(). The static maps LOADED and LEVELS must agree: load()
 * adds to both, unload() removes from both, and schedule() ignores any instance that is not the
 * current entry in LOADED.
 */
package net.lorvifen.spawncontrol.spawner;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.lorvifen.spawncontrol.platform.SpawnEntityData;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public final class SpawnerRuntime {
    /**
     * Key under which the spawner id is written into each spawned entity's data. owner() reads it
     * back so the entity can be counted in the spawner's ledger.
     */
    public static final String OWNER_TAG = "drm_spawn_control:spawner";
    /**
     * Runtime state for each level. load() or join() creates an entry when it is first needed, and
     * tick() or unloadLevel() drops it. Insertion order keeps the level rotation in tick() stable.
     */
    private static final Map<ServerLevel, State> LEVELS = new LinkedHashMap<>();
    /**
     * Maps each spawner id to its one live instance. The check LOADED.get(id) == s is used
     * throughout to ignore stale or duplicate instances that carry the same id.
     */
    private static final Map<UUID, SpawnerInstance> LOADED = new HashMap<>();
    /**
     * Advanced once per tick to choose which level runs first, so that an exhausted budget does
     * not always starve the same levels. With three levels, successive ticks start at 0, 1, 2, 0.
     */
    private static int rotation;
    private static boolean registered;

    private record Query(ServerPlayer player, Iterator<SpawnerInstance> entries) {
    }

    private static final class State {
        final SpawnerSchedule<SpawnerInstance> due = new SpawnerSchedule<>();
        final SpawnerSchedule<SpawnerInstance> monitor = new SpawnerSchedule<>();
        final SpawnerSpatialIndex<SpawnerInstance> index = new SpawnerSpatialIndex<>();
        /**
         * A LinkedHashSet drops repeated loads of the same entity and keeps first-in, first-out
         * order while tick() drains the set under the joins budget.
         */
        final Set<UUID> joins = new LinkedHashSet<>();
        final Map<BlockPos, Set<SpawnerInstance>> redstoneObservers = new HashMap<>();
        final List<Query> queries = new ArrayList<>();
        /**
         * Round-robin position across the pending queries, so each player's scan advances evenly.
         */
        int queryCursor;
        /**
         * Exit checks in progress, keyed by instance identity. A check that runs out of budget
         * resumes here on the next tick.
         */
        final Map<SpawnerInstance, Monitor> monitoring = new IdentityHashMap<>();
        /**
         * Number of spawners loaded in this level. When it is zero and no joins are pending,
         * tick() removes the State.
         */
        int count;
        final Random random = new Random();
    }

    /** Work allowed per server tick, shared across all levels. */
    private static final class Budget {
        /**
         * tick() creates a fresh Budget each tick, so unused work never carries over. jobs counts
         * due spawners polled, entities counts entity creations, positions counts candidate spots,
         * conditions counts player checks in eligible(), and proximity, monitors and joins limit
         * their own stages.
         */
        int jobs = 32;
        int entities = 16;
        int positions = 128;
        int conditions = 256;
        int proximity = 256;
        int monitors = 256;
        int joins = 128;
    }

    /**
     * Copy of the level's players for an exit check. The cursor lets the check stop when the
     * budget runs out and continue on a later tick over the same list.
     */
    private static final class Monitor {
        final List<ServerPlayer> players;
        int cursor;

        Monitor(ServerLevel level) {
            players = List.copyOf(level.players());
        }
    }

    /**
     * Resumable minPlayers check. passed collects the players found in range who meet the
     * conditions, and the condition group is captured once when the evaluation starts.
     */
    private static final class Evaluation {
        final List<ServerPlayer> players;
        final List<ServerPlayer> passed = new ArrayList<>();
        final JsonObject group;
        final boolean hasConditions;
        int cursor;

        Evaluation(ServerLevel level, SpawnerDefinition definition) {
            players = List.copyOf(level.players());
            group = definition.conditions();
            hasConditions = definition.hasConditions();
        }
    }

    /**
     * Evaluations in progress, keyed by instance identity. An entry is removed when its check
     * finishes, fails, or throws, and also on unload or player exit, so a stale result is never
     * reused.
     */
    private static final Map<SpawnerInstance, Evaluation> EVALUATIONS =
            new IdentityHashMap<>();

    private SpawnerRuntime() {
    }

    public static void register() {
        // Makes register() idempotent, so a repeated call does not attach every hook twice.
        if (registered) {
            return;
        }
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(server -> tick());
        ServerEntityEvents.ENTITY_LOAD.register(SpawnerRuntime::join);
        ServerEntityEvents.ENTITY_UNLOAD.register(SpawnerRuntime::leave);
        ServerLevelEvents.UNLOAD.register((server, level) -> unloadLevel(level));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> stop());
        // Spawners hosted by block entities load and unload with their chunk. Spawners hosted by
        // entities arrive through ENTITY_LOAD and the join queue instead.
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, newlyGenerated) -> {
            for (BlockEntity be : chunk.getBlockEntities().values()) {
                if (be instanceof SpawnerBlockEntity anchor) {
                    load(anchor.instance());
                }
            }
        });
        ServerChunkEvents.CHUNK_UNLOAD.register((level, chunk) -> {
            for (BlockEntity be : chunk.getBlockEntities().values()) {
                if (be instanceof SpawnerBlockEntity anchor) {
                    unload(anchor.instance());
                }
            }
        });
    }

    public static SpawnerInstance find(UUID id) {
        return LOADED.get(id);
    }

    /**
     * Returns early if the instance is retired, is not on a server level, or is already the loaded
     * instance for its id.
     */
    public static void load(SpawnerInstance s) {
        if (s.retired
                || !(s.host.anchorLevel() instanceof ServerLevel level)
                || LOADED.get(s.id) == s) {
            return;
        }
        SpawnerInstance previous = LOADED.get(s.id);
        // If another live instance already holds this id, s is treated as a copy. It gets a new
        // random id and a zero total, and its host is marked changed so the new id is saved.
        if (previous != null && previous.host.present()) {
            s.id = UUID.randomUUID();
            s.total = 0L;
            s.host.changed(true);
        }
        State state = LEVELS.computeIfAbsent(level, key -> new State());
        LOADED.put(s.id, s);
        state.count++;
        SpawnerLedger.get(level).register(s.id);
        // Turns the saved relative delay back into an absolute game time. The minimum of 1 means a
        // zero delay fires on the next tick: remaining 40 at game time 1000 gives nextDue 1040.
        s.nextDue = level.getGameTime() + Math.max(1L, s.remaining);
        s.remaining = 0L;
        if (s.definition.string("trigger").equals("redstone_edge")) {
            // Records the current redstone level so a spawner that is already powered does not
            // count as a rising edge at load. An unknown reading (-1) counts as low.
            s.redstoneHigh = power(s) == 1;
        }
        // Invalid or disabled spawners stay in LOADED and in the ledger but are never indexed,
        // observed or scheduled.
        if (!s.invalidJson.isEmpty()) {
            s.status("invalid");
            return;
        }
        if (!s.definition.bool("enabled")) {
            s.status("disabled");
            return;
        }
        observe(state, s, true);
        // Spawners that need a player wait in the spatial index until proximity() marks them
        // inside. redstone_edge spawners wait for redstone(). All others are scheduled directly.
        if (s.definition.bool("requirePlayer")) {
            state.index.add(s, SpawnerAccess.x(s.host.anchorPosition()),
                    SpawnerAccess.z(s.host.anchorPosition()));
        } else if (!s.definition.string("trigger").equals("redstone_edge")) {
            schedule(s, s.nextDue);
        }
        s.status("idle");
    }

    public static void unload(SpawnerInstance s) {
        // remove(key, value) succeeds only for the current instance, so unloading a stale
        // duplicate leaves the live one alone.
        if (!(s.host.anchorLevel() instanceof ServerLevel level) || !LOADED.remove(s.id, s)) {
            return;
        }
        State state = LEVELS.get(level);
        if (state != null) {
            state.count--;
            state.due.cancel(s);
            state.monitor.cancel(s);
            state.monitoring.remove(s);
            state.index.remove(s, SpawnerAccess.x(s.host.anchorPosition()),
                    SpawnerAccess.z(s.host.anchorPosition()));
            observe(state, s, false);
        }
        EVALUATIONS.remove(s);
        // Stores the time left as a relative delay so the cooldown survives a save and reload. An
        // overdue spawner stores 0, which load() later raises to 1.
        s.remaining = Math.max(0L, s.nextDue - level.getGameTime());
        s.nextDue = 0L;
        // Clearing inside and visitConsumed forces the next proximity scan to detect players from
        // scratch.
        s.inside = false;
        s.visitConsumed = false;
    }

    /**
     * Swaps in a new definition, moving the spawner between a block host and an entity host when
     * breakMode asks for the other kind. Errors from validate() are thrown before anything
     * changes. Model and source failures are recorded in error instead of being thrown.
     */
    public static SpawnerInstance apply(SpawnerInstance old, SpawnerDefinition d, String path)
            throws ReflectiveOperationException {
        d.validate();
        SpawnerEffects.validate(d);
        ServerLevel level = (ServerLevel) old.host.anchorLevel();
        String error = "";
        CompoundTag visual;
        try {
            visual = SpawnerAppearance.resolve(d);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            visual = new CompoundTag();
            error = "model: " + e.getMessage();
        }
        try {
            // Loads the cache for each entry with positive weight. A source failure overwrites any
            // model message already stored in error.
            for (SpawnerPool.Entry entry : d.pool().entries()) {
                if (entry.weight() > 0) {
                    SpawnerSources.cached(entry);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            error = "source: " + e.getMessage();
        }
        boolean entity = d.string("breakMode").equals("health");
        SpawnerInstance target = old;
        if (entity != (old.host instanceof SpawnerEntity)) {
            BlockPos pos = old.host.anchorPosition();
            // Copies the old state before the host is swapped, so it can be read into the new
            // instance.
            CompoundTag saved = old.write();
            if (entity) {
                SpawnerEntity body = SpawnerRegistry.ENTITY.get().create(level,
                        new EntitySpawnRequest(EntitySpawnReason.LOAD, true));
                if (body == null) {
                    throw new IllegalStateException("placement");
                }
                target = body.instance();
                target.read(saved);
                body.snapTo(SpawnerAccess.x(pos) + 0.5, SpawnerAccess.y(pos), SpawnerAccess.z(pos) + 0.5,
                        0.0F, 0.0F);
                target.definition = d.copy();
                target.visual = visual;
                target.health = (float) d.number("maxHealth");
                body.changed(true);
                // If the new body cannot be added, it is discarded and an exception is thrown
                // before old is retired or unloaded, so the old spawner stays in place.
                if (!level.addFreshEntity(body) || !body.present()) {
                    body.discard();
                    throw new IllegalStateException("placement");
                }
                // old is marked retired before unload, so later calls to load(), removed() or
                // schedule() ignore it. removeBody() then removes the old host.
                old.retired = true;
                unload(old);
                old.host.removeBody();
            } else {
                if (!level.getBlockState(pos).canBeReplaced()) {
                    throw new IllegalStateException("occupied");
                }
                if (!level.setBlock(pos, SpawnerRegistry.BLOCK.get().defaultBlockState(), Block.UPDATE_ALL)) {
                    throw new IllegalStateException("placement");
                }
                if (!(level.getBlockEntity(pos) instanceof SpawnerBlockEntity be)) {
                    throw new IllegalStateException("placement");
                }
                target = be.instance();
                // The new block entity's own instance is unloaded and its id removed from the
                // ledger before the saved state is read into it.
                unload(target);
                SpawnerLedger.get(level).delete(target.id);
                target.read(saved);
                old.retired = true;
                unload(old);
                old.host.removeBody();
            }
        } else {
            // Same kind of host: unloading here lets the load() below register the instance again
            // under the new settings.
            unload(old);
        }
        target.definition = d.copy();
        target.invalidJson = "";
        target.path = path;
        target.revision += 1L;
        target.health = Math.min(target.health, (float) d.number("maxHealth"));
        target.visual = visual;
        // load() turns this initial delay into nextDue. A zero delay therefore fires on the next
        // tick.
        target.remaining = d.integer("initialDelay");
        target.nextDue = 0;
        target.batch.clear();
        target.retired = false;
        load(target);
        target.detail = error;
        if (error.startsWith("source:")) {
            // load() has just scheduled the spawner, so a source failure cancels that scheduled
            // attempt and leaves the spawner suspended with status source_error.
            LEVELS.get(level).due.cancel(target);
            target.status("source_error");
        }
        target.host.changed(true);
        return target;
    }

    public static void removed(SpawnerInstance s) {
        if (s.retired || !(s.host.anchorLevel() instanceof ServerLevel level)) {
            return;
        }
        // Permanent removal: the spawner is retired first, so any later load or schedule call is a
        // no-op, and its ledger entry is deleted.
        s.retired = true;
        unload(s);
        SpawnerLedger.get(level).delete(s.id);
    }

    public static void destroy(SpawnerInstance s, boolean drop) {
        if (s.retired || !(s.host.anchorLevel() instanceof ServerLevel level)) {
            return;
        }
        if (drop) {
            // The break sound plays before removal. The drop below still reads the definition that
            // remains on s.
            SpawnerEffects.play(s, "breakSound");
        }
        removed(s);
        if (drop && s.definition.bool("dropItem")) {
            Block.popResource(level, s.host.anchorPosition(), SpawnerItem.configured(s.definition));
        }
        s.host.removeBody();
    }

    public static int owned(SpawnerInstance s) {
        // Number of entities the ledger currently counts for this spawner, or 0 when it is not on
        // a server level.
        return s.host.anchorLevel() instanceof ServerLevel level
                ? SpawnerLedger.get(level).count(s.id) : 0;
    }

    private static void schedule(SpawnerInstance s, long tick) {
        // Ignores stale duplicates and retired instances, so a late callback cannot revive them.
        if (LOADED.get(s.id) != s || s.retired) {
            return;
        }
        s.nextDue = tick;
        LEVELS.get((ServerLevel) s.host.anchorLevel()).due.schedule(s, tick);
        s.host.changed(false);
    }

    /**
     * Reacts only to a rising edge. An unknown reading leaves redstoneHigh unchanged, so the edge
     * is judged on the next known reading.
     */
    public static void redstone(SpawnerInstance s) {
        if (!(s.host.anchorLevel() instanceof ServerLevel level)
                || !s.host.present() || s.retired || !s.definition.bool("enabled")
                || !s.definition.string("trigger").equals("redstone_edge")) {
            return;
        }
        int power = power(s);
        if (power < 0) {
            return;
        }
        boolean high = power == 1;
        boolean rising = high && !s.redstoneHigh;
        s.redstoneHigh = high;
        // A rising edge during the cooldown is used up and lost. For example, power at time 500
        // with nextDue 520 schedules nothing, and another trigger needs the signal to drop and
        // rise again.
        if (rising && level.getGameTime() >= s.nextDue && !s.status.equals("source_error")) {
            schedule(s, level.getGameTime() + 1L);
        }
    }

    /** Returns 1 when powered, 0 when not, -1 when nearby chunks are not loaded. */
    private static int power(SpawnerInstance s) {
        Level level = s.host.anchorLevel();
        BlockPos p = s.host.anchorPosition();
        int x = SpawnerAccess.x(p), y = SpawnerAccess.y(p), z = SpawnerAccess.z(p);
        // Checks every chunk touched by x ± 2 and z ± 2. For x = 15, the range 13..17 covers
        // chunks 0 and 1. The >> operator rounds toward negative values, so x = -1 spans chunks -1
        // to 0.
        for (int cx = (x - 2) >> 4; cx <= (x + 2) >> 4; cx++) {
            for (int cz = (z - 2) >> 4; cz <= (z + 2) >> 4; cz++) {
                if (!level.isLoaded(new BlockPos(cx << 4, y, cz << 4))) {
                    return -1;
                }
            }
        }
        return level.hasNeighborSignal(p) ? 1 : 0;
    }

    /**
     * The 25 offsets within Manhattan distance 2, including the centre: 1 at distance 0, 6 at
     * distance 1 and 18 at distance 2.
     */
    private static final int[][] NEIGHBORS = powerNeighbors();

    private static int[][] powerNeighbors() {
        List<int[]> offsets = new ArrayList<>();
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    if (Math.abs(x) + Math.abs(y) + Math.abs(z) <= 2) {
                        offsets.add(new int[] {x, y, z});
                    }
                }
            }
        }
        return offsets.toArray(int[][]::new);
    }

    private static void tick() {
        if (LEVELS.isEmpty()) {
            return;
        }
        Budget budget = new Budget();
        List<ServerLevel> levels = List.copyOf(LEVELS.keySet());
        // floorMod keeps the start index non-negative even after rotation overflows.
        int start = Math.floorMod(rotation++, levels.size());
        for (int i = 0; i < levels.size(); i++) {
            ServerLevel level = levels.get((start + i) % levels.size());
            State state = LEVELS.get(level);
            // A level can disappear from LEVELS after the key snapshot is taken.
            if (state == null) {
                continue;
            }
            long now = level.getGameTime();
            while (budget.joins > 0 && !state.joins.isEmpty()) {
                Iterator<UUID> it = state.joins.iterator();
                UUID id = it.next();
                it.remove();
                budget.joins--;
                Entity entity = level.getEntity(id);
                // Looks the entity up again by its numeric id to confirm it is still the live,
                // registered entity and has not already been removed.
                if (entity == null || level.getEntity(entity.getId()) != entity || entity.isRemoved()) {
                    continue;
                }
                if (entity instanceof SpawnerEntity body) {
                    load(body.instance());
                }
                // owner() also rewrites the ownership tag under OWNER_TAG as a side effect.
                UUID owner = owner(entity);
                if (owner != null) {
                    SpawnerLedger.get(level).add(owner, entity.getUUID());
                }
            }
            proximity(level, state, now, budget);
            // Stops when poll returns null or any of the four spawn budgets runs out. Spawners
            // still due wait for later ticks.
            while (budget.jobs > 0 && budget.entities > 0 && budget.positions > 0 && budget.conditions > 0) {
                SpawnerInstance s = state.due.poll(now);
                if (s == null) {
                    break;
                }
                budget.jobs--;
                // Spawners skipped here are not rescheduled. They come back through load(),
                // proximity() or release().
                if (s.retired || !s.host.present() || !level.isLoaded(s.host.anchorPosition())
                        || !s.definition.bool("enabled")) {
                    continue;
                }
                try {
                    attempt(level, s, now, budget);
                } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                    EVALUATIONS.remove(s);
                    s.status("source_error");
                    s.detail = String.valueOf(e.getMessage());
                    DrmSpawnControlMod.LOGGER.warn("Spawner " + s.id + " suspended: " + e);
                }
            }
            if (state.count == 0 && state.joins.isEmpty()) {
                LEVELS.remove(level);
            }
        }
    }

    private static void proximity(ServerLevel level, State state, long now, Budget budget) {
        // A new round of scans starts only every 5 game ticks, only after the previous round is
        // finished, and only when some spawner is indexed. The radius of 160 limits the index
        // lookup, and inRange() then applies the spawner's own range.
        if (state.queries.isEmpty() && !state.index.isEmpty() && now % 5L == 0L) {
            for (ServerPlayer player : level.players()) {
                if (!player.isSpectator()) {
                    state.queries.add(new Query(player, state.index.query(player.getX(), player.getZ(),
                            160.0)));
                }
            }
            state.queryCursor = 0;
        }
        while (budget.proximity > 0 && !state.queries.isEmpty()) {
            int index = Math.floorMod(state.queryCursor++, state.queries.size());
            Query query = state.queries.get(index);
            if (!query.entries.hasNext()) {
                // An exhausted query is removed. Because the cursor uses floorMod, the rotation
                // stays within bounds after the list shrinks.
                state.queries.remove(index);
                budget.proximity--;
                continue;
            }
            SpawnerInstance s = query.entries.next();
            budget.proximity--;
            if (LOADED.get(s.id) != s || s.inside || !inRange(query.player, s, false)) {
                continue;
            }
            // On entry, the spawner is marked inside and its visit is reset. An exit check is
            // queued 5 ticks later, and the spawn is scheduled for the later of the next tick or
            // the end of the cooldown, unless the spawner is suspended, at its total limit, or
            // waiting for redstone.
            s.inside = true;
            s.visitConsumed = false;
            state.monitor.schedule(s, now + 5L);
            if (!s.status.equals("source_error") && !s.status.equals("limit_total")
                    && !s.definition.string("trigger").equals("redstone_edge")) {
                schedule(s, Math.max(now + 1L, s.nextDue));
            }
        }
        while (budget.monitors > 0) {
            SpawnerInstance s = state.monitor.poll(now);
            if (s == null) {
                break;
            }
            boolean near = false;
            // The monitor poll and each player checked cost one unit of budget each. When the
            // budget runs out partway, the check is queued for the next tick and the cursor keeps
            // its place.
            Monitor check = state.monitoring.computeIfAbsent(s, key -> new Monitor(level));
            budget.monitors--;
            while (check.cursor < check.players.size() && budget.monitors > 0) {
                budget.monitors--;
                if (inRange(check.players.get(check.cursor++), s, true)) {
                    near = true;
                    break;
                }
            }
            if (!near && check.cursor < check.players.size()) {
                state.monitor.schedule(s, now + 1L);
                continue;
            }
            state.monitoring.remove(s);
            // If a player is still within exitRange, the check repeats 5 ticks later. Otherwise
            // the spawner is marked empty, and its due entry and evaluation are dropped.
            if (near) {
                state.monitor.schedule(s, now + 5L);
                continue;
            }
            s.inside = false;
            s.visitConsumed = false;
            state.due.cancel(s);
            EVALUATIONS.remove(s);
            if (!s.status.equals("source_error")) {
                s.status("no_player");
            }
        }
    }

    /**
     * Measures squared distance from the block centre. A player at offset (3, 0, 4) is at distance
     * 25, so playerRange 5 passes but playerMinRange 6 rejects it. Exit checks use exitRange with
     * no minimum distance.
     */
    private static boolean inRange(ServerPlayer player, SpawnerInstance s, boolean exit) {
        if (player.level() != s.host.anchorLevel() || player.isSpectator() || !player.isAlive()
                || (!s.definition.bool("includeCreative") && player.isCreative())) {
            return false;
        }
        BlockPos pos = s.host.anchorPosition();
        double dx = player.getX() - SpawnerAccess.x(pos) - 0.5;
        double dy = player.getY() - SpawnerAccess.y(pos) - 0.5;
        double dz = player.getZ() - SpawnerAccess.z(pos) - 0.5;
        double distance = dx * dx + dy * dy + dz * dz;
        double r = s.definition.number(exit ? "exitRange" : "playerRange");
        double min = exit ? 0.0 : s.definition.number("playerMinRange");
        return distance >= min * min && distance <= r * r;
    }

    private static boolean eligible(ServerLevel level, SpawnerInstance s, long now, Budget budget) {
        // Spawners that do not need a player pass without any cost to the budget. With minPlayers
        // 0 the loops below do nothing and the check passes.
        if (!s.definition.bool("requirePlayer")) {
            return true;
        }
        Evaluation e = EVALUATIONS.computeIfAbsent(s,
                key -> new Evaluation(level, s.definition));
        while (e.cursor < e.players.size()
                && e.passed.size() < s.definition.integer("minPlayers") && budget.conditions > 0) {
            ServerPlayer player = e.players.get(e.cursor++);
            budget.conditions--;
            if (inRange(player, s, false)
                    && (!e.hasConditions || SpawnerDrm.conditionsPass(player, null, e.group))) {
                e.passed.add(player);
            }
        }
        // Players remain unchecked because the budget ran out, so the check resumes next tick and
        // keeps the progress made so far.
        if (e.cursor < e.players.size() && e.passed.size() < s.definition.integer("minPlayers")) {
            schedule(s, now + 1L);
            return false;
        }
        // Every player has been checked and too few qualified, so the spawner retries in 20 ticks
        // with status conditions.
        if (e.passed.size() < s.definition.integer("minPlayers")) {
            EVALUATIONS.remove(s);
            waitFor(s, now, "conditions");
            return false;
        }
        // The re-check needs one unit for each passed player. If the budget is short, the whole
        // re-check moves to the next tick rather than running halfway.
        if (budget.conditions < e.passed.size()) {
            schedule(s, now + 1L);
            return false;
        }
        // Re-check the players that passed, since the evaluation may span several ticks.
        for (ServerPlayer player : e.passed) {
            budget.conditions--;
            if (!inRange(player, s, false)
                    || (e.hasConditions && !SpawnerDrm.conditionsPass(player, null, e.group))) {
                EVALUATIONS.remove(s);
                waitFor(s, now, "conditions");
                return false;
            }
        }
        EVALUATIONS.remove(s);
        return true;
    }

    /**
     * Checks gates in this order: total limit, capacity and the cleared trigger, one spawn per
     * visit, time, redstone, weather and players. After the gates it spawns part of a batch, and a
     * batch can span several ticks.
     */
    private static void attempt(ServerLevel level, SpawnerInstance s, long now, Budget budget)
            throws ReflectiveOperationException {
        SpawnerDefinition d = s.definition;
        String trigger = d.string("trigger");
        int count = owned(s);
        // Returns without rescheduling. release() and proximity() also skip limit_total, so the
        // spawner stays idle until it is reloaded or apply() is called.
        if (d.integer("maxTotal") > 0 && s.total >= d.integer("maxTotal")) {
            s.batch.clear();
            s.status("limit_total");
            return;
        }
        // The cleared trigger will not start a new batch while any owned entity still exists, but
        // it finishes an active batch. Nothing is scheduled here; release() reschedules the
        // spawner once an owned entity is destroyed.
        if (d.available(count, s.total) == 0 || (trigger.equals("cleared") && count > 0 && !s.batch.active())) {
            s.batch.clear();
            s.status("limit");
            return;
        }
        // An entry spawner that has already spawned during this visit waits, without rescheduling,
        // until the player leaves and proximity() resets the visit.
        if (trigger.equals("entry") && s.visitConsumed && !s.batch.active()) {
            return;
        }
        long clockTime = level.getDefaultClockTime();
        // The time trigger allows one batch per day index. Clock time 50000 gives day 2, so if
        // lastDay is already 2 the spawner waits.
        if (!d.timeAllows(clockTime) || (trigger.equals("time") && !s.batch.active()
                && Math.floorDiv(clockTime, 24000) <= s.lastDay)) {
            waitFor(s, now, "time");
            return;
        }
        if (!d.string("redstone").equals("ignore")) {
            int power = power(s);
            // A neighbourhood that is not loaded (-1) counts as not allowed in both on and off
            // modes.
            if (power < 0 || (d.string("redstone").equals("on") && power == 0)
                    || (d.string("redstone").equals("off") && power == 1)) {
                waitFor(s, now, "redstone");
                return;
            }
        }
        boolean weather = switch (d.string("weather")) {
            case "clear" -> !level.isRaining();
            case "rain" -> level.isRaining();
            case "thunder" -> level.isThundering();
            default -> true;
        };
        if (!weather) {
            waitFor(s, now, "weather");
            return;
        }
        if (!eligible(level, s, now, budget)) {
            return;
        }
        SpawnerPool pool = d.pool();
        if (!s.batch.active()) {
            s.batch.start(d.available(count, s.total));
        }
        // Spawns at most what the batch still needs, what the entity budget allows and what
        // capacity is left. With 5 remaining, a budget of 16 and 3 available, it spawns 3.
        int amount = Math.min(s.batch.remaining(), Math.min(budget.entities, d.available(count, s.total)));
        for (int n = 0; n < amount && budget.positions > 0; n++) {
            int selected = s.batch.pendingSource();
            // The source choice is stored in the batch, so a retry on a later tick uses the same
            // source. A new weighted choice is made only when the stored index is negative or
            // outside the pool.
            if (selected < 0 || selected >= pool.entries().size()) {
                selected = pool.choose(LEVELS.get(level).random.nextDouble());
                s.batch.pendingSource(selected);
            }
            SpawnerSources.Prepared source = SpawnerSources.cached(pool.entries().get(selected));
            Entity entity = null;
            boolean added = false;
            int tried = 0;
            // The entity budget is charged even if creation or placement fails.
            budget.entities--;
            try {
                BlockPos origin = s.host.anchorPosition();
                entity = source.create(level, SpawnerAccess.x(origin) + 0.5,
                        SpawnerAccess.y(origin) + 1,
                        SpawnerAccess.z(origin) + 0.5);
                int attempts = d.integer("attempts");
                for (int a = 0; a < attempts && budget.positions > 0; a++) {
                    budget.positions--;
                    tried++;
                    double angle = LEVELS.get(level).random.nextDouble() * Math.PI * 2.0D;
                    // Taking the square root of the random value spreads positions evenly over the
                    // disc instead of bunching them at the centre.
                    double radius = Math.sqrt(LEVELS.get(level).random.nextDouble())
                            * d.number("radius");
                    double x = SpawnerAccess.x(origin) + 0.5 + Math.cos(angle) * radius;
                    double z = SpawnerAccess.z(origin) + 0.5 + Math.sin(angle) * radius;
                    // With verticalRange 2, nextInt(5) - 2 gives an offset from -2 to 2.
                    int y = SpawnerAccess.y(origin)
                            + LEVELS.get(level).random.nextInt(d.integer("verticalRange") * 2 + 1)
                            - d.integer("verticalRange");
                    BlockPos pos = new BlockPos((int) Math.floor(x), y, (int) Math.floor(z));
                    // Positions outside the height limits or in unloaded blocks still use up a
                    // unit of position budget and an attempt.
                    if (y < d.integer("minHeight") || y > d.integer("maxHeight")
                            || !level.isLoaded(pos)) {
                        continue;
                    }
                    entity.snapTo(x, y, z, LEVELS.get(level).random.nextFloat() * 360.0F, 0.0F);
                    VehicleSpawnSupport.place(entity);
                    if (validPosition(level, d, source, entity, pos, true)) {
                        SpawnerNpc.setHome(entity, x, y, z);
                        source.finalizeAt(level, entity, pos);
                        // finalizeAt can change the entity, so placement is checked again without
                        // the natural rules. A failure here ends this entity's attempts as a
                        // failure.
                        if (!validPosition(level, d, source, entity, pos, false)) {
                            tried = attempts;
                            break;
                        }
                        // The tag is written before the entity is added, so the join hook can see
                        // its owner.
                        SpawnEntityData.of(entity).putString(OWNER_TAG, s.id.toString());
                        if (level.addFreshEntity(entity) && level.getEntity(entity.getId()) == entity
                                && !entity.isRemoved()) {
                            SpawnerLedger.get(level).add(s.id, entity.getUUID());
                            s.total++;
                            added = true;
                            s.lastDay = Math.max(s.lastDay,
                                    Math.floorDiv(level.getDefaultClockTime(), 24000));
                            s.visitConsumed = true;
                        }
                        // Setting tried to attempts marks this entity slot as finished, whether or
                        // not it was spawned.
                        tried = attempts;
                        break;
                    }
                }
            } finally {
                // Any entity that was not spawned, including after an exception, is discarded so
                // it does not remain unused.
                if (entity != null && !added) {
                    entity.discard();
                }
            }
            // A slot counts as done only after a spawn or after all attempts are used. If the
            // position budget ran out midway, the slot and its pendingSource are retried next
            // tick.
            if (added || tried >= d.integer("attempts")) {
                s.batch.completed(added);
            }
            s.host.changed(false);
        }
        if (s.batch.active()) {
            s.status("spawning");
            schedule(s, now + 1L);
            return;
        }
        int success = s.batch.successes();
        s.batch.clear();
        if (success == 0) {
            waitFor(s, now, "no_space");
            return;
        }
        s.status("ready");
        // Picks an interval from intervalMin to intervalMax inclusive. With 200 and 400,
        // nextInt(201) gives 200..400. Entry and redstone_edge spawners are not scheduled here;
        // nextDue then acts as their cooldown.
        s.nextDue = now + d.integer("intervalMin") + LEVELS.get(level).random.nextInt(
                d.integer("intervalMax") - d.integer("intervalMin") + 1);
        s.host.changed(false);
        if (!Set.of("entry", "redstone_edge").contains(trigger)) {
            schedule(s, s.nextDue);
        }
    }

    private static boolean validPosition(ServerLevel level, SpawnerDefinition d,
            SpawnerSources.Prepared source, Entity entity, BlockPos pos, boolean natural) {
        AABB box = entity.getBoundingBox();
        // The box must be fully loaded, inside the world border and free of collisions before the
        // fluid, floor, light, biome and natural-rule checks run.
        if (!boxLoaded(level, box) || !SpawnerAccess.inBorder(level, box)
                || !SpawnerAccess.noCollision(level, entity, box)) {
            return false;
        }
        boolean water = level.getFluidState(pos).is(FluidTags.WATER);
        boolean lava = level.getFluidState(pos).is(FluidTags.LAVA);
        String placement = d.string("placement");
        // The water and lava placements require that fluid at pos. Every other placement requires
        // neither water nor lava.
        if (placement.equals("water") ? !water : placement.equals("lava") ? !lava : water || lava) {
            return false;
        }
        BlockPos below = new BlockPos(SpawnerAccess.x(pos), SpawnerAccess.y(pos) - 1, SpawnerAccess.z(pos));
        if (placement.equals("ground")
                && (!level.isLoaded(below) || !level.getBlockState(below)
                        .isFaceSturdy(level, below, Direction.UP))) {
            return false;
        }
        int light = switch (d.string("lightKind")) {
            case "block" -> level.getBrightness(LightLayer.BLOCK, pos);
            case "sky" -> level.getBrightness(LightLayer.SKY, pos);
            default -> level.getMaxLocalRawBrightness(pos);
        };
        // Both light limits are inclusive, measured with the kind chosen by lightKind.
        if (light < d.integer("lightMin") || light > d.integer("lightMax")) {
            return false;
        }
        String biome = d.string("biome");
        if (!biome.isBlank()) {
            // A biome value starting with # is looked up as a tag. Any other non-blank value is
            // parsed as a biome id.
            if (biome.startsWith("#")) {
                if (!level.getBiome(pos).is(SpawnerAccess.biomeTag(biome.substring(1)))) {
                    return false;
                }
            } else if (!level.getBiome(pos).is(Identifier.parse(biome))) {
                return false;
            }
        }
        // Vanilla placement and mob rules apply only on the first check, and only when
        // naturalRules is on.
        return !natural || !d.bool("naturalRules") || (SpawnPlacements.checkSpawnRules(
                source.type(), level, EntitySpawnReason.SPAWNER, pos, level.getRandom())
                && (!(entity instanceof Mob mob)
                || mob.checkSpawnRules(level, EntitySpawnReason.SPAWNER) && mob.checkSpawnObstruction(level)));
    }

    private static boolean boxLoaded(ServerLevel level, AABB b) {
        // Indices 0 to 2 and 3 to 5 are used as the box's minimum and maximum x, y and z. A box
        // that reaches outside the level's vertical limits is rejected.
        if (SpawnerAccess.box(b, 1) < level.getMinY()
                || SpawnerAccess.box(b, 4) > SpawnerAccess.maxY(level)) {
            return false;
        }
        int minX = (int) Math.floor(SpawnerAccess.box(b, 0)) >> 4;
        // nextDown keeps a maximum edge lying exactly on a chunk boundary from including the next
        // chunk. A maxX of 16.0 becomes 15.999…, which is chunk 0.
        int maxX = (int) Math.floor(Math.nextDown(SpawnerAccess.box(b, 3))) >> 4;
        int minZ = (int) Math.floor(SpawnerAccess.box(b, 2)) >> 4;
        int maxZ = (int) Math.floor(Math.nextDown(SpawnerAccess.box(b, 5))) >> 4;
        // A box spanning more than 8 chunks on either axis is rejected, which limits how many
        // chunk checks run.
        if (maxX - minX > 8 || maxZ - minZ > 8) {
            return false;
        }
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (!level.isLoaded(new BlockPos(x << 4, (int) SpawnerAccess.box(b, 1), z << 4))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void waitFor(SpawnerInstance s, long now, String status) {
        s.status(status);
        // Other triggers retry after 20 ticks. redstone_edge waits for the next edge.
        if (!s.definition.string("trigger").equals("redstone_edge")) {
            schedule(s, now + 20L);
        }
    }

    /** Reads the owning spawner id, migrating the legacy tag key to the current one. */
    private static java.util.UUID owner(Entity entity) {
        if (entity == null) {
            return null;
        }
        CompoundTag tag = SpawnEntityData.peek(entity);
        if (tag == null) {
            return null;
        }
        String value = tag.getStringOr(OWNER_TAG, "");
        if (value.isEmpty()) {
            value = tag.getStringOr("lorvifen_rpg_maker:spawner", "");
        }
        if (value.isEmpty()) {
            return null;
        }
        try {
            java.util.UUID id = java.util.UUID.fromString(value);
            tag.putString(OWNER_TAG, value);
            tag.remove("lorvifen_rpg_maker:spawner");
            return id;
        } catch (IllegalArgumentException error) {
            return null;
        }
    }

    private static void release(Entity entity, ServerLevel level) {
        java.util.UUID id = owner(entity);
        // Acts only when the ledger actually removed this entity for this owner.
        if (id == null || !SpawnerLedger.get(level).remove(id, entity.getUUID())) {
            return;
        }
        SpawnerInstance s = LOADED.get(id);
        // Capacity has just been freed, so the spawner is scheduled again, but not before the
        // cooldown ends. This happens only if it is enabled, occupied when a player is required,
        // not suspended, below its total limit, not waiting for redstone, and not an entry spawner
        // whose visit is used up.
        if (s != null && s.definition.bool("enabled")
                && (!s.definition.bool("requirePlayer") || s.inside)
                && !s.status.equals("source_error") && !s.status.equals("limit_total")
                && !s.definition.string("trigger").equals("redstone_edge")
                && (!s.definition.string("trigger").equals("entry") || !s.visitConsumed)) {
            schedule(s, Math.max(s.host.anchorLevel().getGameTime() + 1L, s.nextDue));
        }
    }

    private static void join(Entity entity, ServerLevel level) {
        // Only spawner bodies and owned entities are queued. The actual work runs later in tick()
        // under the joins budget.
        if (entity instanceof SpawnerEntity || owner(entity) != null) {
            LEVELS.computeIfAbsent(level, key -> new State()).joins.add(entity.getUUID());
        }
    }

    private static void leave(Entity entity, ServerLevel level) {
        Entity.RemovalReason reason = entity.getRemovalReason();
        if (entity instanceof SpawnerEntity body) {
            body.feedback().removed();
            // A body that is destroyed removes the spawner for good and deletes its ledger entry.
            // Any other removal only unloads it, so it can return.
            if (reason != null && reason.shouldDestroy()) {
                removed(body.instance());
            } else {
                unload(body.instance());
            }
        }
        // Every entity that is destroyed, spawner body or not, gives up its slot in its owner's
        // ledger.
        if (reason != null && reason.shouldDestroy()) {
            release(entity, level);
        }
    }

    private static void unloadLevel(ServerLevel level) {
        // Iterates over a copy because unload() removes entries from LOADED.
        for (SpawnerInstance s : List.copyOf(LOADED.values())) {
            if (s.host.anchorLevel() == level) {
                if (s.host instanceof SpawnerEntity body) {
                    body.feedback().removed();
                }
                unload(s);
            }
        }
        LEVELS.remove(level);
    }

    private static void stop() {
        for (SpawnerInstance s : LOADED.values()) {
            if (s.host instanceof SpawnerEntity body) {
                body.feedback().removed();
            }
        }
        // Drops all runtime state and caches, so a later server start begins empty.
        LEVELS.clear();
        LOADED.clear();
        EVALUATIONS.clear();
        SpawnerSources.clearCache();
        SpawnerFxCatalog.clear();
    }

    /**
     * Called with a changed position. Each spawner watching that position re-reads its power, and
     * the copy guards against changes to the set during the calls.
     */
    public static void neighbors(ServerLevel level, BlockPos pos) {
        State state = LEVELS.get(level);
        if (state == null) {
            return;
        }
        Set<SpawnerInstance> watchers = state.redstoneObservers.get(pos);
        if (watchers != null) {
            for (SpawnerInstance s : List.copyOf(watchers)) {
                redstone(s);
            }
        }
    }

    private static void observe(State state, SpawnerInstance s, boolean add) {
        // Only spawners hosted by entities with the redstone_edge trigger register positions. Add
        // and remove must use the same anchor, and empty sets are deleted so the map keeps no
        // stale keys.
        if (!(s.host instanceof SpawnerEntity) || !s.definition.string("trigger").equals("redstone_edge")) {
            return;
        }
        int x = SpawnerAccess.x(s.host.anchorPosition());
        int y = SpawnerAccess.y(s.host.anchorPosition());
        int z = SpawnerAccess.z(s.host.anchorPosition());
        for (int[] delta : NEIGHBORS) {
            BlockPos key = new BlockPos(x + delta[0], y + delta[1], z + delta[2]);
            if (add) {
                state.redstoneObservers.computeIfAbsent(key, ignored -> new HashSet<>()).add(s);
            } else {
                Set<SpawnerInstance> set = state.redstoneObservers.get(key);
                if (set != null) {
                    set.remove(s);
                    if (set.isEmpty()) {
                        state.redstoneObservers.remove(key);
                    }
                }
            }
        }
    }
}
