// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (plain, for building and running the mod here).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>> BlockState setValue(Property<T> property, T value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        // Builds a new object each call, so equal states are not identical as in the game; use
        // equals, not ==.
        return new BlockState(block, next);
    }

    public boolean isAir() {
        return block.properties().isAir;
    }

    public boolean canBeReplaced() {
        return block.properties().replaceable;
    }

    public boolean canOcclude() {
        return block.properties().canOcclude;
    }

    public RenderShape getRenderShape() {
        return block.getRenderShape(this);
    }

    public FluidState getFluidState() {
        return block.properties().fluid.get().defaultFluidState();
    }

    public int getLightEmission() {
        return block.properties().lightEmission.applyAsInt(this);
    }

    public int getSignal() {
        // Unlike the game's getSignal, takes no position or direction and returns one fixed value.
        return block.properties().signal;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.properties().destroyTime;
    }

    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        return block.getDestroyProgress(this, player, level, pos);
    }

    public List<AABB> getCollisionShape(BlockGetter level, BlockPos pos) {
        List<AABB> shape = new ArrayList<>();
        // Any colliding block is one full cube; the game uses each block's shape.
        if (block.properties().hasCollision) shape.add(new AABB(0, 0, 0, 1, 1, 1));
        return shape;
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // True on any face of any colliding, occluding block; the game tests the face shape.
        return block.properties().hasCollision && block.properties().canOcclude;
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block changed, Orientation orientation, boolean movedByPiston) {
        block.neighborChanged(this, level, pos, changed, orientation, movedByPiston);
    }

    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    public int hashCode() {
        return 31 * System.identityHashCode(block) + values.hashCode();
    }

    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
