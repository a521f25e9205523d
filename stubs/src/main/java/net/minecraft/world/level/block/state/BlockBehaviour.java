// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour (plain, for building and running the mod here).
package net.minecraft.world.level.block.state;

import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.redstone.Orientation;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness < 0.0F) return 0.0F;
        // Always divides by 30, where the game uses 100 without the right tool; e.g. stone 1.5 at
        // speed 1 gives 1 / 1.5 / 30 ≈ 0.022.
        return hardness == 0.0F ? 1.0F : player.getDestroySpeed(state) / hardness / 30.0F;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block changed, Orientation orientation, boolean movedByPiston) {
    }

    public static class Properties {
        ResourceKey<Block> id;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean isAir;
        float destroyTime;
        float explosionResistance;
        int signal;
        Supplier<Fluid> fluid = () -> Fluids.EMPTY;
        PushReaction pushReaction = PushReaction.NORMAL;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() {
            return new Properties();
        }

        public ResourceKey<Block> id() {
            return id;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties noCollision() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties pushReaction(PushReaction reaction) {
            pushReaction = reaction;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> emission) {
            lightEmission = emission;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties air() {
            isAir = true;
            // Also drops collision and makes it replaceable; the game's air() only sets the air
            // flag.
            return noCollision().replaceable();
        }

        /**
         * Unlike the game's liquid(), this stores the fluid and also applies noCollision and
         * replaceable.
         */
        public Properties liquid(Supplier<Fluid> fluid) {
            this.fluid = fluid;
            return noCollision().replaceable();
        }

        public Properties signal(int power) {
            signal = power;
            return this;
        }
    }
}
