// Stand-in for Immersive Vehicles' minecrafttransportsimulator.baseclasses.BoundingBox (plain, for running the mod here).
package minecrafttransportsimulator.baseclasses;

public class BoundingBox {
    public final Point3D globalCenter;
    public double widthRadius, heightRadius, depthRadius;

    public BoundingBox(Point3D center, double widthRadius, double heightRadius, double depthRadius) {
        globalCenter = center; this.widthRadius = widthRadius; this.heightRadius = heightRadius; this.depthRadius = depthRadius;
    }
}
