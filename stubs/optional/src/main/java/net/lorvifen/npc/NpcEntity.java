// Stand-in for lorvifen_npc's NPC entity (plain: an NPC actor with settings and a home, saved with the entity).
package net.lorvifen.npc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.lorvifen.gameeditor.api.npc.NpcActor;
import net.lorvifen.gameeditor.api.npc.NpcActorAccess;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class NpcEntity extends Mob implements NpcActor, NpcActorAccess {
    private JsonObject settings = JsonParser.parseString("{\"respawn\":{\"enabled\":true}}").getAsJsonObject();
    private BlockPos home;

    public NpcEntity(EntityType<? extends NpcEntity> type, Level level) { super(type, level); }

    void settings(JsonObject settings) { this.settings = settings.deepCopy(); }

    @Override public String providerId() { return "lorvifen_npc:actor"; }

    @Override public NpcActorAccess access() { return this; }

    @Override public Set<Capability> capabilities() { return EnumSet.allOf(Capability.class); }

    @Override public JsonObject settings() { return settings.deepCopy(); }

    @Override public Runnable prepareSettings(JsonObject patch) {
        JsonObject next = settings.deepCopy();
        merge(next, patch);
        return () -> settings = next;
    }

    private static void merge(JsonObject into, JsonObject patch) {
        for (Map.Entry<String, JsonElement> e : patch.entrySet())
            if (e.getValue().isJsonObject() && into.has(e.getKey()) && into.get(e.getKey()).isJsonObject()) merge(into.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject());
            else into.add(e.getKey(), e.getValue().deepCopy());
    }

    @Override public Optional<BlockPos> home() { return Optional.ofNullable(home); }

    @Override public void setHome(BlockPos home) { this.home = home; }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("NpcSettings", settings.toString());
        if (home != null) output.putLong("NpcHome", home.asLong());
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.getString("NpcSettings").ifPresent(text -> settings = JsonParser.parseString(text).getAsJsonObject());
        home = input.getLong("NpcHome").map(BlockPos::of).orElse(null);
    }
}
