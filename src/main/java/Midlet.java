/*
 * Application entry point. The constructor publishes the instance and its Display in static
 * fields. startApp builds and starts the canvas once, then lets the launcher choose between
 * exiting and showing it. destroyApp clears the shared game thread reference and the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet 
{
	public static Midlet midlet;
	public static Display display;
	
	private Puzzle3DCanvas canvas = null;
	public static boolean onPause;


	public Midlet() 
	{
		midlet = this;
		display = Display.getDisplay(this);
	}



		
    public void startApp() 
    {
    	onPause = false;
		// The null check runs setup only on the first start, so resuming after pauseApp keeps the
		// existing canvas.
		if (canvas == null)
		{
			canvas = new Puzzle3DCanvas(midlet);
			canvas.start();
						
			try
			{
				byte retVal = AppLauncher.launch(this);
				System.out.println("retVal = " + retVal);
				// a return value of 1 asks the application to exit
				if (retVal == 1)
				{
					destroyApp(true);
					notifyDestroyed();
				}
				else
				{
					display.setCurrent(canvas);
				}
			
			}
			catch (Throwable e)
			{

			}
		}		
    }
    
    
    
	/**
	 * Sets the pause flag.
	 */
	public void pauseApp() 
	{
		onPause = true;
	}


	
	public void destroyApp(boolean unconditional)
	{
        try
		{
			if(Puzzle3DCanvas.gameThread != null) 
			{
				Puzzle3DCanvas.gameThread = null;
			}

			canvas = null;
			System.gc();
		}
		catch (Exception e)
		{

		}

        notifyDestroyed();
	}	

}
