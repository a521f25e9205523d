// Stand-in for Immersive Vehicles' minecrafttransportsimulator.baseclasses.RotationMatrix (plain: Euler angles in degrees).
package minecrafttransportsimulator.baseclasses;

public class RotationMatrix {
    public final Point3D angles = new Point3D();
}
