// Stand-in for Minecraft's net.minecraft.network.syncher.SyncedDataHolder (plain, for building and running the mod here).
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
