// Stand-in for Immersive Vehicles' 1.21 interface mcinterface1211.WrapperWorld (plain: one wrapped world a level).
package mcinterface1211;

import java.util.Map;
import java.util.WeakHashMap;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import net.minecraft.world.level.Level;

public class WrapperWorld extends AWrapperWorld {
    private static final Map<Level, WrapperWorld> WORLDS = new WeakHashMap<>();

    public static WrapperWorld getWrapperFor(Level level) { return WORLDS.computeIfAbsent(level, l -> new WrapperWorld()); }
}
