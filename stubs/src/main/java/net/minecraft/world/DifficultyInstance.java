// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance (plain, for building and running the mod here).
package net.minecraft.world;

public class DifficultyInstance {
    private final float effectiveDifficulty;

    public DifficultyInstance(float effectiveDifficulty) { this.effectiveDifficulty = effectiveDifficulty; }

}
