// Stand-in for the device's JSR 184 (M3G) implementation, which no registry serves: it keeps
// what the program sets and reads back, and draws nothing. Signatures as in JSR 184.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    private Vector children = new Vector();

    Object3D duplicated(Object3D copy) {
        Group group = (Group) super.duplicated(copy);
        group.children = new Vector();
        for (int i = 0; i < children.size(); i++) {
            group.addChild((Node) ((Node) children.elementAt(i)).duplicate());
        }
        return group;
    }

    public void addChild(Node child) {
        if (child == null) {
            throw new NullPointerException("child");
        }
        if (child == this || child.parent != null || child instanceof World) {
            throw new IllegalArgumentException("child has a parent or can't be one");
        }
        child.parent = this;
        children.addElement(child);
    }

    /** A node that is not a child is ignored. */
    public void removeChild(Node child) {
        if (child != null && children.removeElement(child)) {
            child.parent = null;
        }
    }
}
