// Stand-in for the publisher's launcher service, which can't be had here. It does the one part
// the program leans on, the screen refresh: RepaintTask every 50 ms on a Timer. Its answers are
// always 0, carry on; the program's own paths for an answer of 1 (end the MIDlet) stay as they are.

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AppLauncher
{
	private static Display display;
	private static Timer timer;

	public static byte launch(MIDlet midlet)
	{
		display = Display.getDisplay(midlet);
		timer = new Timer();
		timer.schedule(new RepaintTask(), 0, 50);
		return 0;
	}

	public static Object getCanvas()
	{
		return display.getCurrent();
	}

	public static byte launchCode()
	{
		return 0;
	}

	public static void cleanup()
	{
		if (timer != null)
		{
			timer.cancel();
		}
	}
}
