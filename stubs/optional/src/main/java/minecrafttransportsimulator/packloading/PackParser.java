// Stand-in for Immersive Vehicles' minecrafttransportsimulator.packloading.PackParser: vehicle packs read from
// config/mts_packs/<packID>/<systemName>.json, each a JSONVehicle in JSON (plain, for running the mod here).
package minecrafttransportsimulator.packloading;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import minecrafttransportsimulator.items.instances.ItemVehicle;
import minecrafttransportsimulator.jsondefs.JSONVehicle;
import net.fabricmc.loader.api.FabricLoader;

public final class PackParser {
    public static List<Object> getAllPackItems() {
        Path root = FabricLoader.getInstance().getConfigDir().resolve("mts_packs");
        List<Object> items = new ArrayList<>();
        if (!Files.isDirectory(root)) return items;
        try (Stream<Path> files = Files.walk(root, 2)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                JSONVehicle definition = new Gson().fromJson(Files.readString(file), JSONVehicle.class);
                definition.packID = file.getParent().getFileName().toString();
                definition.systemName = file.getFileName().toString().replaceFirst("\\.json$", "");
                if (definition.name == null) definition.name = definition.systemName;
                for (JSONVehicle.SubDefinition sub : definition.definitions.isEmpty() ? List.of(new JSONVehicle.SubDefinition()) : definition.definitions)
                    items.add(new ItemVehicle(definition, sub));
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return items;
    }

    /**
     * Walks and parses every pack file on each call, whereas Immersive Vehicles looks up items
     * loaded once at startup; no match returns null.
     */
    public static Object getItem(String packID, String systemName, String subName) {
        for (Object item : getAllPackItems())
            if (item instanceof ItemVehicle v && v.definition.packID.equals(packID) && v.definition.systemName.equals(systemName) && v.subDefinition.subName.equals(subName)) return v;
        return null;
    }
}
