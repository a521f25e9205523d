// Stand-in for Immersive Vehicles' minecrafttransportsimulator.items.instances.ItemVehicle (plain, for running the mod here).
package minecrafttransportsimulator.items.instances;

import minecrafttransportsimulator.jsondefs.JSONVehicle;

public class ItemVehicle {
    public final JSONVehicle definition;
    public final JSONVehicle.SubDefinition subDefinition;

    public ItemVehicle(JSONVehicle definition, JSONVehicle.SubDefinition subDefinition) { this.definition = definition; this.subDefinition = subDefinition; }

    public String getItemName() { return subDefinition.name.isEmpty() ? definition.name : definition.name + " " + subDefinition.name; }
}
