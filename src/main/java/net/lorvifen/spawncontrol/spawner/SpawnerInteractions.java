/*
 * Registers hooks so that using a spawner block entity or spawner entity while holding the editor
 * tool opens the spawner editor. It also adds the spawner item to the spawn-eggs creative tab.
 * Both use hooks run in a custom phase ordered before the default phase, and they share open(),
 * which checks edit permission and calls SpawnerNetwork.open only on the server side.
 */
package net.lorvifen.spawncontrol.spawner;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;

public final class SpawnerInteractions {
	public static void register() {
        var phase = Identifier.fromNamespaceAndPath("drm_spawn_control", "target_editor");
        // Ordering the custom phase before DEFAULT_PHASE runs these handlers first, and a non-PASS
        // result keeps later listeners from handling the click.
        UseBlockCallback.EVENT.addPhaseOrdering(phase, Event.DEFAULT_PHASE);
        UseEntityCallback.EVENT.addPhaseOrdering(phase, Event.DEFAULT_PHASE);
        UseBlockCallback.EVENT.register(phase, (player, level, hand, hit) -> {
            if (!SpawnerPermissions.usesEditorTool(player, hand)) return InteractionResult.PASS;
			var blockEntity = level.getBlockEntity(hit.getBlockPos());
			// Anything other than a SpawnerBlockEntity passes through untouched.
			return blockEntity instanceof SpawnerBlockEntity host ? open(player, host.instance()) : InteractionResult.PASS;
		});
        UseEntityCallback.EVENT.register(phase, (player, level, hand, target, hit) -> {
            if (!SpawnerPermissions.usesEditorTool(player, hand) || !(target instanceof SpawnerEntity host)) return InteractionResult.PASS;
			return open(player, host.instance());
		});
        CreativeModeTabEvents.MODIFY_OUTPUT_ALL.register((tab, output) -> {
			var id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
            // getKey can return null for an unregistered tab, hence the check.
            if (id != null && id.equals(CreativeModeTabs.SPAWN_EGGS.identifier())) output.accept(SpawnerRegistry.ITEM.get());
		});
	}

    private static InteractionResult open(Player player, SpawnerInstance state) {
        if (!SpawnerPermissions.canEdit(player)) return InteractionResult.FAIL;
        if (player instanceof ServerPlayer server) SpawnerNetwork.open(server, state);
        // Returns SUCCESS on both sides once permission passes; the network call happens only for
        // a ServerPlayer.
        return InteractionResult.SUCCESS;
	}
}
