// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (plain, for building and running the mod here).
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer implements Executor {
    private final Path serverDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private RegistryAccess.Frozen registryAccess;
    private int tickCount;
    private boolean running;
    public Consumer<Component> consoleOutput = message -> System.out.println("[Server] " + message.getString());

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public Path getWorldPath() {
        return serverDirectory.resolve("world");
    }

    public int getTickCount() {
        return tickCount;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    /**
     * Only the overworld is ever put in levels, so any other key, such as the nether or end, gives
     * null here, unlike the game's default three dimensions.
     */
    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /**
     * The position is centred on the spawn block with 0.5 offsets, whereas the game uses the
     * block's lower corner, and output goes to consoleOutput rather than the log.
     */
    public CommandSourceStack createCommandSourceStack() {
        BlockPos spawn = overworld().getRespawnPosition();
        return new CommandSourceStack(this, overworld(), null, new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5), PermissionSet.ALL, "Server", consoleOutput);
    }

    /**
     * The game runs a task at once when called on the server thread; here every task waits in the
     * queue until tickServer, which drains only the tasks queued before it began.
     */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void start() {
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        List<EntityType<?>> monsters = List.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.CREEPER, EntityType.SPIDER);
        Registry.register(biomes, id("plains"), new Biome(Map.of(MobCategory.MONSTER, monsters,
                MobCategory.CREATURE, List.of(EntityType.PIG, EntityType.COW, EntityType.SHEEP, EntityType.CHICKEN))));
        Registry.register(biomes, id("desert"), new Biome(Map.of(MobCategory.MONSTER, monsters)));
        biomes.bindTag(TagKey.create(Registries.BIOME, id("is_overworld")), List.of(id("plains"), id("desert")));
        biomes.bindTag(TagKey.create(Registries.BIOME, id("has_structure/village_plains")), List.of(id("plains")));
        biomes.bindTag(TagKey.create(Registries.BIOME, id("has_structure/desert_pyramid")), List.of(id("desert")));
        Registry<Structure> structures = new Registry<>(Registries.STRUCTURE);
        Structure village = Registry.register(structures, id("village_plains"), new Structure());
        Registry.register(structures, id("desert_pyramid"), new Structure());
        structures.bindTag(TagKey.create(Registries.STRUCTURE, id("village")), List.of(id("village_plains")));
        Registry<Level> dimensions = new Registry<>(Registries.DIMENSION);
        registryAccess = new RegistryAccess.ImmutableRegistryAccess(List.of(biomes, structures, dimensions));
        List<StructureStart> starts = List.of(new StructureStart(village, new ChunkPos(-3, -3), new BoundingBox(-48, 63, -48, -17, 75, -17)));
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, registryAccess, getWorldPath().resolve("data"), starts);
        levels.put(Level.OVERWORLD, overworld);
        Registry.register(dimensions, Level.OVERWORLD.identifier(), overworld);
        CompoundTag saved = readWorld();
        overworld.setGameTime(saved.getLongOr("GameTime", 0L));
        overworld.setDayTime(saved.getLongOr("DayTime", 0L));
        loadBlocks(overworld, saved);
        overworld.updateLoadedChunks();
        overworld.allBlockEntities().forEach((pos, blockEntity) -> {
            if (!overworld.isLoaded(pos)) blockEntity.setRemoved();
        });
        // Listeners always see the integrated selection here, never the dedicated one, whatever
        // environment they check for.
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(),
                CommandBuildContext.simple(registryAccess, FeatureFlags.DEFAULT_FLAGS), Commands.CommandSelection.INTEGRATED);
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        loadEntities(overworld, saved);
    }

    public ServerPlayer addPlayer(String name, int opLevel) {
        ServerLevel level = overworld();
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        player.setPermissions(PermissionSet.ofLevel(opLevel));
        BlockPos spawn = level.getRespawnPosition();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        playerList.placeNewPlayer(player, level);
        return player;
    }

    public void tickServer() {
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (int n = tasks.size(); n > 0 && !tasks.isEmpty(); n--) tasks.poll().run();
        if (tickCount % 6000 == 0) saveAll();
    }

    public void saveAll() {
        for (ServerLevel level : getAllLevels()) level.getDataStorage().saveAndJoin();
        writeWorld(overworld());
    }

    public void stop() {
        if (!running) return;
        running = false;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        saveAll();
        for (ServerLevel level : getAllLevels()) {
            for (Entity entity : level.getAllEntities()) entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            level.unloadAllChunks();
            ServerLevelEvents.UNLOAD.invoker().onLevelUnload(this, level);
        }
        tasks.clear();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    private static Identifier id(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    private Path worldFile() {
        return getWorldPath().resolve("level.snbt");
    }

    private CompoundTag readWorld() {
        try {
            return Files.isRegularFile(worldFile()) ? TagParser.parseCompoundFully(Files.readString(worldFile(), StandardCharsets.UTF_8)) : new CompoundTag();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + worldFile(), e);
        }
    }

    private void writeWorld(ServerLevel level) {
        CompoundTag root = new CompoundTag();
        root.putLong("GameTime", level.getGameTime());
        root.putLong("DayTime", level.getDayTime());
        ListTag blocks = new ListTag();
        level.changedBlocks().forEach((pos, state) -> {
            CompoundTag row = position(pos);
            row.putString("Id", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
            BlockEntity blockEntity = level.allBlockEntities().get(pos);
            if (blockEntity != null) {
                TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registryAccess);
                blockEntity.saveWithoutMetadata(output);
                row.put("BlockEntity", output.buildResult());
            }
            blocks.add(row);
        });
        root.put("Blocks", blocks);
        ListTag entities = new ListTag();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof ServerPlayer) continue;
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registryAccess);
            if (entity.save(output)) entities.add(output.buildResult());
        }
        root.put("Entities", entities);
        try {
            Files.createDirectories(worldFile().getParent());
            Path temp = worldFile().resolveSibling("level.snbt.tmp");
            Files.writeString(temp, root.toString(), StandardCharsets.UTF_8);
            Files.move(temp, worldFile(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static CompoundTag position(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("X", pos.getX());
        tag.putInt("Y", pos.getY());
        tag.putInt("Z", pos.getZ());
        return tag;
    }

    private void loadBlocks(ServerLevel level, CompoundTag saved) {
        ListTag blocks = saved.getListOrEmpty("Blocks");
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag row = (CompoundTag) blocks.get(i);
            Block block = BuiltInRegistries.BLOCK.getValue(Identifier.tryParse(row.getStringOr("Id", "")));
            if (block == null) continue;
            BlockPos pos = new BlockPos(row.getIntOr("X", 0), row.getIntOr("Y", 0), row.getIntOr("Z", 0));
            BlockState state = block.defaultBlockState();
            level.setBlock(pos, state, 0);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity != null && row.contains("BlockEntity")) {
                blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess, row.getCompoundOrEmpty("BlockEntity")));
            }
        }
    }

    private void loadEntities(ServerLevel level, CompoundTag saved) {
        ListTag entities = saved.getListOrEmpty("Entities");
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag tag = (CompoundTag) entities.get(i);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.tryParse(tag.getStringOr("id", "")));
            Entity entity = type == null ? null : type.create(level, new EntitySpawnRequest(EntitySpawnReason.LOAD, true));
            if (entity == null) continue;
            entity.load(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess, tag));
            level.addFreshEntity(entity);
        }
    }
}
