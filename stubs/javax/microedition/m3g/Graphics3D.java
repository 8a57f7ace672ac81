// Stand-in for the device's JSR 184 (M3G) implementation, which no registry serves: it keeps
// what the program sets and reads back, and draws nothing. Signatures as in JSR 184.
// render fills the bound viewport with the world's background colour.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    private static Graphics3D instance;
    private Graphics target;
    private int[] viewport = new int[4];

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("a target is bound already");
        }
        this.target = (Graphics) target;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewport = new int[] {x, y, width, height};
    }

    public void render(World world) {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        Background background = world.getBackground();
        target.setColor(background == null ? 0 : background.getColor() & 0xFFFFFF);
        target.fillRect(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    public void releaseTarget() {
        target = null;
    }
}
