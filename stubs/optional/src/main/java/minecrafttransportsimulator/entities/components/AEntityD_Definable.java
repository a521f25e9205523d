// Stand-in for Immersive Vehicles' minecrafttransportsimulator.entities.components.AEntityD_Definable (plain: pack definition, door variable, model rendering).
package minecrafttransportsimulator.entities.components;

import mcinterface1211.InterfaceRender;
import minecrafttransportsimulator.baseclasses.TransformationMatrix;
import minecrafttransportsimulator.items.instances.ItemVehicle;
import minecrafttransportsimulator.jsondefs.JSONVehicle;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import minecrafttransportsimulator.mcinterface.IWrapperNBT;

public abstract class AEntityD_Definable extends AEntityA_Base {
    public final JSONVehicle definition;
    public final JSONVehicle.SubDefinition subDefinition;
    public boolean doorsOpen;
    protected boolean doorsOpenModified;
    public int worldLightValue;
    private long lastTickParticlesSpawned;
    private float lastPartialTickParticlesSpawned;

    protected AEntityD_Definable(AWrapperWorld world, IWrapperNBT data, ItemVehicle item) {
        super(world, data);
        definition = item.definition;
        subDefinition = item.subDefinition;
        doorsOpen = data != null && data.getBoolean("doorsOpen");
    }

    /**
     * This stub only copies doorsOpen into doorsOpenModified, whereas Immersive Vehicles evaluates
     * the definition's variable modifiers here.
     */
    public void updateVariableModifiers() { doorsOpenModified = doorsOpen; }

    public void closeDoors() {
        doorsOpen = false;
        updateVariableModifiers();
    }

    private void renderModel(TransformationMatrix transform, boolean blendingEnabled, float partialTicks) {
        if (InterfaceRender.matrixStack == null || InterfaceRender.renderBuffer == null) throw new IllegalStateException("no render target");
        // Immersive Vehicles draws the model here; this stub only logs the system name, pass and
        // translation to InterfaceRender.rendered.
        InterfaceRender.rendered.add(definition.systemName + (blendingEnabled ? ":blended" : ":solid") + "@" + transform.m[3] + "," + transform.m[7] + "," + transform.m[11]);
        if (lastTickParticlesSpawned != ticksExisted || lastPartialTickParticlesSpawned != partialTicks) {
            lastTickParticlesSpawned = ticksExisted;
            lastPartialTickParticlesSpawned = partialTicks;
        }
    }

    @Override public void save(IWrapperNBT data) {
        super.save(data);
        data.setString("packID", definition.packID); data.setString("systemName", definition.systemName); data.setString("subName", subDefinition.subName);
        data.setBoolean("doorsOpen", doorsOpen);
    }
}
