// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext (plain, for building and running the mod here).
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI, GROUND, FIXED
}
