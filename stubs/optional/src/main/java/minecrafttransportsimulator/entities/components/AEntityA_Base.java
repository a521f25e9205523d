// Stand-in for Immersive Vehicles' minecrafttransportsimulator.entities.components.AEntityA_Base (plain: an entity of a wrapped world).
package minecrafttransportsimulator.entities.components;

import java.util.UUID;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.baseclasses.RotationMatrix;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import minecrafttransportsimulator.mcinterface.IWrapperNBT;

public abstract class AEntityA_Base {
    public final AWrapperWorld world;
    public final String uniqueUUID;
    public int ticksExisted;
    public final Point3D position = new Point3D(), scale = new Point3D(1, 1, 1);
    public final RotationMatrix orientation = new RotationMatrix();

    protected AEntityA_Base(AWrapperWorld world, IWrapperNBT data) {
        this.world = world;
        uniqueUUID = data != null && data.has("uniqueUUID") ? data.getString("uniqueUUID") : UUID.randomUUID().toString();
        if (data != null) {
            position.x = data.getDouble("positionx"); position.y = data.getDouble("positiony"); position.z = data.getDouble("positionz");
            orientation.angles.x = data.getDouble("anglesx"); orientation.angles.y = data.getDouble("anglesy"); orientation.angles.z = data.getDouble("anglesz");
        }
        world.addEntity(this);
    }

    public void save(IWrapperNBT data) {
        data.setString("uniqueUUID", uniqueUUID);
        data.setDouble("positionx", position.x); data.setDouble("positiony", position.y); data.setDouble("positionz", position.z);
        data.setDouble("anglesx", orientation.angles.x); data.setDouble("anglesy", orientation.angles.y); data.setDouble("anglesz", orientation.angles.z);
    }

    public void remove() { world.removeEntity(this); }
}
