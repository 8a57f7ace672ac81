// Stand-in for the device's JSR 184 (M3G) implementation, which no registry serves: it keeps
// what the program sets and reads back, and draws nothing. Signatures as in JSR 184.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {

    Object3D() {
    }

    /** A shallow copy; Group and Mesh copy what a duplicate must not share. */
    public final Object3D duplicate() {
        try {
            return duplicated((Object3D) clone());
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    Object3D duplicated(Object3D copy) {
        return copy;
    }
}
