/*
 * Decides who may edit spawners and whether a player's hand counts as the spawner editor tool;
 * each check returns false for a null player.
 */
package net.lorvifen.spawncontrol.spawner;

import net.lorvifen.spawncontrol.compat.drm.DrmCompat;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

public final class SpawnerPermissions {
    private SpawnerPermissions() {
    }

    /**
     * True for players in creative mode or players who hold the gamemaster command permission.
     */
    public static boolean canEdit(Player p) {
        return p != null && (p.isCreative() || p.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER));
    }

    /**
     * A recognised core item always counts, while sneaking with an empty hand counts only when the
     * compat check reports not loaded.
     */
    public static boolean usesEditorTool(Player p, InteractionHand h) {
        return holdsCore(p, h) || (!DrmCompat.isLoaded() && p != null && p.isShiftKeyDown() && p.getItemInHand(h).isEmpty());
    }

    public static boolean holdsCore(Player p, InteractionHand hand) {
        if (p == null) {
            return false;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(p.getItemInHand(hand).getItem());
        return id != null && id.getNamespace().equals("lorvifen_rpg_maker") && (id.getPath().equals("core") || id.getPath().equals("dialogue_editor"));
    }
}
