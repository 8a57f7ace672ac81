/*
 * Static helpers share one Random for bounded random ints and floats, load an image resource and
 * return null when loading throws IOException, and print a line to standard output.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class GameUtil {

    private static Random random = new Random();

    public GameUtil() {
    }

    public static int randomInt(int v) {
        return Math.abs(random.nextInt()) % v;
    }

    public static float randomFloat(float v) {
        return random.nextFloat() * v;
    }

    public static Image loadImage(String name) {
        Image img = null;

        try {
            img = Image.createImage(name);
        } catch (IOException ex) {
        }

        return img;
    }

    public static void println(String line) {
        System.out.println(line);
    }
}
