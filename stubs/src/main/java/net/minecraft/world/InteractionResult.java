// Stand-in for Minecraft's net.minecraft.world.InteractionResult (plain, for building and running the mod here).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, SUCCESS_SERVER, CONSUME, FAIL, PASS, TRY_WITH_EMPTY_HAND;

}
