import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The picture chooser and the picture puzzle, through the MIDlet as the emulator starts it and the
 * canvas's keys.
 */
public class PictureTest
{
	private static Puzzle3DCanvas canvas;

	@BeforeClass
	public static void start() throws Exception
	{
		canvas = Emulator.start("--rms", "memory");
	}

	/** From the main menu: the game menu, then "puzzle", at the given picture. */
	private static void openChooser(int picture) throws Exception
	{
		Emulator.press(Emulator.KEY_FIRE);
		Emulator.press(Emulator.KEY_DOWN);
		Emulator.press(Emulator.KEY_FIRE);
		assertTrue(Emulator.inState("STATE_PREVIEW"));
		Emulator.set(canvas, "puzzleIndex", Integer.valueOf(picture));
	}

	private static int picture() throws Exception
	{
		return (Integer) Emulator.get(canvas, "puzzleIndex");
	}

	/** An arrow turns the preview cube; the next waits for the turn to end. */
	private static void turn(int key) throws Exception
	{
		Emulator.press(key);
		Emulator.waitFor(5000, () -> !(Boolean) Emulator.get(canvas, "rotating"));
	}

	/** Degrees the preview has turned about +Y, 0 to 360. */
	private static float turnedAboutY(Group preview)
	{
		float[] orientation = new float[4];
		preview.getOrientation(orientation);
		return ((orientation[0] * orientation[2]) % 360.0f + 360.0f) % 360.0f;
	}

	@Test
	public void chooserStepsThroughFourPicturesAndStarGoesBack() throws Exception
	{
		openChooser(3);
		Group preview = (Group) Emulator.get(canvas, "puzzlePreview");
		assertTrue(preview.isRenderingEnabled());
		float turned = turnedAboutY(preview);
		turn(Emulator.KEY_RIGHT);
		assertEquals(4, picture());
		turn(-4);
		assertEquals(1, picture());
		turn(Emulator.KEY_LEFT);
		assertEquals(4, picture());
		assertEquals((turned + 90.0f) % 360.0f, turnedAboutY(preview), 0.01f);

		Emulator.press(Emulator.KEY_STAR);
		assertTrue(Emulator.inState("STATE_MAIN_MENU"));
		assertFalse(preview.isRenderingEnabled());
		assertEquals(0, Emulator.get(canvas, "menuIndex"));
	}

	@Test
	public void puzzleGrowsShufflesAndIsSolvedByRollingCubesBackToRest() throws Exception
	{
		Emulator.set(canvas, "bestTime", Integer.valueOf(0));
		openChooser(2);
		Emulator.press(Emulator.KEY_FIRE);
		assertTrue(Emulator.inState("STATE_GAME"));
		assertEquals(2, ((Byte) Emulator.get(canvas, "gameMode")).intValue());
		final PuzzleBoard board = (PuzzleBoard) Emulator.get(canvas, "puzzle");
		assertEquals("/sokr/puzle/2/", Emulator.get(board, "imagePath"));

		// the board grows to full scale, shuffles three rounds and is stuck; then the camera
		// slides in and the clock starts
		Emulator.waitFor(20000, board::isStuck);
		assertEquals(1.5f, (Float) Emulator.get(board, "scale"), 0.0f);
		assertEquals(3, Emulator.get(board, "shuffleCount"));
		assertFalse(board.isSolved());
		Emulator.waitFor(10000, () -> (Long) Emulator.get(Puzzle3DCanvas.class, "startTime") > 0);

		// # shows the picture with its grid and hides it again
		Emulator.press(Emulator.KEY_POUND);
		assertTrue((Boolean) Emulator.get(canvas, "showPreview"));
		Emulator.press(Emulator.KEY_POUND);
		assertFalse((Boolean) Emulator.get(canvas, "showPreview"));

		// every cube at rest but the first, which one roll to the right brings back
		Cube[] cubes = (Cube[]) Emulator.get(board, "cubes");
		for (int i = 1; i < cubes.length; i++)
		{
			cubes[i].setKind(1);
			cubes[i].rotate(0.0f, 0.0f, 0.0f, 0.0f);
		}
		cubes[0].setKind(2);
		cubes[0].rotate(90.0f * cubes[0].turns, cubes[0].axisX, cubes[0].axisY, cubes[0].axisZ);
		Emulator.waitFor(5000, board::isIdle);
		assertFalse(board.isSolved());
		Emulator.press(Emulator.KEY_FIRE);
		Emulator.press(Emulator.KEY_RIGHT);
		Emulator.waitFor(5000, board::isSolved);

		// the time is taken once and saved as the best
		Emulator.waitFor(3000, () -> (Integer) Emulator.get(canvas, "elapsedTime") > 0);
		int elapsed = (Integer) Emulator.get(canvas, "elapsedTime");
		assertEquals(elapsed, Emulator.get(canvas, "bestTime"));
		Emulator.waitFor(3000, () -> Emulator.record(5).readInt() == elapsed);

		// 5 shows the result, 5 again starts the next picture
		Emulator.press(Emulator.KEY_FIRE);
		assertTrue((Boolean) Emulator.get(canvas, "solved"));
		Mesh panel = (Mesh) Emulator.get(canvas, "helpPanel");
		assertTrue(panel.getParent() instanceof Group);
		Emulator.press(Emulator.KEY_FIRE);
		assertEquals(3, picture());
		PuzzleBoard next = (PuzzleBoard) Emulator.get(canvas, "puzzle");
		assertEquals("/sokr/puzle/3/", Emulator.get(next, "imagePath"));
		assertFalse((Boolean) Emulator.get(canvas, "solved"));
		assertEquals(null, panel.getParent());

		Emulator.press(Emulator.KEY_STAR);
		Emulator.press(Emulator.KEY_DOWN);
		Emulator.press(Emulator.KEY_FIRE);
		assertTrue(Emulator.inState("STATE_MAIN_MENU"));
	}
}
