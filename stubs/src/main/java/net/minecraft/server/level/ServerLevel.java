// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (plain, for building and running the mod here).
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RegistryAccess registryAccess, Path dataFolder, List<StructureStart> starts) {
        super(dimension, registryAccess, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.structureManager = new StructureManager(starts);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    @Override
    public void tick() {
        super.tick();
        chunkSource.tick();
    }

    public BlockPos getRespawnPosition() {
        return new BlockPos(0, SURFACE_Y + 1, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) super.players();
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer player : players()) if (filter.test(player)) result.add(player);
        return result;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Unlike the game, which also weighs the world's difficulty, the chunk's inhabited time
        // and the moon phase, this stub ignores pos and fixes difficulty at 2; e.g. day time
        // 792000 gives age (792000 - 72000) / 1440000 = 0.5, so 2 × (0.75 + 0.125) = 1.75.
        float age = Math.max(0.0F, Math.min(1.0F, (getDayTime() - 72000.0F) / 1440000.0F));
        return new DifficultyInstance(2.0F * (0.75F + age * 0.25F));
    }

    public boolean sendParticles(ServerPlayer player, ParticleOptions particle, boolean overrideLimiter, boolean alwaysShow,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (player.level() != this || !overrideLimiter && player.distanceToSqr(x, y, z) > (alwaysShow ? 512 * 512 : 32 * 32)) return false;
        // Where the game sends a particle packet, this stub only appends the particle to the
        // player's particles list.
        player.particles.add(new ServerPlayer.SentParticle(particle, x, y, z, count, dx, dy, dz, speed));
        return true;
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer player : players()) if (sendParticles(player, particle, false, false, x, y, z, count, dx, dy, dz, speed)) sent++;
        return sent;
    }

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0F, volume);
        for (ServerPlayer player : players()) {
            if (player != except && player.distanceToSqr(x, y, z) <= range * range) {
                // Where the game sends a sound packet, this stub only appends the sound to the
                // player's sounds list.
                player.sounds.add(new ServerPlayer.SentSound(sound, source, x, y, z, volume, pitch));
            }
        }
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
        updateLoadedChunks();
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        if (entity instanceof ServerPlayer player) {
            for (Entity other : getAllEntities()) if (other != player) other.startSeenByPlayer(player);
        } else {
            for (ServerPlayer player : List.copyOf(players())) entity.startSeenByPlayer(player);
        }
    }

    @Override
    protected void onEntityGone(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            for (Entity other : getAllEntities()) other.stopSeenByPlayer(player);
        } else {
            for (ServerPlayer player : List.copyOf(players())) entity.stopSeenByPlayer(player);
        }
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    @Override
    protected void onChunkLoaded(LevelChunk chunk, boolean newlyGenerated) {
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk, newlyGenerated);
    }

    @Override
    protected void onChunkUnloaded(LevelChunk chunk) {
        ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(this, chunk);
    }
}
