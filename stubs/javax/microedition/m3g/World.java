// Stand-in for the device's JSR 184 (M3G) implementation, which no registry serves: it keeps
// what the program sets and reads back, and draws nothing. Signatures as in JSR 184.
package javax.microedition.m3g;

public class World extends Group {

    private Background background;
    private Camera activeCamera;

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }

    public void setActiveCamera(Camera camera) {
        if (camera == null) {
            throw new NullPointerException("camera");
        }
        activeCamera = camera;
    }
}
