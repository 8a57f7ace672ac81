// Stand-in for the device's JSR 184 (M3G) implementation, which no registry serves: it keeps
// what the program sets and reads back, and draws nothing. Signatures as in JSR 184.
package javax.microedition.m3g;

/** Projection is a rendering matter: nothing is drawn here. */
public class Camera extends Node {

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
    }
}
