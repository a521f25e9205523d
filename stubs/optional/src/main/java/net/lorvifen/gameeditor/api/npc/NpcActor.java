// Stand-in for DRM's NPC API net.lorvifen.gameeditor.api.npc.NpcActor (plain, for running the mod here).
package net.lorvifen.gameeditor.api.npc;

public interface NpcActor {
    String providerId();

    NpcActorAccess access();
}
