// Stand-in for the device's JSR 184 (M3G) implementation, which no registry serves: it keeps
// what the program sets and reads back, and draws nothing. Signatures as in JSR 184.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    private float[] translation = {0, 0, 0};
    private float[] scale = {1, 1, 1};
    /** The orientation as a unit quaternion x, y, z, w. */
    private float[] orientation = {0, 0, 0, 1};

    Object3D duplicated(Object3D copy) {
        Transformable t = (Transformable) copy;
        t.translation = (float[]) translation.clone();
        t.scale = (float[]) scale.clone();
        t.orientation = (float[]) orientation.clone();
        return copy;
    }

    public void setTranslation(float tx, float ty, float tz) {
        translation = new float[] {tx, ty, tz};
    }

    public void translate(float tx, float ty, float tz) {
        setTranslation(translation[0] + tx, translation[1] + ty, translation[2] + tz);
    }

    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setScale(float sx, float sy, float sz) {
        scale = new float[] {sx, sy, sz};
    }

    public void scale(float sx, float sy, float sz) {
        setScale(scale[0] * sx, scale[1] * sy, scale[2] * sz);
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation = quaternion(angle, ax, ay, az);
    }

    /** R' = R * rotation: about the node's own axes. */
    public void postRotate(float angle, float ax, float ay, float az) {
        orientation = multiply(orientation, quaternion(angle, ax, ay, az));
    }

    /** R' = rotation * R: about the parent's axes. */
    public void preRotate(float angle, float ax, float ay, float az) {
        orientation = multiply(quaternion(angle, ax, ay, az), orientation);
    }

    /** Angle in degrees, then the axis. */
    public void getOrientation(float[] angleAxis) {
        float w = Math.max(-1, Math.min(1, orientation[3]));
        float s = (float) Math.sqrt(1 - w * w);
        angleAxis[0] = (float) Math.toDegrees(2 * Math.acos(w));
        for (int i = 0; i < 3; i++) {
            angleAxis[i + 1] = s < 1e-6f ? 0 : orientation[i] / s;
        }
    }

    /** Nothing is drawn, so the general transform is not kept. */
    public void setTransform(Transform transform) {
    }

    private static float[] quaternion(float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (angle == 0 || length == 0) {
            return new float[] {0, 0, 0, 1};
        }
        float s = (float) Math.sin(Math.toRadians(angle) / 2) / length;
        return new float[] {ax * s, ay * s, az * s, (float) Math.cos(Math.toRadians(angle) / 2)};
    }

    private static float[] multiply(float[] a, float[] b) {
        return new float[] {
            a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
            a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
            a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
            a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]
        };
    }
}
