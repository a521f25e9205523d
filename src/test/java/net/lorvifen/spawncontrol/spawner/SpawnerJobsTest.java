/*
 * Drives the spawner block, item and entity through player commands on a started host, checking
 * registration, placement and breaking, trigger kinds, limits, position rules and health-based
 * destruction. place turns a definition string into a configured item and uses it the way a player
 * would, and owned finds mobs by the owner tag SpawnerRuntime writes. Instance fields such as
 * status, total and health are read directly after ticking. One case restarts on the same
 * directory to check that the spawner's identity, total and owned mobs survive.
 */
package net.lorvifen.spawncontrol.spawner;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.StreamSupport;

import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.platform.SpawnEntityData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnerJobsTest {
    /**
     * Opens a spawn object with no vertical range and 32 attempts per entity, and is left
     * unclosed. Callers append more members and must close both the spawn object and the outer
     * object, hence their trailing "}}".
     */
    static final String STEADY = "spawn:{verticalRange:0,attemptsPerEntity:32";

    /** Places a spawner item carrying this definition at (x, 64, z) as the player would. */
    static SpawnerInstance place(StandInHost host, int x, int z, String json) throws Exception {
        // Uses the block below, so the spawner lands at y 64. A health spawner becomes an entity
        // with air at that block, so when no block entity is found, the spawner entity standing on
        // that block is used; orElseThrow fails the case if neither exists.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, SpawnerItem.configured(SpawnerDefinition.parse(json)));
        host.run("use " + x + " 63 " + z);
        if (host.server.overworld().getBlockEntity(new BlockPos(x, 64, z)) instanceof SpawnerBlockEntity be) return be.instance();
        return all(host).stream().filter(e -> e instanceof SpawnerEntity && e.blockPosition().equals(new BlockPos(x, 64, z)))
            .map(e -> ((SpawnerEntity) e).instance()).findFirst().orElseThrow();
    }

    static List<Entity> all(StandInHost host) {
        return StreamSupport.stream(host.server.overworld().getAllEntities().spliterator(), false).toList();
    }

    /**
     * Matches the owner tag against the spawner id's string form; entities without spawn data
     * never match.
     */
    static List<Entity> owned(StandInHost host, SpawnerInstance s) {
        return all(host).stream().filter(e -> {
            CompoundTag tag = SpawnEntityData.peek(e);
            return tag != null && tag.getStringOr(SpawnerRuntime.OWNER_TAG, "").equals(s.id.toString());
        }).toList();
    }

    /**
     * Only dropped spawner items that carry data count, each parsed back from its stored
     * definition string. A plain drop without data is filtered out.
     */
    static List<SpawnerDefinition> drops(StandInHost host) {
        return all(host).stream().filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).getItem())
            .filter(i -> i.is(SpawnerRegistry.ITEM.get()) && SpawnerItem.data(i) != null)
            .map(i -> SpawnerDefinition.parse(SpawnerItem.data(i).getStringOr("SpawnerDefinition", ""))).toList();
    }

    /**
     * Compares the sound ids recorded on the player.
     */
    static boolean heard(ServerPlayer player, String sound) {
        return player.sounds.stream().anyMatch(s -> s.sound().location().toString().equals(sound));
    }

    @Test
    void registeredAndInTheSpawnEggsTab(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        Identifier id = Identifier.fromNamespaceAndPath("drm_spawn_control", "spawner");
        // The same id must resolve to this mod's block, item, block entity type and entity type.
        assertSame(SpawnerRegistry.BLOCK.get(), BuiltInRegistries.BLOCK.getValue(id));
        assertSame(SpawnerRegistry.ITEM.get(), BuiltInRegistries.ITEM.getValue(id));
        assertSame(SpawnerRegistry.BLOCK_ENTITY.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id));
        assertSame(SpawnerRegistry.ENTITY.get(), BuiltInRegistries.ENTITY_TYPE.getValue(id));
        // Rebuilds the creative tab contents so the membership checks see the current items.
        CreativeModeTabs.tryRebuildTabContents(null, true, null);
        ItemStack item = new ItemStack(SpawnerRegistry.ITEM.get());
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.SPAWN_EGGS).contains(item));
        assertFalse(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.COMBAT).contains(item));
        host.quit();
    }

    @Test
    void placingConfiguresTheBlockAndBreakingDropsTheConfiguredItem(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        host.run("hold drm_spawn_control:spawner");
        // A held spawner with no definition places a disabled spawner.
        host.run("use 2 63 2");
        SpawnerInstance plain = ((SpawnerBlockEntity) host.server.overworld().getBlockEntity(new BlockPos(2, 64, 2))).instance();
        assertFalse(plain.definition.bool("enabled"));
        assertEquals("disabled", plain.status);

        // The definition omits "enabled", yet the placed spawner reads it as true.
        SpawnerInstance s = place(host, 6, 2, "{name:Crypt,destruction:{dropSpawnerItem:true,breakSound:{enabled:true}}}");
        assertEquals("Crypt", s.definition.string("name"));
        assertTrue(s.definition.bool("enabled"));
        // Breaking returns the Crypt definition as a dropped item and plays the configured stone
        // break sound.
        host.run("break 6 64 2");
        assertTrue(host.server.overworld().getBlockState(new BlockPos(6, 64, 2)).isAir());
        assertEquals(List.of("Crypt"), drops(host).stream().map(d -> d.string("name")).toList());
        assertTrue(heard(host.player, "minecraft:block.stone.break"));
        host.run("break 2 64 2");
        assertEquals(1, drops(host).size(), "without dropItem only the plain block drop");
        host.quit();
    }

    @Test
    void timedSpawningKeepsRangesAndLimitsAndItsLedgerAcrossARestart(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        // Interval fixed at 20 ticks, range 8 in and 12 out, batches of 2, at most 3 alive and 5
        // ever. Trace: 2 at the first tick, 1 more twenty ticks later to reach 3, and the status
        // becomes "limit".
        SpawnerInstance s = place(host, 4, 4, "{trigger:{initialDelayTicks:1,minIntervalTicks:20,maxIntervalTicks:20},"
            + "activation:{maxRange:8,exitRange:12}," + STEADY + ",count:2,maxOwned:3,maxTotal:5}}");
        host.run("tick 60");
        assertEquals(3, owned(host, s).size(), "two, then one up to maxAlive");
        assertEquals("limit", s.status);
        host.run("/kill " + owned(host, s).get(0).getUUID());
        host.run("tick 25");
        // The kill frees a slot, the next interval fills it, and total reaches 4.
        assertEquals(3, owned(host, s).size(), "a freed slot is filled again");
        assertEquals(4, s.total);

        // At (40, 40) the player is past the 12-block exit range, so the status turns to no_player
        // and the freed slot stays empty.
        host.run("tp 40 64 40");
        host.run("tick 10");
        assertEquals("no_player", s.status);
        host.run("/kill " + owned(host, s).get(0).getUUID());
        host.run("tick 40");
        assertEquals(2, owned(host, s).size(), "nothing spawns with the player past exitRange");
        // Back in range with 2 alive, one more spawns, total hits 5, and further kills are never
        // refilled.
        host.run("tp 0.5 64 0.5");
        host.run("tick 40");
        assertEquals(5, s.total);
        assertEquals("limit_total", s.status);
        assertEquals(3, owned(host, s).size());
        host.run("/kill " + owned(host, s).get(0).getUUID());
        host.run("tick 40");
        assertEquals(5, s.total, "maxTotal stops it for good");
        host.quit();

        StandInHost again = StandInHost.start(run.toString(), "--op");
        again.run("tick 40");
        // After the restart, the block's instance keeps its id and total, and both the runtime
        // ledger and the world report the 2 survivors.
        SpawnerInstance back = ((SpawnerBlockEntity) again.server.overworld().getBlockEntity(new BlockPos(4, 64, 4))).instance();
        assertEquals(s.id, back.id);
        assertEquals(5, back.total);
        assertEquals(2, SpawnerRuntime.owned(back));
        assertEquals(2, owned(again, back).size());
        again.quit();
    }

    @Test
    void entryClearedAndTimeTriggersEachWaitForTheirMoment(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        String timed = "{trigger:{initialDelayTicks:1,minIntervalTicks:20,maxIntervalTicks:20,kind:";
        // entry fires once each time the player comes into range, cleared fires only after all its
        // mobs are gone, and time fires one batch per day.
        SpawnerInstance entry = place(host, 4, 4, timed + "entry},activation:{maxRange:8,exitRange:8}," + STEADY + "}}");
        SpawnerInstance cleared = place(host, 30, 4, timed + "cleared},activation:{requirePlayer:false}," + STEADY + ",count:2}}");
        SpawnerInstance daily = place(host, 4, 30, timed + "time},activation:{requirePlayer:false}," + STEADY + "}}");
        host.run("tick 60");
        assertEquals(List.of(1, 2, 1), List.of(owned(host, entry).size(), owned(host, cleared).size(), owned(host, daily).size()));
        // Leaving and returning counts as a new entry, and killing one of cleared's two mobs is
        // not enough to trigger it.
        host.run("tp 40 64 -40");
        host.run("tick 10");
        host.run("tp 0.5 64 0.5");
        for (Entity e : owned(host, cleared).subList(0, 1)) host.run("/kill " + e.getUUID());
        host.run("tick 40");
        assertEquals(2, owned(host, entry).size(), "one spawn per visit");
        assertEquals(1, owned(host, cleared).size(), "cleared waits until every owned mob is gone");
        assertEquals(1, owned(host, daily).size(), "one batch a day");
        host.run("/kill " + owned(host, cleared).get(0).getUUID());
        // Day time 25000 lies past one 24000-tick day, so the time trigger fires again. With both
        // of its mobs dead, cleared spawns a new pair.
        host.server.overworld().setDayTime(25_000);
        host.run("tick 40");
        assertEquals(2, owned(host, cleared).size());
        assertEquals(2, owned(host, daily).size());
        host.quit();
    }

    @Test
    void positionRulesAndTheWeightedPoolDecideWhatSpawnsWhere(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        String timed = "{trigger:{initialDelayTicks:1},activation:{requirePlayer:false}," + STEADY + ",count:3,";
        // A source of weight 0 is never picked, so all three spawns are pigs.
        SpawnerInstance pigs = place(host, 4, 4, timed + "maxOwned:3},sources:[{id:'minecraft:zombie',weight:0},{id:'minecraft:pig',weight:2}]}");
        // Water placement, the desert biome and a 65-block minimum height all find no spot here
        // and report no_space.
        SpawnerInstance wet = place(host, -6, 4, timed + "placement:water}}");
        SpawnerInstance desert = place(host, 4, -6, timed + "biome:'minecraft:desert'}}");
        SpawnerInstance high = place(host, -6, -6, timed + "minHeight:65}}");
        // Air placement with a minimum of 65 and 3 blocks of vertical range puts mobs in mid-air.
        SpawnerInstance air = place(host, 14, 4, "{trigger:{initialDelayTicks:1},activation:{requirePlayer:false},spawn:{placement:air,minHeight:65,verticalRange:3,count:3}}");
        host.run("tick 30");
        assertEquals(List.of(EntityType.PIG, EntityType.PIG, EntityType.PIG), owned(host, pigs).stream().map(Entity::getType).toList());
        for (SpawnerInstance none : List.of(wet, desert, high)) {
            assertEquals(List.of(), owned(host, none));
            assertEquals("no_space", none.status);
        }
        assertFalse(owned(host, air).isEmpty());
        assertTrue(owned(host, air).stream().allMatch(e -> e.getY() >= 65), "in mid-air, where ground placement finds no space");
        host.quit();
    }

    @Test
    void redstoneEdgeReachesABlockSpawner(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        SpawnerInstance s = place(host, 4, 4, "{trigger:{kind:redstone_edge},activation:{requirePlayer:false}," + STEADY + "}}");
        host.run("tick 30");
        assertEquals(0, owned(host, s).size(), "no edge, no spawn");
        // The redstone block goes next to the spawner. Its steady signal is one rising edge, so it
        // spawns exactly once.
        host.run("hold minecraft:redstone_block");
        host.run("use 5 63 4");
        host.run("tick 3");
        assertEquals(1, owned(host, s).size());
        host.run("tick 60");
        assertEquals(1, owned(host, s).size(), "a steady signal spawns once");
        host.quit();
    }

    @Test
    void healthSpawnerTakesHitsShowsFeedbackDropsOnDeathAndNotOnKill(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        // Health destruction with 2 hit points, an item drop, a boss bar and a hit sound. Placing
        // it leaves an entity and no block.
        String health = "{activation:{requirePlayer:false},destruction:{kind:health,maxHealth:2,dropSpawnerItem:true,"
            + "bossBar:{enabled:true},hitSound:{enabled:true}}}";
        SpawnerInstance killed = place(host, 8, 8, health);
        assertInstanceOf(SpawnerEntity.class, killed.host);
        assertTrue(host.server.overworld().getBlockState(new BlockPos(8, 64, 8)).isAir());
        // /kill removes the entity without a drop or a boss bar.
        host.run("/kill @n");
        assertTrue(((Entity) killed.host).isRemoved());
        assertEquals(List.of(), drops(host), "/kill drops nothing");
        assertEquals(0, host.player.bossBars.size());

        SpawnerInstance s = place(host, 4, 4, health);
        assertEquals(1, host.player.bossBars.size(), "the viewer sees the boss bar");
        assertEquals(1.0F, host.player.bossBars.iterator().next().getProgress());
        // The first hit takes health from 2 to 1, so progress is 0.5. The immediate second hit
        // falls inside the cooldown and changes nothing.
        host.run("attack 4 64 4");
        host.run("attack 4 64 4");
        assertEquals(1.0F, s.health, "second hit inside the cooldown is ignored");
        assertEquals(0.5F, host.player.bossBars.iterator().next().getProgress());
        assertEquals(1, host.player.particles.size());
        assertTrue(heard(host.player, "minecraft:block.stone.hit"));
        // After 10 ticks the third hit lands, removes the spawner, clears the bar and drops one
        // configured item.
        host.run("tick 10");
        host.run("attack 4 64 4");
        assertTrue(((Entity) s.host).isRemoved());
        assertEquals(0, host.player.bossBars.size());
        assertEquals(1, drops(host).size());
        host.quit();
    }
}
