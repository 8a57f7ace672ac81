// Stand-in for the device's JSR 184 (M3G) implementation, which no registry serves: it keeps
// what the program sets and reads back, and draws nothing. Signatures as in JSR 184.
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    public static final int NONE = 144;

    Node parent;
    private boolean renderingEnabled = true;
    private float alphaFactor = 1;

    Object3D duplicated(Object3D copy) {
        ((Node) copy).parent = null;
        return super.duplicated(copy);
    }

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    public void setAlphaFactor(float alphaFactor) {
        this.alphaFactor = alphaFactor;
    }

    /** Alignment is a rendering matter: nothing is drawn here. */
    public void setAlignment(Node zRef, int zTarget, Node yRef, int yTarget) {
    }

    public final void align(Node reference) {
    }
}
