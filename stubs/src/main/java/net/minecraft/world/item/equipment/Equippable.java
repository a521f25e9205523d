// Stand-in for Minecraft's net.minecraft.world.item.equipment.Equippable (plain, for building and running the mod here).
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot) {
}
