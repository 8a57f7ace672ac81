import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Repaints the application canvas on each timer tick.
 */
public final class RepaintTask extends TimerTask
{
	/**
	 * Exceptions are caught because one escaping run would end the Timer thread and every later
	 * repaint.
	 */
	public final void run()
	{
		try
		{
			((Canvas)AppLauncher.getCanvas()).repaint();
		}
		catch (Exception e)
		{
		}
	}	
}
