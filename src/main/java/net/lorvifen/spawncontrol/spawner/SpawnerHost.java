/*
 * Lets a spawner instance work with the world object that carries it, such as SpawnerEntity,
 * through calls for location, presence, display updates and removal.
 */
package net.lorvifen.spawncontrol.spawner;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public interface SpawnerHost {
	SpawnerInstance instance();
	Level anchorLevel();
	BlockPos anchorPosition();
	boolean present();
	void changed(boolean displayChanged);
	void removeBody();
	CompoundTag appearance();
}
