import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.World;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the games rest on: the cube's rolls, the lines board's matches, falls and scores, the
 * font's wrapping and the clock's format. Boards are built as the canvas builds them, in the
 * emulator that loads their images.
 */
public class BoardRulesTest
{
	// Rest normals of faces 1 to 6: front, right, top, bottom, left, back.
	private static final float[][] NORMALS = {
		null, {0, 0, 1}, {1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {-1, 0, 0}, {0, 0, -1}
	};

	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.start("--rms", "memory");
	}

	/** kind, sideX and sideY name the faces the mesh turns to +Z, +X and +Y. */
	private static void assertFacing(Cube cube, int kind, int sideX, int sideY) throws Exception
	{
		assertEquals("kind", kind, cube.getKind());
		assertEquals("sideX", sideX, cube.sideX);
		assertEquals("sideY", sideY, cube.sideY);
		float[] o = new float[4];
		((Mesh) Emulator.get(cube, "mesh")).getOrientation(o);
		int[] faces = {kind, sideX, sideY};
		int[] axes = {2, 0, 1};
		for (int i = 0; i < 3; i++)
		{
			float[] expected = new float[3];
			expected[axes[i]] = 1;
			assertArrayEquals("face " + faces[i], expected, rotate(o, NORMALS[faces[i]]), 1e-3f);
		}
	}

	/** Rodrigues' rotation of v by angle degrees about the unit axis. */
	private static float[] rotate(float[] o, float[] v)
	{
		double a = Math.toRadians(o[0]);
		double c = Math.cos(a), s = Math.sin(a);
		float x = o[1], y = o[2], z = o[3];
		double dot = x * v[0] + y * v[1] + z * v[2];
		return new float[] {
			(float) (v[0] * c + (y * v[2] - z * v[1]) * s + x * dot * (1 - c)),
			(float) (v[1] * c + (z * v[0] - x * v[2]) * s + y * dot * (1 - c)),
			(float) (v[2] * c + (x * v[1] - y * v[0]) * s + z * dot * (1 - c))
		};
	}

	private static void roll(Cube cube, int direction)
	{
		cube.startAnimation((byte) direction);
		int frames = 0;
		while (cube.animate(PuzzleBoard.STATE_ROTATE_CUBE, 1.3f) < 0)
		{
			frames++;
		}
		assertEquals(7, frames);
	}

	@Test
	public void rollsTurnTheMeshAndKeepTheFacesBooks() throws Exception
	{
		int[][] expected = {null, {2, 6, 3}, {5, 1, 3}, {4, 2, 1}, {3, 2, 6}};
		for (int direction = 1; direction <= 4; direction++)
		{
			Cube cube = new Cube(new World(), null);
			roll(cube, direction);
			assertFacing(cube, expected[direction][0], expected[direction][1], expected[direction][2]);
		}
		// a second roll turns about the screen's axes, not the cube's
		Cube cube = new Cube(new World(), null);
		roll(cube, 1);
		roll(cube, 3);
		assertFacing(cube, 4, 6, 2);
		roll(cube, 4);
		roll(cube, 2);
		assertFacing(cube, 1, 2, 3);
	}

	@Test
	public void setKindTurnsEachFaceToTheFrontFromRest() throws Exception
	{
		int[][] expected = {null, {1, 2, 3}, {2, 6, 3}, {3, 2, 6}, {4, 2, 1}, {5, 1, 3}, {6, 5, 3}};
		Cube cube = new Cube(new World(), null);
		for (int k = 1; k <= 6; k++)
		{
			cube.setKind(k);
			cube.rotate(90.0f * cube.turns, cube.axisX, cube.axisY, cube.axisZ);
			assertFacing(cube, expected[k][0], expected[k][1], expected[k][2]);
		}
	}

	/** A lines board with no match: kind 1 + (column + 2 * row) % 4. */
	private static PuzzleBoard linesBoard() throws Exception
	{
		PuzzleBoard board = new PuzzleBoard(PuzzleBoard.MODE_LINES, 4, 5, "/sokr/lines/", new World());
		Cube[] cubes = cubes(board);
		for (int i = 0; i < cubes.length; i++)
		{
			cubes[i].setKind(1 + (i % 4 + 2 * (i / 4)) % 4);
		}
		return board;
	}

	private static Cube[] cubes(PuzzleBoard board) throws Exception
	{
		return (Cube[]) Emulator.get(board, "cubes");
	}

	private static boolean[] findMatches(PuzzleBoard board) throws Exception
	{
		return (boolean[]) Emulator.call(board, "findMatches", new Class[0]);
	}

	private static boolean[] marks(int... cells)
	{
		boolean[] marks = new boolean[20];
		for (int i = 0; i < cells.length; i++)
		{
			marks[cells[i]] = true;
		}
		return marks;
	}

	@Test
	public void findMatchesMarksTheLongerRunAndATieGoesVertical() throws Exception
	{
		PuzzleBoard board = linesBoard();
		Cube[] cubes = cubes(board);
		assertNull(findMatches(board));

		// column 1, rows 1 to 3
		cubes[5].setKind(3);
		cubes[9].setKind(3);
		cubes[13].setKind(3);
		assertArrayEquals(marks(5, 9, 13), findMatches(board));
		assertEquals(3, Emulator.get(board, "matchLength"));

		// row 4 in full beats the column of three
		for (int i = 16; i < 20; i++)
		{
			cubes[i].setKind(3);
		}
		cubes[5].setKind(4);
		cubes[9].setKind(4);
		assertArrayEquals(marks(16, 17, 18, 19), findMatches(board));
		assertEquals(4, Emulator.get(board, "matchLength"));

		// a row of three against a column of three: the column
		cubes[19].setKind(1);
		cubes[13].setKind(4);
		assertArrayEquals(marks(5, 9, 13), findMatches(board));
		assertEquals(3, Emulator.get(board, "matchLength"));
	}

	@Test
	public void matchScoresVanishesFallsRefillsAndChains() throws Exception
	{
		PuzzleBoard board = linesBoard();
		Cube[] cubes = cubes(board);
		// column 0, rows 0 to 2; the cube from row 3 will make row 0 a chain with columns 1 and 2
		cubes[0].setKind(2);
		cubes[4].setKind(2);
		cubes[8].setKind(2);
		cubes[1].setKind(3);
		Cube row3 = cubes[12];
		Cube row4 = cubes[16];
		Cube row0 = cubes[0];
		Emulator.set(Puzzle3DCanvas.class, "score", Integer.valueOf(0));

		board.update(1.0f);
		assertEquals(10, Emulator.get(Puzzle3DCanvas.class, "score"));
		assertEquals(PuzzleBoard.STATE_REMOVE_CUBE, board.getState());

		for (int i = 0; i < 200 && board.getState() != PuzzleBoard.STATE_CREATE_IMAGE_CUBE; i++)
		{
			board.update(1.0f);
		}
		cubes = cubes(board);
		assertSame(row3, cubes[0]);
		assertSame(row4, cubes[4]);
		assertNull(((Mesh) Emulator.get(row0, "mesh")).getParent());
		float[] at = new float[3];
		((Mesh) Emulator.get(row3, "mesh")).getTranslation(at);
		assertEquals((Float) Emulator.get(board, "originY"), at[1], 1e-3f);
		for (int i = 8; i < 20; i += 4)
		{
			assertNotSame(row3, cubes[i]);
			assertNotSame(row4, cubes[i]);
			// the refilled cells take the first board's kinds, so only the chain can match
			cubes[i].setKind(1 + (2 * (i / 4)) % 4);
		}

		for (int i = 0; i < 200 && board.getState() != PuzzleBoard.STATE_REMOVE_CUBE; i++)
		{
			board.update(1.0f);
		}
		assertEquals(10 + 15, Emulator.get(Puzzle3DCanvas.class, "score"));
		assertArrayEquals(marks(0, 1, 2), (boolean[]) Emulator.get(board, "matched"));

		// the board takes all of the match's particles with it when it goes
		Vector particles = (Vector) Emulator.get(ParticleSystem.class, "particleCollection");
		assertTrue(particles.size() > 1);
		board.dispose();
		assertEquals(0, particles.size());
	}

	@Test
	public void addScoreTableAndHalfAgainInAChain() throws Exception
	{
		int[][] table = {{2, 0, 0}, {3, 10, 15}, {4, 20, 30}, {5, 30, 45}, {6, 0, 0}};
		for (int i = 0; i < table.length; i++)
		{
			for (int chain = 0; chain < 2; chain++)
			{
				Emulator.set(Puzzle3DCanvas.class, "score", Integer.valueOf(100));
				Puzzle3DCanvas.addScore(table[i][0], chain == 1);
				assertEquals(100 + table[i][1 + chain], Emulator.get(Puzzle3DCanvas.class, "score"));
			}
		}
	}

	@Test
	public void wrappingBreaksAWordWiderThanTheLine() throws Exception
	{
		BitmapFont font = new BitmapFont("/font/");
		font.resetWidth(128);
		String word = "HIGHSCOREHIGHSCOREHIGHSCORE";
		assertTrue(font.measureWidth(word) > 2 * 128);
		String[] lines = font.wrapText(word, false);
		for (int i = 0; i < lines.length; i++)
		{
			assertTrue(font.measureWidth(lines[i]) <= 128);
		}
		// drawn as the font starts, wrapping, with no space before the word on its line
		font.drawText(Image.createImage(128, 128).getGraphics(), "NO " + word, 0, 0, 0, 0, false);
	}

	private static String formatTime(long elapsed, long duration) throws Exception
	{
		return (String) Emulator.call(Puzzle3DCanvas.class, "formatTime", new Class[] {long.class, long.class},
			Long.valueOf(elapsed), Long.valueOf(duration));
	}

	@Test
	public void formatTimeCountsDownToNullAndPadsSeconds() throws Exception
	{
		assertEquals("2:00", formatTime(0, 120));
		assertEquals("0:45", formatTime(75000, 120));
		assertEquals("0:00", formatTime(120999, 120));
		assertNull(formatTime(121000, 120));
		assertEquals("1:05", formatTime(65000, 0));
		assertEquals("1:10", formatTime(70000, 0));
		assertEquals("10:00", formatTime(600000, 0));
	}
}
