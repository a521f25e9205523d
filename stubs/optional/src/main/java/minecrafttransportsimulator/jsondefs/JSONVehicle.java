// Stand-in for Immersive Vehicles' minecrafttransportsimulator.jsondefs.JSONVehicle: a vehicle pack definition (plain, for running the mod here).
package minecrafttransportsimulator.jsondefs;

import java.util.List;

public class JSONVehicle {
    public String packID, systemName, name;
    public boolean doorsOpen;
    public List<Box> collision = List.of();
    public List<SubDefinition> definitions = List.of();

    public static class Box { public double x, y, z, width, height, depth; public boolean door; }

    public static class SubDefinition { public String subName = "", name = ""; }
}
