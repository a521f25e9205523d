/*
 * Takes over key binding sorting at the start of compareTo. Both mappings' category ids go to
 * LorvifenKeyCategoryOrder.compare, and any non-null result replaces the comparison outright.
 */
package net.lorvifen.spawncontrol.mixin;

import net.lorvifen.spawncontrol.client.LorvifenKeyCategoryOrder;
import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = KeyMapping.class, remap = false)
public abstract class LorvifenKeyCategoryMixin {
    @Inject(method = "compareTo(Lnet/minecraft/client/KeyMapping;)I", at = @At("HEAD"), cancellable = true)
    private void lorvifen$sortCategories(KeyMapping other, CallbackInfoReturnable<Integer> result) {
        var self = (KeyMapping) (Object) this;
        var order = LorvifenKeyCategoryOrder.compare(self.getCategory().id().toString(), other.getCategory().id().toString());
        // A null result leaves the pair to the normal compareTo body, which then runs unchanged.
        if (order != null) result.setReturnValue(order);
    }
}
