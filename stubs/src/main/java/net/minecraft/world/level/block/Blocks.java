// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (plain, for building and running the mod here).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    private static final List<Block> ALL = new ArrayList<>();
    public static final Block AIR = register("air", Properties.of().air());
    public static final Block STONE = register("stone", Properties.of().strength(1.5F, 6.0F));
    public static final Block GRASS_BLOCK = register("grass_block", Properties.of().strength(0.6F));
    public static final Block DIRT = register("dirt", Properties.of().strength(0.5F));
    public static final Block COBBLESTONE = register("cobblestone", Properties.of().strength(2.0F, 6.0F));
    public static final Block OAK_PLANKS = register("oak_planks", Properties.of().strength(2.0F, 3.0F));
    public static final Block BEDROCK = register("bedrock", Properties.of().strength(-1.0F, 3_600_000.0F).pushReaction(PushReaction.BLOCK));
    public static final Block GLASS = register("glass", Properties.of().strength(0.3F).noOcclusion());
    public static final Block WATER = register("water", Properties.of().liquid(() -> Fluids.WATER).strength(100.0F));
    public static final Block LAVA = register("lava", Properties.of().liquid(() -> Fluids.LAVA).strength(100.0F).lightLevel(s -> 15));
    public static final Block GLOWSTONE = register("glowstone", Properties.of().strength(0.3F).lightLevel(s -> 15));
    public static final Block TORCH = register("torch", Properties.of().noCollision().strength(0.0F).lightLevel(s -> 14));
    public static final Block REDSTONE_BLOCK = register("redstone_block", Properties.of().strength(5.0F, 6.0F).signal(15));
    /**
     * A plain Block, so unlike the game's spawner it has no block entity; water and lava likewise
     * lack liquid behaviour.
     */
    public static final Block SPAWNER = register("spawner", Properties.of().strength(5.0F).noOcclusion());

    static {
        // Blocks join the registry only here, after all fields are built, whereas the game
        // registers each one inside register.
        for (Block block : ALL) Registry.register(BuiltInRegistries.BLOCK, block.properties().id().identifier(), block);
    }

    private Blocks() {
    }

    private static Block register(String name, Properties properties) {
        Block block = new Block(properties.setId(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name))));
        ALL.add(block);
        return block;
    }
}
