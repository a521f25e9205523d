/*
 * Gives every entity an extra compound tag that is created only when first needed. The tag is
 * saved under "SpawnControlData" and rebuilt on load. When that key is missing on load, matching
 * keys under the older "ForgeData"/"NeoForgeData" roots are carried over.
 */
package net.lorvifen.spawncontrol.mixin;

import java.util.List;

import net.lorvifen.spawncontrol.platform.PortNbt;
import net.lorvifen.spawncontrol.platform.SpawnEntityData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityDataMixin implements SpawnEntityData {
    
    @Unique private CompoundTag spawnControl$data;
    
    @Override
    public CompoundTag spawnControl$data(boolean create) { // create が true なら必要時に生成
        // Passing false returns null while no data exists, so read-only callers don't allocate a
        // tag on every entity.
        if (spawnControl$data == null && create) spawnControl$data = new CompoundTag();
        return spawnControl$data;
    }
    
    @Inject(method = "saveWithoutId", at = @At("RETURN"))
    private void spawnControl$save(ValueOutput output, CallbackInfo callback) { // データがある場合のみ保存
        // Storing a copy keeps later edits to the live tag out of the saved output. Empty tags are
        // not written at all.
        if (spawnControl$data != null && !spawnControl$data.isEmpty()) output.store("SpawnControlData", CompoundTag.CODEC, spawnControl$data.copy());
    }
    
    @Inject(method = "load", at = @At("TAIL"))
    private void spawnControl$load(ValueInput input, CallbackInfo callback) { // 無ければ旧形式のキーを引き継ぐ
        CompoundTag tag = PortNbt.read(input);
        // Data is replaced on every load, so nothing from an earlier state lingers. It stays null
        // when the key is absent, and the legacy check below only runs in that case.
        spawnControl$data = tag.getCompound("SpawnControlData").map(CompoundTag::copy).orElse(null);
        if (spawnControl$data != null) return;
        for (String root : List.of("ForgeData", "NeoForgeData")) {
            var old = tag.getCompoundOrEmpty(root);
            for (String key : old.keySet())
                if (key.startsWith("drm:") || key.startsWith("drm_spawn_control:") || key.equals("lorvifen_rpg_maker:spawner"))
                    spawnControl$data(true).put(key, old.get(key).copy());
        }
    }
}
