// Stand-in for the device's JSR 184 (M3G) implementation, which no registry serves: it keeps
// what the program sets and reads back, and draws nothing. Signatures as in JSR 184.
package javax.microedition.m3g;

/** Lighting is a rendering matter: nothing is drawn here. */
public class Light extends Node {

    public static final int OMNI = 130;

    public void setMode(int mode) {
    }

    public void setIntensity(float intensity) {
    }
}
