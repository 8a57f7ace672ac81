import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What lasts beyond one MIDlet, and its end: the records kept for the next start, and "exit".
 * This JVM's MIDlet keeps its records in files under a fresh user.home, and each later MIDlet
 * runs in a JVM of its own (ChildMidlet).
 */
public class RestartTest
{
	private static File home;
	private static Puzzle3DCanvas canvas;

	@BeforeClass
	public static void start() throws Exception
	{
		home = Files.createTempDirectory("sokr-home").toFile();
		System.setProperty("user.home", home.getPath());
		canvas = Emulator.start("--rms", "file");
	}

	/** Runs ChildMidlet in a JVM of its own; returns its output once it has ended, or after 60 s. */
	private static String child(String mode) throws Exception
	{
		File output = new File(home, mode + ".out");
		Process process = new ProcessBuilder("java", "-Djava.awt.headless=true", "-Duser.home=" + home.getPath(),
			"-cp", System.getProperty("java.class.path"), "ChildMidlet", mode).redirectErrorStream(true)
			.redirectOutput(output).start();
		if (!process.waitFor(60, TimeUnit.SECONDS))
		{
			process.destroyForcibly().waitFor();
		}
		return new String(Files.readAllBytes(output.toPath()));
	}

	@Test
	public void nextStartReadsBackTheRecordsKept() throws Exception
	{
		Emulator.set(canvas, "bestScore", Integer.valueOf(42));
		Emulator.set(canvas, "bestScoreDate", "1.2.2026");
		Emulator.set(canvas, "bestTime", Integer.valueOf(65000));
		Emulator.set(canvas, "bestTimeDate", "3.4.2026");
		Emulator.press(Emulator.KEY_DOWN);
		Emulator.press(Emulator.KEY_FIRE);
		Emulator.press(Emulator.KEY_RIGHT);
		assertEquals(60, Emulator.get(canvas, "volume"));

		String output = child("read");
		assertTrue(output, output.contains("read true 60 42 1.2.2026 65000 3.4.2026\n"));
	}

	@Test
	public void exitEndsTheMidletAndItsProcess() throws Exception
	{
		String output = child("exit");
		assertTrue(output, output.contains("menu item 5\n"));
		assertFalse(output, output.contains("still running"));
	}
}
