import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lines game, from the game menu to its result panel, and the pause menu and system pause
 * around it, through the MIDlet as the emulator starts it and the canvas's keys.
 */
public class LinesGameTest
{
	private static Puzzle3DCanvas canvas;

	@BeforeClass
	public static void start() throws Exception
	{
		canvas = Emulator.start("--rms", "memory");
	}

	/** From the main menu: the game menu, then "lines"; waits for the clock to start. */
	private static PuzzleBoard startLines() throws Exception
	{
		Emulator.press(Emulator.KEY_FIRE);
		assertTrue(Emulator.inState("STATE_PUZZLE_MENU"));
		Emulator.press(Emulator.KEY_FIRE);
		waitForClock();
		return (PuzzleBoard) Emulator.get(canvas, "puzzle");
	}

	private static void waitForClock() throws Exception
	{
		Emulator.waitFor(10000, () -> (Long) Emulator.get(Puzzle3DCanvas.class, "startTime") > 0);
	}

	private static long startTime() throws Exception
	{
		return (Long) Emulator.get(Puzzle3DCanvas.class, "startTime");
	}

	/** Pause menu: * then the item with the keys and 5. */
	private static void pauseAndChoose(int item) throws Exception
	{
		Emulator.press(Emulator.KEY_STAR);
		assertTrue((Boolean) Emulator.get(canvas, "paused"));
		if (item == 1)
		{
			Emulator.press(Emulator.KEY_DOWN);
		}
		Emulator.press(Emulator.KEY_FIRE);
	}

	@Test
	public void linesRoundPlaysFromTheGameMenuToItsResult() throws Exception
	{
		Emulator.set(canvas, "bestScore", Integer.valueOf(3));
		PuzzleBoard board = startLines();
		assertTrue(Emulator.inState("STATE_GAME"));
		assertEquals(1, ((Byte) Emulator.get(canvas, "gameMode")).intValue());
		assertEquals(2, ((Byte) Emulator.get(canvas, "cameraMode")).intValue());
		assertTrue(System.currentTimeMillis() - startTime() < 3000);
		assertEquals(70, Emulator.get(canvas, "targetScore"));

		// the cursor wraps on both axes: left of column 0 is column 3, below row 0 is row 4
		Emulator.press(Emulator.KEY_LEFT);
		assertEquals(3, Emulator.get(canvas, "selectedCell"));
		Emulator.press(Emulator.KEY_DOWN);
		assertEquals(19, Emulator.get(canvas, "selectedCell"));
		Emulator.press(Emulator.KEY_RIGHT);
		Emulator.press(Emulator.KEY_UP);
		assertEquals(0, Emulator.get(canvas, "selectedCell"));
		assertEquals(0, Emulator.get(board, "cursor"));

		// 5 selects, an arrow rolls the selected cube to the right
		Emulator.waitFor(10000, () -> board.getState() == PuzzleBoard.STATE_WAITING && board.isIdle());
		final Cube cube = ((Cube[]) Emulator.get(board, "cubes"))[0];
		int kind = cube.kind;
		int sideX = cube.sideX;
		Emulator.press(Emulator.KEY_FIRE);
		assertTrue((Boolean) Emulator.get(canvas, "cellSelected"));
		Emulator.press(Emulator.KEY_RIGHT);
		Emulator.waitFor(5000, () -> !(Boolean) Emulator.get(canvas, "cellSelected"));
		assertEquals(7 - sideX, cube.kind);
		assertEquals(kind, cube.sideX);

		// time up below the target: the result panel, and a better score saved
		Emulator.waitFor(20000, () -> board.getState() == PuzzleBoard.STATE_WAITING && board.isIdle());
		Emulator.set(Puzzle3DCanvas.class, "score", Integer.valueOf(7));
		Emulator.set(Puzzle3DCanvas.class, "startTime", Long.valueOf(System.currentTimeMillis() - 121000));
		Emulator.waitFor(3000, () -> (Boolean) Emulator.get(canvas, "solved"));
		// the records are saved before the panel is built
		Emulator.waitFor(3000, () -> Emulator.get(canvas, "helpPanel") != null);
		assertEquals(7, Emulator.get(canvas, "bestScore"));
		assertEquals(7, Emulator.record(3).readInt());
		Mesh panel = (Mesh) Emulator.get(canvas, "helpPanel");
		assertTrue(panel.getParent() instanceof Group);

		// 5 starts a new round once the panel has stood a second
		Thread.sleep(1100);
		Emulator.press(Emulator.KEY_FIRE);
		assertFalse((Boolean) Emulator.get(canvas, "solved"));
		// the score starts again from 0; a new board may open with a match and score it at once,
		// in steps of 5, so a score kept from the round before would show as a remainder of 2
		assertEquals(0, (Integer) Emulator.get(Puzzle3DCanvas.class, "score") % 5);
		assertNotSame(board, Emulator.get(canvas, "puzzle"));
		assertEquals(null, panel.getParent());
		waitForClock();
		pauseAndChoose(1);
		assertTrue(Emulator.inState("STATE_MAIN_MENU"));
	}

	@Test
	public void reachingTheTargetRaisesItAndRestartsTheClock() throws Exception
	{
		startLines();
		Emulator.set(Puzzle3DCanvas.class, "score", Integer.valueOf(70));
		long before = System.currentTimeMillis();
		Emulator.set(Puzzle3DCanvas.class, "startTime", Long.valueOf(before - 121000));
		Emulator.waitFor(3000, () -> startTime() >= before);
		assertEquals(70 + 70 + 20, Emulator.get(canvas, "targetScore"));
		assertFalse((Boolean) Emulator.get(canvas, "solved"));

		Emulator.set(Puzzle3DCanvas.class, "score", Integer.valueOf(160));
		long again = System.currentTimeMillis();
		Emulator.set(Puzzle3DCanvas.class, "startTime", Long.valueOf(again - 121000));
		Emulator.waitFor(3000, () -> startTime() >= again);
		assertEquals(160 + 70 + 40, Emulator.get(canvas, "targetScore"));
		pauseAndChoose(1);
	}

	@Test
	public void pauseMenuContinuesWithoutThePausedTimeAndExitKeepsAnEqualScore() throws Exception
	{
		startLines();
		long clock = startTime();
		Emulator.press(Emulator.KEY_STAR);
		Mesh item = ((Mesh[]) Emulator.get(canvas, "gameMenuItems"))[0];
		assertTrue(item.isRenderingEnabled());
		Thread.sleep(1000);
		Emulator.press(Emulator.KEY_FIRE);
		assertFalse((Boolean) Emulator.get(canvas, "paused"));
		assertTrue(startTime() - clock >= 1000);
		assertEquals(null, item.getParent());

		int best = (Integer) Emulator.get(canvas, "bestScore");
		Emulator.set(canvas, "bestScoreDate", "");
		Emulator.set(Puzzle3DCanvas.class, "score", Integer.valueOf(best));
		pauseAndChoose(1);
		assertTrue(Emulator.inState("STATE_MAIN_MENU"));
		assertEquals(best, Emulator.record(3).readInt());
		assertFalse("".equals(Emulator.record(4).readUTF()));
		assertEquals(6, ((Mesh[]) Emulator.get(canvas, "mainMenuItems")).length);
	}

	@Test
	public void systemPauseStopsTheClock() throws Exception
	{
		startLines();
		long clock = startTime();
		Midlet.midlet.pauseApp();
		Emulator.waitFor(5000, () -> (Long) Emulator.get(Puzzle3DCanvas.class, "pauseStart") > 0);
		Thread.sleep(1000);
		assertSame(Boolean.TRUE, Emulator.get(Midlet.class, "onPause"));
		Midlet.midlet.startApp();
		Emulator.frames(2);
		assertTrue(startTime() - clock >= 1000);
		pauseAndChoose(1);
	}
}
