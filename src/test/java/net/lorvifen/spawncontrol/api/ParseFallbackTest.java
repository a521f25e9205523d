package net.lorvifen.spawncontrol.api;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ParseFallbackTest {
    @Test
    void unknownTextFallsBack() {
        assertEquals(NativeSpawnPolicy.BLOCK_NATIVE, NativeSpawnPolicy.parse("block_Native"));
        assertEquals(NativeSpawnPolicy.KEEP_NATIVE, NativeSpawnPolicy.parse(null));
        assertEquals(NativeSpawnPolicy.KEEP_NATIVE, NativeSpawnPolicy.parse("block"));
        assertEquals(SpawnTargetKind.NPC_TEMPLATE, SpawnTargetKind.parse(" npc_Template "));
        assertEquals(SpawnTargetKind.ENTITY_TYPE, SpawnTargetKind.parse(null));
        assertEquals(SpawnTargetKind.ENTITY_TYPE, SpawnTargetKind.parse("npc"));
    }
}
