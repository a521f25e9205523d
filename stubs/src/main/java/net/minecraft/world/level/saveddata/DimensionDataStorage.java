// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage (plain, for building and running the mod here).
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    private Path file(SavedDataType<?> type) {
        // Files are SNBT text under a namespace folder, not the game's compressed .dat files.
        return dataFolder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".snbt");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            // Not marked dirty, so unsaved until marked; the game's computeIfAbsent marks new data
            // dirty.
            cache.put(type, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData data = cache.get(type);
        if (data == null && Files.isRegularFile(file(type))) {
            try {
                CompoundTag root = TagParser.parseCompoundFully(Files.readString(file(type), StandardCharsets.UTF_8));
                // dataFixType is unused, so no data fixing runs, and a bad file throws below
                // instead of being logged.
                data = type.codec().parse(NbtOps.INSTANCE, root.get("data")).getOrThrow();
                cache.put(type, data);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read saved data " + file(type), e);
            }
        }
        return (T) data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type, data);
        data.setDirty();
    }

    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        for (Map.Entry<SavedDataType<?>, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            SavedDataType<SavedData> type = (SavedDataType<SavedData>) entry.getKey();
            CompoundTag root = new CompoundTag();
            root.put("data", type.codec().encodeStart(NbtOps.INSTANCE, entry.getValue()).getOrThrow());
            try {
                Path target = file(type);
                Files.createDirectories(target.getParent());
                Path temp = target.resolveSibling(target.getFileName() + ".tmp");
                Files.writeString(temp, root.toString(), StandardCharsets.UTF_8);
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            entry.getValue().setDirty(false);
        }
    }
}
