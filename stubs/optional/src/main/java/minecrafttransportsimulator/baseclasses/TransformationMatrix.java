// Stand-in for Immersive Vehicles' minecrafttransportsimulator.baseclasses.TransformationMatrix (plain: a 4x4 affine matrix).
package minecrafttransportsimulator.baseclasses;

public class TransformationMatrix {
    public final double[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public TransformationMatrix applyTranslation(Point3D p) { return multiply(new double[]{1, 0, 0, p.x, 0, 1, 0, p.y, 0, 0, 1, p.z, 0, 0, 0, 1}); }

    public TransformationMatrix applyScaling(Point3D p) { return multiply(new double[]{p.x, 0, 0, 0, 0, p.y, 0, 0, 0, 0, p.z, 0, 0, 0, 0, 1}); }

    public TransformationMatrix applyRotation(RotationMatrix r) {
        double y = Math.toRadians(r.angles.y), x = Math.toRadians(r.angles.x), z = Math.toRadians(r.angles.z);
        multiply(new double[]{Math.cos(y), 0, Math.sin(y), 0, 0, 1, 0, 0, -Math.sin(y), 0, Math.cos(y), 0, 0, 0, 0, 1});
        multiply(new double[]{1, 0, 0, 0, 0, Math.cos(x), -Math.sin(x), 0, 0, Math.sin(x), Math.cos(x), 0, 0, 0, 0, 1});
        return multiply(new double[]{Math.cos(z), -Math.sin(z), 0, 0, Math.sin(z), Math.cos(z), 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
    }

    private TransformationMatrix multiply(double[] o) {
        double[] r = new double[16];
        for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) for (int k = 0; k < 4; k++) r[i * 4 + j] += m[i * 4 + k] * o[k * 4 + j];
        System.arraycopy(r, 0, m, 0, 16);
        return this;
    }
}
