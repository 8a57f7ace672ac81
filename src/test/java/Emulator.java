import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator as its headless host does, once a JVM, and
 * reaches into the canvas and board the way the game loop sees them.
 */
public final class Emulator
{
	public static final int KEY_UP = 50;
	public static final int KEY_DOWN = 56;
	public static final int KEY_LEFT = 52;
	public static final int KEY_RIGHT = 54;
	public static final int KEY_FIRE = 53;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	public interface Condition
	{
		boolean holds() throws Exception;
	}

	private static Puzzle3DCanvas canvas;

	/** Whether the start showed the logo and then the splash before its game loop ran. */
	public static boolean sawLogo;
	public static boolean sawSplash;

	/** Starts the MIDlet once for this JVM and waits for its game loop. */
	public static synchronized Puzzle3DCanvas start(String... options) throws Exception
	{
		if (canvas == null)
		{
			String[] args = new String[options.length + 4];
			args[0] = "--appclassloader";
			args[1] = "system";
			System.arraycopy(options, 0, args, 2, options.length);
			args[args.length - 2] = "--quiet";
			args[args.length - 1] = "Midlet";
			Headless.main(args);
			waitFor(20000, () -> Midlet.display != null && Midlet.display.getCurrent() instanceof Puzzle3DCanvas);
			canvas = (Puzzle3DCanvas) Midlet.display.getCurrent();
			waitFor(20000, () -> {
				sawLogo |= (Boolean) get(canvas, "showLogo");
				sawSplash |= sawLogo && (Boolean) get(canvas, "showSplash");
				return (Boolean) get(canvas, "running");
			});
		}
		return canvas;
	}

	/** Presses a key as the host does and waits until the game loop has taken it. */
	public static void press(int key) throws Exception
	{
		waitFor(5000, () -> (Integer) get(canvas, "pendingKey") == 0);
		canvas.keyPressed(key);
		waitFor(5000, () -> (Integer) get(canvas, "pendingKey") == 0);
		frames(2);
	}

	/** Waits for the game loop to run the given number of frames. */
	public static void frames(int count) throws Exception
	{
		for (int i = 0; i < count; i++)
		{
			final long last = (Long) get(canvas, "lastFrameTime");
			waitFor(5000, () -> (Long) get(canvas, "lastFrameTime") != last);
		}
	}

	/** Waits until the condition holds; one that throws does not hold yet. */
	public static void waitFor(long millis, Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (true)
		{
			try
			{
				if (condition.holds())
				{
					return;
				}
			}
			catch (Exception e)
			{
				if (System.currentTimeMillis() > end)
				{
					throw e;
				}
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("condition not met in " + millis + " ms");
			}
			Thread.sleep(5);
		}
	}

	/** The canvas's state constant of that name, STATE_MAIN_MENU and the like. */
	public static byte state(String name) throws Exception
	{
		return (Byte) get(canvas, name);
	}

	public static boolean inState(String name) throws Exception
	{
		return (Byte) get(canvas, "state") == state(name);
	}

	/** Record id of the game's record store, as saveRecords writes it. */
	public static DataInputStream record(int id) throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("rms_3d_sokr", false);
		return new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
	}

	/** Calls a private method of the object, or a static one when target is a Class. */
	public static Object call(Object target, String name, Class[] types, Object... args) throws Exception
	{
		Class type = target instanceof Class ? (Class) target : target.getClass();
		Method method = type.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(target instanceof Class ? null : target, args);
	}

	/** A field of the object, or a static field when target is a Class. */
	public static Object get(Object target, String name) throws Exception
	{
		return field(target, name).get(target instanceof Class ? null : target);
	}

	public static void set(Object target, String name, Object value) throws Exception
	{
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	private static Field field(Object target, String name) throws Exception
	{
		Class type = target instanceof Class ? (Class) target : target.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
