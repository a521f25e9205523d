/*
 * Checks, for each named step that ProfileEvaluator reports, one passing case and one failing case
 * in the overworld of a StandInHost. profile turns a JSON fragment into a one-profile document.
 * verdict evaluates that profile at a position, with the host's player as the only player, and
 * returns one step's verdict. The test first fixes the day time and places a stone block and a
 * water block. It then runs a table of rows, moves the world border, and finally evaluates with no
 * position.
 */
package net.lorvifen.spawncontrol.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each check of ProfileEvaluator passing and failing on the stand-in world (player at 0.5 64 0.5, village at -48..-17). */
class ServerConditionTest {
    /**
     * The base JSON already sets enabled true and minPlayerDistance 0, and fields is pasted in
     * after it, so every fragment must be empty or start with a comma.
     */
    static SpawnProfile profile(String fields) {
        return SpawnControlDocument.fromJson("{\"profiles\":[{\"id\":\"p\",\"enabled\":true,\"minPlayerDistance\":0" + fields + "}]}").profiles.get(0);
    }

    /**
     * Returns "absent" rather than "FAIL" when no step has that name, so a check that was skipped
     * cannot pass for one that failed.
     */
    static String verdict(ServerLevel level, StandInHost host, String fields, BlockPos pos, String check) {
        return ProfileEvaluator.evaluate(level, profile(fields), pos, List.of(host.player), true).steps().stream()
            .filter(step -> step.name().equals(check)).map(step -> step.passed() ? "PASS" : "FAIL").findFirst().orElse("absent");
    }

    @Test
    void eachConditionPassesAndFails(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        try {
            ServerLevel level = host.server.overworld();
            // 6000 lies inside the 5000..7000 window of the passing Time row, and the row with
            // startTime 13000 and endTime 1000 must reject it.
            level.setDayTime(6000);
            // The stone sits two blocks above cave, and the Light row with maxLight 7 and the CAVE
            // placement row both expect cave to pass.
            level.setBlock(new BlockPos(10, 66, 0), Blocks.STONE.defaultBlockState(), 3);
            // The water occupies the water position itself, which the WATER placement row expects
            // to pass and open to fail.
            level.setBlock(new BlockPos(12, 64, 0), Blocks.WATER.defaultBlockState(), 3);
            // open lies between 4 and 6 blocks from the player, so it passes 4..6 and fails
            // maxPlayerDistance 4. high is six blocks up, so it fails the default placement and
            // passes AIR.
            BlockPos open = new BlockPos(5, 64, 0), high = new BlockPos(5, 70, 0), cave = new BlockPos(10, 64, 0), water = new BlockPos(12, 64, 0);
            // village falls inside the village span -48..-17 on both axes, and the rows expect
            // desert to be in minecraft:desert and open not to be.
            BlockPos village = new BlockPos(-30, 64, -30), desert = new BlockPos(100, 64, 0);
            // Each row holds the step name, the JSON fragment, the position and the expected
            // verdict. A position at x 5000 is used as one whose chunk is not loaded.
            Object[][] rows = {
                {"Enabled", "", open, "PASS"}, {"Enabled", ",\"enabled\":false", open, "FAIL"},
                {"Dimension", ",\"dimensionIds\":[\"minecraft:overworld\"]", open, "PASS"}, {"Dimension", ",\"dimensionIds\":[\"minecraft:the_nether\"]", open, "FAIL"},
                {"Time", ",\"startTime\":5000,\"endTime\":7000", open, "PASS"}, {"Time", ",\"startTime\":13000,\"endTime\":1000", open, "FAIL"},
                {"Loaded Chunk", "", open, "PASS"}, {"Loaded Chunk", "", new BlockPos(5000, 64, 0), "FAIL"},
                {"Y", ",\"minY\":60,\"maxY\":64", open, "PASS"}, {"Y", ",\"minY\":65", open, "FAIL"},
                {"Biome", ",\"biomeIds\":[\"minecraft:desert\"]", desert, "PASS"}, {"Biome", ",\"biomeIds\":[\"minecraft:desert\"]", open, "FAIL"},
                {"Biome", ",\"biomeIds\":[\"#minecraft:is_overworld\"],\"excludedBiomes\":[\"minecraft:desert\"]", open, "PASS"},
                {"Biome", ",\"biomeIds\":[\"#minecraft:is_overworld\"],\"excludedBiomes\":[\"minecraft:desert\"]", desert, "FAIL"},
                {"Structure", ",\"structures\":[\"#minecraft:village\"]", village, "PASS"}, {"Structure", ",\"structures\":[\"#minecraft:village\"]", open, "FAIL"},
                {"Structure", ",\"excludedStructures\":[\"minecraft:village_plains\"]", open, "PASS"},
                {"Structure", ",\"excludedStructures\":[\"minecraft:village_plains\"]", village, "FAIL"},
                {"Light", ",\"maxLight\":7", cave, "PASS"}, {"Light", ",\"maxLight\":7", open, "FAIL"},
                {"Player Distance", ",\"minPlayerDistance\":4,\"maxPlayerDistance\":6", open, "PASS"},
                {"Player Distance", ",\"minPlayerDistance\":4", new BlockPos(0, 64, 0), "FAIL"},
                {"Player Distance", ",\"maxPlayerDistance\":4", open, "FAIL"},
                {"Placement", "", open, "PASS"}, {"Placement", "", high, "FAIL"},
                {"Placement", ",\"placement\":\"AIR\"", high, "PASS"}, {"Placement", ",\"placement\":\"AIR\"", open, "FAIL"},
                {"Placement", ",\"placement\":\"CAVE\"", cave, "PASS"}, {"Placement", ",\"placement\":\"CAVE\"", open, "FAIL"},
                {"Placement", ",\"placement\":\"WATER\"", water, "PASS"}, {"Placement", ",\"placement\":\"WATER\"", open, "FAIL"}};
            // The message joins the step name, the fragment and the position, so a failure shows
            // which row broke.
            for (Object[] row : rows)
                assertEquals(row[3], verdict(level, host, (String) row[1], (BlockPos) row[2], (String) row[0]), row[0] + " " + row[1] + " at " + row[2]);
            assertEquals("PASS", verdict(level, host, "", open, "World Border"));
            // Moving the border centre to x 5000 turns open from PASS to FAIL, so the World Border
            // step reads the live border.
            level.getWorldBorder().setCenter(5000, 0);
            assertEquals("FAIL", verdict(level, host, "", open, "World Border"));
            // With a null position and false as the last argument, only Enabled, Dimension and
            // Time are reported, in that order, and every position-based step is left out.
            assertEquals(List.of("Enabled", "Dimension", "Time"), ProfileEvaluator.evaluate(level, profile(""), null, List.of(host.player), false)
                .steps().stream().map(EvaluationResult.Step::name).toList(), "without a position only the cheap checks run");
        } finally {
            // Quitting in finally shuts the host down even when an assertion throws, so the next
            // test can start its own host.
            host.quit();
        }
    }
}
