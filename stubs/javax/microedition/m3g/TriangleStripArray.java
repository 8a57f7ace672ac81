// Stand-in for the device's JSR 184 (M3G) implementation, which no registry serves: it keeps
// what the program sets and reads back, and draws nothing. Signatures as in JSR 184.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

    private int firstIndex;
    private int indexCount;

    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        this.firstIndex = firstIndex;
        for (int i = 0; i < stripLengths.length; i++) {
            indexCount += stripLengths[i];
        }
    }
}
