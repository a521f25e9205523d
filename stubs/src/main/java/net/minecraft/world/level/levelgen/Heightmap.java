// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (plain, for building and running the mod here).
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR(state -> !state.getCollisionShape(null, null).isEmpty()),
        MOTION_BLOCKING(state -> !state.getCollisionShape(null, null).isEmpty() || !state.getFluidState().isEmpty()),
        /**
         * Unlike the game, leaves are not excluded; this matches MOTION_BLOCKING exactly.
         */
        MOTION_BLOCKING_NO_LEAVES(state -> !state.getCollisionShape(null, null).isEmpty() || !state.getFluidState().isEmpty());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public Predicate<BlockState> isOpaque() {
            return opaque;
        }
    }
}
