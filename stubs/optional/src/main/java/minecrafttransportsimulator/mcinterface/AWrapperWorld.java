// Stand-in for Immersive Vehicles' minecrafttransportsimulator.mcinterface.AWrapperWorld (plain: the entities of one world).
package minecrafttransportsimulator.mcinterface;

import java.util.ArrayList;
import java.util.List;
import minecrafttransportsimulator.entities.components.AEntityA_Base;

public abstract class AWrapperWorld {
    public final List<AEntityA_Base> allEntities = new ArrayList<>();

    public void addEntity(AEntityA_Base entity) { allEntities.add(entity); }

    public void removeEntity(AEntityA_Base entity) { allEntities.remove(entity); }
}
