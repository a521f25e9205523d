// Stand-in for lorvifen_npc's mod initializer: the lorvifen_npc:npc entity, its actors and its saved templates
// (config/lorvifen_npc/templates/<group>/<name>.json: {"label": ..., "settings": {...}}) (plain, for running the mod here).
package net.lorvifen.npc;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.lorvifen.gameeditor.api.npc.NpcActor;
import net.lorvifen.gameeditor.api.npc.NpcActorRegistry;
import net.lorvifen.gameeditor.api.npc.NpcTemplateProvider;
import net.lorvifen.gameeditor.api.npc.NpcTemplateRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class NpcMod implements ModInitializer, NpcTemplateProvider {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("lorvifen_npc", "npc");
    public static final EntityType<NpcEntity> NPC = EntityType.Builder.<NpcEntity>of(NpcEntity::new, MobCategory.CREATURE).sized(0.6F, 1.95F)
        .build(ResourceKey.create(Registries.ENTITY_TYPE, ID));

    record Template(String id, String label, Boolean exact) implements NpcTemplateProvider.Template {}

    @Override public void onInitialize() {
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ID, NPC);
        NpcActorRegistry.register(entity -> entity instanceof NpcActor actor ? Optional.of(actor) : Optional.empty());
        NpcTemplateRegistry.register(this);
    }

    private static Path root() { return FabricLoader.getInstance().getConfigDir().resolve("lorvifen_npc/templates"); }

    @Override public String namespace() { return "lorvifen_npc"; }

    @Override public List<NpcTemplateProvider.Template> list(MinecraftServer server) {
        if (!Files.isDirectory(root())) return List.of();
        try (Stream<Path> files = Files.walk(root())) {
            return files.filter(p -> p.toString().endsWith(".json")).sorted().map(p -> {
                String path = root().relativize(p).toString().replace('\\', '/');
                JsonObject json = read(p);
                return (NpcTemplateProvider.Template) new Template("lorvifen_npc:" + path.substring(0, path.length() - 5),
                    json.has("label") ? json.get("label").getAsString() : path, !json.has("exact") || json.get("exact").getAsBoolean());
            }).toList();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    @Override public Prepared prepare(MinecraftServer server, String path) {
        Path file = root().resolve(path + ".json").normalize();
        if (!file.startsWith(root()) || !Files.isRegularFile(file)) throw new IllegalArgumentException("npc_template_missing:" + path);
        try {
            byte[] bytes = Files.readAllBytes(file);
            JsonObject json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            String fingerprint = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
            return new Prepared() {
                @Override public NpcEntity create(ServerLevel level) {
                    NpcEntity npc = NPC.create(level, EntitySpawnReason.LOAD);
                    if (json.has("settings")) npc.settings(json.getAsJsonObject("settings"));
                    return npc;
                }
                @Override public String fingerprint() { return fingerprint; }
                @Override public Integer estimatedBytes() { return bytes.length; }
            };
        } catch (Exception e) { throw new IllegalArgumentException("npc_template_unreadable:" + path, e); }
    }

    private static JsonObject read(Path file) {
        try { return JsonParser.parseString(Files.readString(file)).getAsJsonObject(); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
