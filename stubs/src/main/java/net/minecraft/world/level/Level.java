// Stand-in for Minecraft's net.minecraft.world.level.Level (plain, for building and running the mod here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;

/**
 * Keeps a whole world in memory: blocks come from a flat generated profile (bedrock at the bottom,
 * stone, grass at the surface, air above) overlaid by a sparse per-column map of changes, and
 * lighting, biomes, heights and chunk loading are simple formulas over that map rather than
 * vanilla's chunk storage, light engine and biome sources.
 */
public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 384;
    public static final int SURFACE_Y = 63;
    public static final int SPAWN_CHUNK_RADIUS = 2;
    public static final int PLAYER_CHUNK_RADIUS = 8;
    private static final int[][] NEIGHBOURS = {{-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}};
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final boolean clientSide;
    private final RandomSource random = RandomSource.create();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<Long, Map<Integer, BlockState>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new LinkedHashMap<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    protected final List<Player> players = new ArrayList<>();
    protected final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final Set<Long> generated = new HashSet<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;

    public Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /**
     * Always null in this stub, even when not client side, whereas vanilla server levels return
     * their server.
     */
    public MinecraftServer getServer() {
        return null;
    }

    public FeatureFlagSet enabledFeatures() {
        return FeatureFlags.DEFAULT_FLAGS;
    }

    public RandomSource getRandom() {
        return random;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public long getDefaultClockTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MIN_Y + HEIGHT - 1;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    private static long column(int x, int z) {
        return ChunkPos.pack(x, z);
    }

    protected BlockState generatedState(int x, int y, int z) {
        if (y == MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        if (y > MIN_Y && y < SURFACE_Y) return Blocks.STONE.defaultBlockState();
        return y == SURFACE_Y ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        Map<Integer, BlockState> column = columns.get(column(pos.getX(), pos.getZ()));
        BlockState state = column == null ? null : column.get(pos.getY());
        return state != null ? state : generatedState(pos.getX(), pos.getY(), pos.getZ());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity entity = blockEntities.get(pos);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> result = new LinkedHashMap<>();
        blockEntities.forEach((pos, entity) -> {
            if (pos.getX() >> 4 == chunk.x && pos.getZ() >> 4 == chunk.z) result.put(pos, entity);
        });
        return result;
    }

    public Map<BlockPos, BlockEntity> allBlockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    public Map<BlockPos, BlockState> changedBlocks() {
        Map<BlockPos, BlockState> result = new LinkedHashMap<>();
        columns.forEach((key, column) -> column.forEach((y, state) -> result.put(new BlockPos(ChunkPos.getX(key), y, ChunkPos.getZ(key)), state)));
        return result;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        BlockEntity entity = blockEntities.get(pos);
        if (entity != null) {
            entity.preRemoveSideEffects(pos, state);
            if (!old.is(state.getBlock())) {
                blockEntities.remove(pos);
                entity.setRemoved();
                entity = null;
            }
        }
        Map<Integer, BlockState> column = columns.computeIfAbsent(column(pos.getX(), pos.getZ()), k -> new HashMap<>());
        if (state.equals(generatedState(pos.getX(), pos.getY(), pos.getZ()))) column.remove(pos.getY());
        else column.put(pos.getY(), state);
        if (entity != null) {
            entity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock block) {
            BlockEntity created = block.newBlockEntity(pos, state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(pos, created);
            }
        }
        // Only the client and neighbour flags are read here; vanilla's block place and remove
        // hooks and neighbour shape updates are not run.
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock(), null);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Always sets air with full updates; vanilla leaves the block's fluid behind (water stays)
        // and uses movedByPiston in its flags.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Empty in this stub; vanilla server levels send the change to watching clients.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void updateNeighborsAt(BlockPos pos, Block block, Orientation orientation) {
        for (int[] o : NEIGHBOURS) {
            BlockPos next = new BlockPos(pos.getX() + o[0], pos.getY() + o[1], pos.getZ() + o[2]);
            getBlockState(next).handleNeighborChanged(this, next, block, orientation, false);
        }
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (int[] o : NEIGHBOURS) {
            if (getBlockState(new BlockPos(pos.getX() + o[0], pos.getY() + o[1], pos.getZ() + o[2])).getSignal() > 0) return true;
        }
        return false;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        Map<Integer, BlockState> column = columns.get(column(x, z));
        int top = SURFACE_Y;
        if (column != null) for (int y : column.keySet()) top = Math.max(top, y);
        for (int y = top; y >= MIN_Y; y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    public boolean canSeeSky(BlockPos pos) {
        Map<Integer, BlockState> column = columns.get(column(pos.getX(), pos.getZ()));
        int top = SURFACE_Y;
        if (column != null) for (int y : column.keySet()) top = Math.max(top, y);
        for (int y = Math.max(pos.getY(), MIN_Y); y <= top; y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).canOcclude()) return false;
        }
        return true;
    }

    public int getSkyDarken() {
        long time = Math.floorMod(dayTime, 24000L);
        // A linear ramp over dusk (12000 to 13500) and dawn (22000 to 23500), 11 at night; vanilla
        // derives this from the sun angle and rain and thunder levels. Example: time 12750 gives
        // 750 * 11 / 1500 = 5, plus 3 when raining gives 8.
        int darken = time < 12000L || time >= 23500L ? 0 : time < 13500L ? (int) ((time - 12000L) * 11 / 1500) : time < 22000L ? 11 : (int) ((23500L - time) * 11 / 1500);
        return Math.min(11, darken + (thundering && raining ? 5 : raining ? 3 : 0));
    }

    public int getBrightness(LightLayer layer, BlockPos pos) {
        // No light engine here: sky light is 15 or 0 by canSeeSky, and block light is the
        // strongest emitter among changed blocks minus its Manhattan distance, so an emitter of 14
        // two blocks east and one up gives 11, and walls do not block it.
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        int light = getBlockState(pos).getLightEmission();
        for (Map.Entry<Long, Map<Integer, BlockState>> column : columns.entrySet()) {
            int dx = Math.abs(ChunkPos.getX(column.getKey()) - pos.getX()), dz = Math.abs(ChunkPos.getZ(column.getKey()) - pos.getZ());
            if (dx + dz >= 15) continue;
            for (Map.Entry<Integer, BlockState> cell : column.getValue().entrySet()) {
                int emission = cell.getValue().getLightEmission();
                if (emission > 0) light = Math.max(light, emission - dx - dz - Math.abs(cell.getKey() - pos.getY()));
            }
        }
        return Math.max(0, light);
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - getSkyDarken(), getBrightness(LightLayer.BLOCK, pos));
    }

    public Identifier biomeIdAt(int x, int z) {
        // Biome is a fixed rectangle (x 64 to 191, z -64 to 63 is desert, elsewhere plains), not
        // vanilla's biome source.
        return Identifier.withDefaultNamespace(x >= 64 && x < 192 && z >= -64 && z < 64 ? "desert" : "plains");
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return registryAccess.lookupOrThrow(Registries.BIOME).getOrThrow(ResourceKey.create(Registries.BIOME, biomeIdAt(pos.getX(), pos.getZ())));
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(ChunkPos.pack(x, z));
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean hasChunksAt(BlockPos from, BlockPos to) {
        if (to.getY() < getMinY() || from.getY() > getMaxY()) return false;
        for (int x = from.getX() >> 4; x <= to.getX() >> 4; x++) {
            for (int z = from.getZ() >> 4; z <= to.getZ() >> 4; z++) if (!hasChunk(x, z)) return false;
        }
        return true;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return chunks.get(ChunkPos.pack(x, z));
    }

    private Set<ChunkPos> wantedChunks() {
        Set<ChunkPos> wanted = new HashSet<>();
        for (int x = -SPAWN_CHUNK_RADIUS; x <= SPAWN_CHUNK_RADIUS; x++) {
            for (int z = -SPAWN_CHUNK_RADIUS; z <= SPAWN_CHUNK_RADIUS; z++) wanted.add(new ChunkPos(x, z));
        }
        for (Player player : players) {
            int cx = (int) Math.floor(player.getX()) >> 4, cz = (int) Math.floor(player.getZ()) >> 4;
            for (int x = -PLAYER_CHUNK_RADIUS; x <= PLAYER_CHUNK_RADIUS; x++) {
                for (int z = -PLAYER_CHUNK_RADIUS; z <= PLAYER_CHUNK_RADIUS; z++) wanted.add(new ChunkPos(cx + x, cz + z));
            }
        }
        return wanted;
    }

    public void updateLoadedChunks() {
        Set<Long> wanted = new HashSet<>();
        for (ChunkPos pos : wantedChunks()) wanted.add(pos.pack());
        for (Long key : List.copyOf(chunks.keySet())) {
            if (wanted.contains(key)) continue;
            LevelChunk chunk = chunks.remove(key);
            onChunkUnloaded(chunk);
            chunk.getBlockEntities().values().forEach(BlockEntity::setRemoved);
        }
        for (Long key : wanted) {
            if (chunks.containsKey(key)) continue;
            LevelChunk chunk = new LevelChunk(this, ChunkPos.unpack(key));
            chunks.put(key, chunk);
            chunk.getBlockEntities().values().forEach(BlockEntity::clearRemoved);
            onChunkLoaded(chunk, generated.add(key));
        }
    }

    public void unloadAllChunks() {
        for (LevelChunk chunk : List.copyOf(chunks.values())) {
            chunks.remove(chunk.getPos().pack());
            onChunkUnloaded(chunk);
            chunk.getBlockEntities().values().forEach(BlockEntity::setRemoved);
        }
    }

    protected void onChunkLoaded(LevelChunk chunk, boolean newlyGenerated) {
    }

    protected void onChunkUnloaded(LevelChunk chunk) {
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    public boolean noCollision(Entity entity, AABB box) {
        // Checks only the world border and block shapes; vanilla also counts collidable entities.
        if (box.minX < worldBorder.getMinX() || box.maxX > worldBorder.getMaxX() || box.minZ < worldBorder.getMinZ() || box.maxZ > worldBorder.getMaxZ()) return false;
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB part : getBlockState(pos).getCollisionShape(this, pos)) {
                        if (part.minX + x < box.maxX && part.maxX + x > box.minX && part.minY + y < box.maxY && part.maxY + y > box.minY
                                && part.minZ + z < box.maxZ && part.maxZ + z > box.minZ) return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity == null || entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) return false;
        entitiesByUuid.put(entity.getUUID(), entity);
        entitiesById.put(entity.getId(), entity);
        entity.setLevelCallback(reason -> onEntityRemoved(entity));
        if (entity instanceof Player player) players.add(player);
        onEntityAdded(entity);
        return true;
    }

    private void onEntityRemoved(Entity entity) {
        if (entity == null || entitiesByUuid.get(entity.getUUID()) != entity) return;
        entitiesByUuid.remove(entity.getUUID());
        entitiesById.remove(entity.getId());
        if (entity instanceof Player player) players.remove(player);
        onEntityGone(entity);
    }

    protected void onEntityAdded(Entity entity) {
    }

    protected void onEntityGone(Entity entity) {
    }

    public Entity getEntity(int id) {
        Entity entity = entitiesById.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Entity getEntity(UUID id) {
        Entity entity = entitiesByUuid.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public List<Entity> getAllEntities() {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entitiesByUuid.values()) if (!entity.isRemoved()) result.add(entity);
        return result;
    }

    public List<? extends Player> players() {
        return Collections.unmodifiableList(players);
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void dropItem(double x, double y, double z, ItemStack stack) {
        if (!clientSide && !stack.isEmpty()) addFreshEntity(new ItemEntity(this, x, y, z, stack.copy()));
    }

    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : List.copyOf(entitiesByUuid.values())) {
            if (!entity.isRemoved()) entity.tick();
        }
        for (Entity entity : List.copyOf(entitiesByUuid.values())) {
            if (entity.isRemoved()) onEntityRemoved(entity);
        }
        updateLoadedChunks();
    }
}
