// Stand-in for DRM's NPC API net.lorvifen.gameeditor.api.npc.NpcActorAccess (plain, for running the mod here).
package net.lorvifen.gameeditor.api.npc;

import com.google.gson.JsonObject;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.BlockPos;

public interface NpcActorAccess {
    enum Capability { SETTINGS, HOME }

    Set<Capability> capabilities();

    JsonObject settings();

    Runnable prepareSettings(JsonObject patch);

    Optional<BlockPos> home();

    void setHome(BlockPos home);
}
