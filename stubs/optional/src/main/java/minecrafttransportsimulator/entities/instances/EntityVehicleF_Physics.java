// Stand-in for Immersive Vehicles' minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics (plain: a vehicle of a pack, no parts).
package minecrafttransportsimulator.entities.instances;

import java.util.ArrayList;
import java.util.List;
import minecrafttransportsimulator.entities.components.AEntityE_Interactable;
import minecrafttransportsimulator.items.instances.ItemVehicle;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import minecrafttransportsimulator.mcinterface.IWrapperNBT;
import minecrafttransportsimulator.mcinterface.IWrapperPlayer;

public class EntityVehicleF_Physics extends AEntityE_Interactable {
    public final List<AEntityE_Interactable> allParts = new ArrayList<>();

    public EntityVehicleF_Physics(AWrapperWorld world, IWrapperPlayer placingPlayer, ItemVehicle item, IWrapperNBT data) { super(world, data, item); }

    public void setVariableDefaults() { doorsOpen = definition.doorsOpen; }

    /**
     * The body is empty here, so no parts are made; in Immersive Vehicles, this call adds the
     * vehicle's parts.
     */
    public void addPartsPostAddition(IWrapperPlayer placingPlayer, IWrapperNBT data) {}
}
