// Stand-in for lorvifen_warfare's net.lorvifen.tacznpcfire.EntityCloneStorage: clone templates saved as
// config/lorvifen_warfare/clones/<id>.json {"name", "kind", "requiredMods", "entityNbt" (SNBT)} (plain, for running the mod here).
package net.lorvifen.tacznpcfire;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.nbt.TagParser;

public final class EntityCloneStorage {
    private static Path root() { return FabricLoader.getInstance().getConfigDir().resolve("lorvifen_warfare/clones"); }

    public static List<EntityCloneSummary> list() throws Exception {
        List<EntityCloneSummary> out = new ArrayList<>();
        if (!Files.isDirectory(root())) return out;
        try (Stream<Path> files = Files.list(root())) {
            for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                EntityCloneTemplate template = load(file.getFileName().toString().replaceFirst("\\.json$", ""));
                out.add(new EntityCloneSummary(template.templateId(), template.name()));
            }
        }
        return out;
    }

    public static EntityCloneTemplate load(String id) throws Exception {
        Path file = root().resolve(id + ".json").normalize();
        if (!file.startsWith(root()) || !Files.isRegularFile(file)) throw new IllegalArgumentException("clone_missing:" + id);
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        List<String> mods = new ArrayList<>();
        if (json.has("requiredMods")) for (JsonElement mod : json.getAsJsonArray("requiredMods")) mods.add(mod.getAsString());
        return new EntityCloneTemplate(id, json.has("name") ? json.get("name").getAsString() : id,
            EntityCloneKind.valueOf(json.has("kind") ? json.get("kind").getAsString() : "MOB"), List.copyOf(mods),
            TagParser.parseCompoundFully(json.get("entityNbt").getAsString()));
    }
}
