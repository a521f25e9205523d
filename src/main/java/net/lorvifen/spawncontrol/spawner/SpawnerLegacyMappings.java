package net.lorvifen.spawncontrol.spawner;

import net.minecraft.core.registries.Registries;
import net.minecraftforge.registries.MissingMappingsEvent;

public final class SpawnerLegacyMappings {
    /**
     * Only "spawner" entries under the "lorvifen_rpg_maker" namespace are remapped to the current
     * registrations. Other missing entries are left unhandled. Each of the four registries gets
     * its own loop and target.
     */
    public static void missing(MissingMappingsEvent event) {
        for (var mapping : event.getMappings(Registries.f_256747_, "lorvifen_rpg_maker")) {
            if (mapping.getKey().m_135815_().equals("spawner")) mapping.remap(SpawnerRegistry.BLOCK.get());
        }

        for (var mapping : event.getMappings(Registries.f_256913_, "lorvifen_rpg_maker")) {
            if (mapping.getKey().m_135815_().equals("spawner")) mapping.remap(SpawnerRegistry.ITEM.get());
        }

        for (var mapping : event.getMappings(Registries.f_256922_, "lorvifen_rpg_maker")) {
            if (mapping.getKey().m_135815_().equals("spawner")) mapping.remap(SpawnerRegistry.BLOCK_ENTITY.get());
        }

        for (var mapping : event.getMappings(Registries.f_256939_, "lorvifen_rpg_maker")) {
            if (mapping.getKey().m_135815_().equals("spawner")) mapping.remap(SpawnerRegistry.ENTITY.get());
        }
    }
}
