/*
 * Starts the MIDlet once per JVM in MicroEmulator's headless mode and gives the tests static
 * helpers that drive it. start fills the shared midlet and display fields, and every other helper
 * depends on them. press and command send input, then call idle so the next assertion sees the
 * handled result. get and set read and write private fields by reflection. board uses them to
 * rebuild a running GameLevel into a fixed board for a test.
 */
package torvedor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import ui.AppScreen;
import ui.ScreenItem;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless mode, once a JVM, and drives it
 * through the emulator's display access.
 */
class Emulator
{
	/**
	 * Shared by every test class in the JVM; start sets them once and nothing resets them.
	 */
	static Torvedor midlet;
	static DisplayAccess display;

	static synchronized void start() throws Exception
	{
		// A second call returns here, so each test class can call start and reuse the running
		// MIDlet.
		if (midlet != null)
			return;
		// Set before Headless.main so AWT never tries to open a window.
		System.setProperty("java.awt.headless", "true");
		// "--rms memory" keeps record stores in memory, so stores the tests create or delete never
		// reach disk.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
			"torvedor.Torvedor" });
		midlet = (Torvedor) MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// Lets the first screen settle before any test reads it.
		idle();
	}

	/**
	 * Waits until the emulator has handled the events posted so far.
	 */
	static void idle() throws Exception
	{
		// Twice: a screen shown while handling an event is itself an event.
		final CountDownLatch done = new CountDownLatch(2);
		// callSerially runs after the events already queued, and the inner call is queued only
		// from inside the outer one, so it also runs after any event the first batch posted.
		display.getDisplay().callSerially(new Runnable()
		{
			public void run()
			{
				done.countDown();
				display.getDisplay().callSerially(new Runnable()
				{
					public void run()
					{
						done.countDown();
					}
				});
			}
		});
		// A ten-second limit turns a stuck event queue into a failed assertion instead of a hung
		// build.
		assertTrue("the emulator's events stalled", done.await(10, TimeUnit.SECONDS));
	}

	static void press(int keyCode) throws Exception
	{
		// Both halves are sent, so items see onKeyPress and onKeyRelease as on a device.
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		idle();
	}

	static void command(String label) throws Exception
	{
		// The MIDlet's private commands array is searched by label; every match is fired on the
		// current displayable, and an unknown label fires nothing and does not fail.
		Command[] commands = (Command[]) get(midlet, "commands");
		for (int i = 0; i < commands.length; i++)
		{
			if (commands[i].getLabel().equals(label))
				display.commandAction(commands[i], display.getCurrent());
		}
		idle();
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		// Polls every 20 ms for up to 15 s; fail throws, so the loop cannot outlast the deadline.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call().booleanValue())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	static AppScreen screen()
	{
		return (AppScreen) get(midlet, "mainScreen");
	}

	static ScreenItem item()
	{
		return screen().getItem();
	}

	static Displayable current()
	{
		return display.getCurrent();
	}

	static String formTitle()
	{
		Displayable shown = current();
		// Null whenever a canvas is shown, which lets tests tell a dialog form from the AppScreen.
		return (shown instanceof Form) ? shown.getTitle() : null;
	}

	static Object get(Object owner, String name)
	{
		try
		{
			return field(owner, name).get(owner);
		}
		catch (IllegalAccessException e)
		{
			// Rethrown unchecked, so a reflection failure shows up as a failed test.
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String name, Object value)
	{
		try
		{
			field(owner, name).set(owner, value);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	private static Field field(Object owner, String name)
	{
		// getDeclaredField sees only one class's own fields, so the search walks up the
		// superclasses and the most derived declaration wins.
		for (Class type = owner.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				Field found = type.getDeclaredField(name);
				found.setAccessible(true);
				return found;
			}
			catch (NoSuchFieldException e) {}
		}
		throw new AssertionError("no field " + name);
	}

	/**
	 * Lays out the running level's board from rows of kinds ('.' is empty), with nothing spawning,
	 * and gives the player's cell.
	 */
	static Piece board(GameLevel level, String[] rows)
	{
		synchronized (level.lock)
		{
			// get returns the level's own array, so these writes change it in place.
			int[] never = (int[]) get(level, "nextSpawnAt");
			for (int i = 0; i < never.length; i++)
				never[i] = Integer.MAX_VALUE;
			// Cleared first, so a layout with no '6' returns null.
			level.selected = null;
			for (int r = 0; r < level.rows; r++)
			{
				for (int c = 0; c < level.columns; c++)
				{
					Piece piece = (Piece) level.cells[r][c];
					level.resetPiece(piece, true);
					// Missing rows and short rows are read as '.', so "" leaves a whole row empty;
					// for ".612", column 1 gets kind 6 and column 3 kind 2.
					char kind = (r < rows.length && c < rows[r].length()) ? rows[r].charAt(c) : '.';
					piece.setKind(kind == '.' ? 0 : kind - '0');
					piece.waveSpan = 100000;
					// Each piece is put back exactly on its cell, so no slide is left in progress.
					piece.pixelX = c * Piece.blockPixelW;
					piece.pixelY = r * Piece.blockPixelH;
					if (kind == '6')
						level.selected = piece;
				}
			}
			// When several cells hold '6', the last one in row-major order is returned.
			return level.selected;
		}
	}
}
