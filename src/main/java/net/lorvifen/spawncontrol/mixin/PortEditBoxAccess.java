/*
 * Exposes the private highlight position and maximum length of a text edit box through generated
 * accessors.
 */
package net.lorvifen.spawncontrol.mixin;

import net.minecraft.client.gui.components.EditBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EditBox.class)
public interface PortEditBoxAccess {
    @Accessor("highlightPos") int spawncontrol$highlight();
    @Accessor("maxLength") int spawncontrol$maxLength();

}
