// Stand-in for Immersive Vehicles' minecrafttransportsimulator.baseclasses.Point3D (plain, for running the mod here).
package minecrafttransportsimulator.baseclasses;

public class Point3D {
    public double x, y, z;

    public Point3D() {}

    public Point3D(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
}
