// Stand-in for Immersive Vehicles' minecrafttransportsimulator.entities.components.AEntityE_Interactable (plain: collision boxes from the pack definition).
package minecrafttransportsimulator.entities.components;

import java.util.ArrayList;
import java.util.List;
import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.items.instances.ItemVehicle;
import minecrafttransportsimulator.jsondefs.JSONVehicle;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import minecrafttransportsimulator.mcinterface.IWrapperNBT;

public abstract class AEntityE_Interactable extends AEntityD_Definable {
    public final List<BoundingBox> collisionBoxes = new ArrayList<>();
    public BoundingBox encompassingBox;
    public Object rider;

    protected AEntityE_Interactable(AWrapperWorld world, IWrapperNBT data, ItemVehicle item) { super(world, data, item); }

    /**
     * The flag is ignored, and box offsets are added to position without rotation, unlike
     * Immersive Vehicles, which turns boxes with the entity's orientation.
     */
    private void updateCollisionBoxes(boolean requiresDeltaUpdates) {
        collisionBoxes.clear();
        for (JSONVehicle.Box box : definition.collision)
            if (!box.door || doorsOpenModified)
                collisionBoxes.add(new BoundingBox(new Point3D(position.x + box.x, position.y + box.y, position.z + box.z), box.width / 2, box.height / 2, box.depth / 2));
    }

    private void updateEncompassingBox() {
        double[] min = {position.x, position.y, position.z}, max = min.clone();
        for (BoundingBox b : collisionBoxes) {
            double[] c = {b.globalCenter.x, b.globalCenter.y, b.globalCenter.z}, r = {b.widthRadius, b.heightRadius, b.depthRadius};
            for (int i = 0; i < 3; i++) { min[i] = Math.min(min[i], c[i] - r[i]); max[i] = Math.max(max[i], c[i] + r[i]); }
        }
        encompassingBox = new BoundingBox(new Point3D((min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2), (max[0] - min[0]) / 2, (max[1] - min[1]) / 2, (max[2] - min[2]) / 2);
    }
}
