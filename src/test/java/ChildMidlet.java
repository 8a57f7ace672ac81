/**
 * Test helper run in a JVM of its own by RestartTest: starts the MIDlet with its records in files
 * under user.home, then either prints what it read back or chooses "exit" in the main menu.
 */
public final class ChildMidlet
{
	public static void main(String[] args) throws Exception
	{
		if (args[0].equals("exit"))
		{
			// --quit: the emulator ends its process once the MIDlet is destroyed, as the README's starts do.
			Puzzle3DCanvas canvas = Emulator.start("--rms", "file", "--quit");
			Emulator.press(Emulator.KEY_UP);
			System.out.println("menu item " + Emulator.get(canvas, "menuIndex"));
			canvas.keyPressed(Emulator.KEY_FIRE);
			Thread.sleep(30000);
			System.out.println("still running");
			return;
		}
		Puzzle3DCanvas canvas = Emulator.start("--rms", "file");
		String[] names = {"soundOn", "volume", "bestScore", "bestScoreDate", "bestTime", "bestTimeDate"};
		StringBuilder line = new StringBuilder("read");
		for (int i = 0; i < names.length; i++)
		{
			line.append(' ').append(Emulator.get(canvas, names[i]));
		}
		System.out.println(line);
		System.exit(0);
	}
}
