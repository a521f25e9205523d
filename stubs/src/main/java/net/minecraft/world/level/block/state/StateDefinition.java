// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition (plain, for building and running the mod here).
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();

    /**
     * Only maps names to properties; the game also builds every state.
     */
    public StateDefinition(O owner, List<Property<?>> properties) {
        this.owner = owner;
        for (Property<?> property : properties) this.properties.put(property.getName(), property);
    }

    public Property<?> getProperty(String name) {
        return properties.get(name);
    }
}
