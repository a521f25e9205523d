// Stand-in for Fabric Loader's net.fabricmc.loader.api.metadata.ModMetadata (plain, for building and running the mod here).
package net.fabricmc.loader.api.metadata;

public final class ModMetadata {
    private final String id;
    private final String name;

    public ModMetadata(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
