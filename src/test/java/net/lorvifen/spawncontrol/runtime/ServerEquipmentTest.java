/*
 * Calls EquipmentService.apply on a zombie and a pig from a StandInHost server with equipment
 * settings that cannot be applied. Each call must throw IllegalArgumentException with a message
 * naming the problem. The zombie's mainhand bow must stay in place after every failure.
 */
package net.lorvifen.spawncontrol.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.lorvifen.spawncontrol.profile.EquipmentSettings;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J18 errors: equipment that cannot be put on a mob is refused before any slot changes. */
class ServerEquipmentTest {
    /**
     * Parses the slot JSON through a full document so the settings are normalised the same way a
     * loaded profile would be.
     */
    static EquipmentSettings settings(String slots) {
        return SpawnControlDocument.fromJson("{\"profiles\":[{\"equipment\":{\"slots\":{" + slots + "}}}]}").profiles.get(0).equipment;
    }

    @Test
    void equipmentThatDoesNotFitIsRefusedAndLeavesTheMobAlone(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        try {
            Mob zombie = (Mob) EntityType.ZOMBIE.create(host.server.overworld(), new EntitySpawnRequest(EntitySpawnReason.LOAD, true));
            Mob pig = (Mob) EntityType.PIG.create(host.server.overworld(), new EntitySpawnRequest(EntitySpawnReason.LOAD, true));
            // The bow is the marker: if any slot were written before validation failed, the
            // mainhand would hold the sword instead.
            zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
            // Every row starts with a valid sword for the mainhand, so a good slot comes before
            // the bad one and must still not be applied.
            String sword = "\"mainhand\":{\"mode\":\"SET\",\"pool\":[{\"item\":\"minecraft:iron_sword\"}]},";
            String[][] rows = {
                {sword + "\"head\":{\"mode\":\"SET\",\"pool\":[{\"item\":\"minecraft:iron_sword\"}]}", "INCOMPATIBLE EQUIPMENT: head / minecraft:iron_sword"},
                {sword + "\"offhand\":{\"mode\":\"SET\",\"pool\":[{\"item\":\"minecraft:stick\",\"nbt\":\"{damage:3}\"}]}", "equipment requires modern stack components"},
                {sword + "\"feet\":{\"mode\":\"SET\",\"pool\":[]}", "EMPTY EQUIPMENT POOL: feet"},
                {sword + "\"chest\":{\"mode\":\"SET\",\"pool\":[{\"item\":\"minecraft:mithril\"}]}", "MISSING ITEM: minecraft:mithril"}};
            for (String[] row : rows) {
                EquipmentSettings settings = settings(row[0]);
                // The exception message is compared exactly, so each row's expected text is the
                // reason shown for that failure.
                assertEquals(row[1], assertThrows(IllegalArgumentException.class, () -> EquipmentService.apply(zombie, settings)).getMessage());
                assertEquals(Items.BOW, zombie.getItemBySlot(EquipmentSlot.MAINHAND).getItem(), "no slot changed");
            }
            // A pig given a head item fails on the slot itself, and the message names the entity
            // type and the slot.
            assertEquals("UNSUPPORTED EQUIPMENT SLOT: minecraft:pig / head", assertThrows(IllegalArgumentException.class,
                () -> EquipmentService.apply(pig, settings("\"head\":{\"mode\":\"SET\",\"pool\":[{\"item\":\"minecraft:iron_helmet\"}]}"))).getMessage());
        } finally {
            host.quit();
        }
    }
}
