// Stand-in for Immersive Vehicles' 1.21 interface mcinterface1211.InterfaceLoader: registers the builder entity (plain, for running the mod here).
package mcinterface1211;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class InterfaceLoader implements ModInitializer {
    @Override public void onInitialize() { Registry.register(BuiltInRegistries.ENTITY_TYPE, BuilderEntityExisting.ID, BuilderEntityExisting.E_TYPE2.get()); }
}
