/*
 * Drives the main menu with the emulator's key presses and checks the results by reading the
 * canvas's private fields by name. One canvas, started once with its records held in memory,
 * serves every test, so selection and sound settings carry over from one test to the next. That is
 * why each test steers back to item 0 in the main menu before it ends. The tests also check values
 * saved to records 1 and 2 and the music player's state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start and the main menu, through the MIDlet as the emulator starts it and the canvas's keys.
 * Every test begins and ends in the main menu.
 */
public class MenuTest
{
	/**
	 * Shared by all tests, so a test that leaves another state or selection changes what the next
	 * one sees.
	 */
	private static Puzzle3DCanvas canvas;

	@BeforeClass
	public static void start() throws Exception
	{
		canvas = Emulator.start("--rms", "memory");
	}

	/** Moves the main menu's selection to the item with the keys. */
	private static void select(int item) throws Exception
	{
		// Relies on the selection wrapping downward, so any item from 0 to 5 is reached; an item
		// outside that range is never matched.
		while ((Integer) Emulator.get(canvas, "menuIndex") != item)
		{
			Emulator.press(Emulator.KEY_DOWN);
		}
	}

	@Test
	public void startShowsLogoAndSplashThenTheMainMenu() throws Exception
	{
		assertTrue(Emulator.sawLogo);
		assertTrue(Emulator.sawSplash);
		assertTrue(Emulator.inState("STATE_MAIN_MENU"));
		Mesh[] items = (Mesh[]) Emulator.get(canvas, "mainMenuItems");
		assertEquals(6, items.length);
		World world = (World) Emulator.get(canvas, "world");
		for (int i = 0; i < items.length; i++)
		{
			assertTrue(items[i].isRenderingEnabled());
			assertEquals(world, items[i].getParent());
		}
		// the launcher's refresh drives the frames: the loop runs at its 20 a second
		long frame = (Long) Emulator.get(canvas, "lastFrameTime");
		// At 20 frames a second, ten frames span about 500 ms, so the 1000 ms bound leaves margin.
		Emulator.frames(10);
		assertTrue((Long) Emulator.get(canvas, "lastFrameTime") - frame < 1000);
	}

	@Test
	public void upAndDownWrapAtBothEnds() throws Exception
	{
		select(0);
		Emulator.press(Emulator.KEY_UP);
		// Up from the first item wraps to the last of the six.
		assertEquals(5, Emulator.get(canvas, "menuIndex"));
		Emulator.press(-2); // the down arrow's game action
		assertEquals(0, Emulator.get(canvas, "menuIndex"));
		Emulator.press(Emulator.KEY_DOWN);
		assertEquals(1, Emulator.get(canvas, "menuIndex"));
		select(0);
	}

	@Test
	public void soundTogglesAndVolumeStepsWithinTenToHundred() throws Exception
	{
		select(1);
		boolean soundOn = (Boolean) Emulator.get(canvas, "soundOn");
		Emulator.press(Emulator.KEY_FIRE);
		assertEquals(!soundOn, Emulator.get(canvas, "soundOn"));
		// Record 1 holds the sound flag and record 2 the volume.
		assertEquals(!soundOn, Emulator.record(1).readBoolean());
		// Whatever the sound setting was at the start, it ends up on before the volume checks.
		if (soundOn)
		{
			Emulator.press(Emulator.KEY_FIRE);
		}
		assertTrue((Boolean) Emulator.get(canvas, "soundOn"));
		Emulator.press(Emulator.KEY_RIGHT);
		assertEquals(60, Emulator.get(canvas, "volume"));
		assertEquals(60, Emulator.record(2).readInt());
		// More presses are made than the range needs, so the values read afterwards show the stops
		// at 100 and 10.
		for (int i = 0; i < 6; i++)
		{
			Emulator.press(-4); // the right arrow
		}
		assertEquals(100, Emulator.get(canvas, "volume"));
		for (int i = 0; i < 12; i++)
		{
			Emulator.press(Emulator.KEY_LEFT);
		}
		assertEquals(10, Emulator.get(canvas, "volume"));
		assertEquals(10, Emulator.record(2).readInt());
		// Changing the volume does not move the menu selection.
		assertEquals(1, Emulator.get(canvas, "menuIndex"));

		// with sound off the arrows leave the volume alone
		Emulator.press(Emulator.KEY_FIRE);
		assertFalse((Boolean) Emulator.get(canvas, "soundOn"));
		Emulator.press(Emulator.KEY_RIGHT);
		assertEquals(10, Emulator.get(canvas, "volume"));
		select(0);
	}

	@Test
	public void musicStartsWithSoundAndStartsAgainOnceItRests() throws Exception
	{
		select(1);
		if ((Boolean) Emulator.get(canvas, "soundOn"))
		{
			Emulator.press(Emulator.KEY_FIRE);
		}
		// Sound was switched off if needed, so this press always switches it on and starts the
		// music.
		Emulator.press(Emulator.KEY_FIRE);
		MidiPlayer music = (MidiPlayer) Emulator.get(canvas, "music");
		final Player player = (Player) Emulator.get(music, "player");
		assertEquals(Player.STARTED, player.getState());

		// the tune has ended: it rests in PREFETCHED until update starts it again
		player.stop();
		assertEquals(Player.PREFETCHED, player.getState());
		Emulator.waitFor(3000, () -> player.getState() == Player.STARTED);

		// With sound switched off, the player stays prefetched, and the 1.5 s wait shows that
		// update does not start it again.
		Emulator.press(Emulator.KEY_FIRE);
		assertEquals(Player.PREFETCHED, player.getState());
		Thread.sleep(1500);
		assertEquals(Player.PREFETCHED, player.getState());
		select(0);
	}

	@Test
	public void recordsHelpAndAuthorsPanelsOpenAndAnyKeyClosesThem() throws Exception
	{
		String[] panels = {"STATE_HIGH_SCORE", "STATE_HELP", "STATE_AUTHORS"};
		for (int i = 0; i < panels.length; i++)
		{
			// Items 2, 3 and 4 open the panels in the order of the array.
			select(2 + i);
			Emulator.press(Emulator.KEY_FIRE);
			assertTrue(panels[i], Emulator.inState(panels[i]));
			// The same field holds the panel for all three states.
			Mesh panel = (Mesh) Emulator.get(canvas, "helpPanel");
			assertNotNull(panel);
			assertTrue(panel.isRenderingEnabled());
			assertNotNull(panel.getAppearance(0).getTexture(0));

			// Left stands for any key.
			Emulator.press(Emulator.KEY_LEFT);
			assertTrue(Emulator.inState("STATE_MAIN_MENU"));
			assertFalse(panel.isRenderingEnabled());
		}
		select(0);
	}

	@Test
	public void gameMenuOffersItsThreeItemsAndBackReturns() throws Exception
	{
		select(0);
		Emulator.press(Emulator.KEY_FIRE);
		assertTrue(Emulator.inState("STATE_PUZZLE_MENU"));
		assertEquals(3, ((Mesh[]) Emulator.get(canvas, "puzzleMenuItems")).length);
		// Up from the first of the game menu's three items wraps to the last, which is back;
		// firing it resets the selection to 0.
		Emulator.press(Emulator.KEY_UP);
		assertEquals(2, Emulator.get(canvas, "menuIndex"));
		Emulator.press(Emulator.KEY_FIRE);
		assertTrue(Emulator.inState("STATE_MAIN_MENU"));
		assertEquals(0, Emulator.get(canvas, "menuIndex"));
	}
}
