// Stand-in for the device's JSR 184 (M3G) implementation, which no registry serves: it keeps
// what the program sets and reads back, and draws nothing. Signatures as in JSR 184.
package javax.microedition.m3g;

public class Appearance extends Object3D {

    private Texture2D[] textures = new Texture2D[2];

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    /** Material, polygon and compositing modes are rendering matters: nothing is drawn here. */
    public void setMaterial(Material material) {
    }

    public void setPolygonMode(PolygonMode polygonMode) {
    }

    public void setCompositingMode(CompositingMode compositingMode) {
    }
}
