// Stand-in for the device's JSR 184 (M3G) implementation, which no registry serves: it keeps
// what the program sets and reads back, and draws nothing. Signatures as in JSR 184.
package javax.microedition.m3g;

public class Appearance extends Object3D {

    private Texture2D[] textures = new Texture2D[2];
    private Material material;
    private PolygonMode polygonMode;
    private CompositingMode compositingMode;

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }
}
