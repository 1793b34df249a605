/*
 * Runs each menu job end to end through the emulated MIDlet. toMenu brings every test back to the
 * menu, whatever screen or dialog the previous test left open. It also deletes the "torvedor"
 * record store, so scores start empty. open drives the menu with number keys to reach an entry by
 * kind. text joins a TextScreen's wrapped lines so they can be matched as one string. The play
 * test also reads pixels of a painted frame through white.
 */
package torvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static torvedor.Emulator.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import store.ScoreStore;
import ui.OptionMenu;
import ui.TextScreen;

/**
 * One test a job, each from the menu, through the MIDlet as the emulator runs it.
 */
public class JobsTest
{
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		start();
	}

	@Before
	public void toMenu() throws Exception
	{
		// A leftover "End game?" dialog is confirmed with Yes; any other form is closed with OK.
		if ("End game?".equals(formTitle()))
			command("Yes");
		else if (formTitle() != null)
			command("OK");
		if (item() == get(midlet, "splashScreen"))
			press(Canvas.KEY_NUM1);
		// Backing out of a running game raises "End game?" again, which is why the dialog is
		// checked a second time below.
		if (item() != get(midlet, "menuScreen"))
			command("Back");
		if ("End game?".equals(formTitle()))
			command("Yes");
		try
		{
			// RecordStoreNotFoundException only means there were no scores to clear.
			RecordStore.deleteRecordStore("torvedor");
		}
		catch (RecordStoreNotFoundException e) {}
		assertSame(get(midlet, "menuScreen"), item());
		assertSame(screen(), current());
	}

	private static OptionMenu menu()
	{
		return (OptionMenu) get(midlet, "menuScreen");
	}

	/**
	 * Selects the menu entry of that kind and opens it with '5'.
	 */
	private static void open(int kind) throws Exception
	{
		// Up to four presses each way, stopping once the wanted kind is selected; if no entry
		// matches, whatever is selected gets opened.
		for (int i = 0; i < 4; i++)
			press(Canvas.KEY_NUM4);
		for (int i = 0; i < 4 && menu().getSelected().getKind() != kind; i++)
			press(Canvas.KEY_NUM6);
		press(Canvas.KEY_NUM5);
	}

	private static String text(Object screen)
	{
		// These are the lines after wrapping, joined with '\n'.
		Vector lines = (Vector) get(screen, "lines");
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
			all.append(lines.elementAt(i)).append('\n');
		return all.toString();
	}

	@Test
	public void startShowsSplashThenAnyKeyTheMenu() throws Exception
	{
		// Back from the menu returns to the splash.
		command("Back");
		assertSame(get(midlet, "splashScreen"), item());
		assertSame(screen(), current());
		press(Canvas.KEY_POUND);
		assertSame(menu(), item());
	}

	@Test
	public void menuKeysMoveTheSelectionAndBackShowsSplash() throws Exception
	{
		open(3);
		command("Back");
		assertEquals("Results", menu().getSelected().getLabel());
		// getKeyCode turns the RIGHT game action into this device's key, so the cursor path is
		// tested and not only the number keys.
		press(screen().getKeyCode(Canvas.RIGHT));
		assertEquals("Help", menu().getSelected().getLabel());
		press(Canvas.KEY_NUM4);
		assertEquals(3, menu().getSelected().getKind());
		press(Canvas.KEY_STAR);
		assertSame(get(midlet, "splashScreen"), item());
	}

	@Test
	public void helpOpensAndStarReturns() throws Exception
	{
		open(1);
		assertTrue(item() instanceof TextScreen);
		assertEquals("Help", get(item(), "title"));
		// The phrase has to fit on one wrapped line, because a line break inside it would put '\n'
		// into the joined text.
		assertTrue(text(item()).indexOf("Instead of Back use '*' key.") >= 0);
		press(Canvas.KEY_STAR);
		assertSame(menu(), item());
	}

	@Test
	public void infoShowsTitleBuildMemoryAndPlatform() throws Exception
	{
		open(2);
		String info = text(item());
		assertEquals("Info", get(item(), "title"));
		// The first two wrapped lines.
		assertTrue(info, info.startsWith("Torvedor 1.0\nBuild 100\n"));
		assertTrue(info, info.indexOf("Total memory ") >= 0 && info.indexOf("Free Memory ") >= 0);
		assertTrue(info, info.indexOf("Platform ") >= 0);
		command("Back");
		assertSame(menu(), item());
	}

	@Test
	public void resultsListsEmptyThenTheSavedScores() throws Exception
	{
		open(3);
		// An empty store gives a single "List empty" line.
		assertEquals("List empty\n", text(item()));
		command("Back");

		// Written directly to the store that the Results screen reads; Bob's 75 is listed above
		// Ann's 40 because entries are kept best first.
		ScoreStore scores = new ScoreStore("torvedor", 15, true);
		scores.addScore("Ann", 40);
		scores.addScore("Bob", 75);
		scores.close();
		open(3);
		assertEquals("1. Bob 75\n2. Ann 40\n", text(item()));
		command("Back");
		assertSame(menu(), item());
	}

	@Test
	public void playMovesPushesFiresAndShowsTheHud() throws Exception
	{
		open(0);
		final GameLevel level = (GameLevel) get(midlet, "playScreen");
		assertSame(level, item());
		press(Canvas.KEY_NUM1);
		assertEquals(Boolean.TRUE, get(level, "running"));

		final Piece start = board(level, new String[] { "", "", "", ".6.5" });
		press(Canvas.KEY_NUM6);
		// The game's own timer runs here, so moves are awaited by polling rather than by idle.
		waitFor("the player to move right", () -> level.selected == level.cells[3][2]);
		press(Canvas.KEY_NUM6);
		// The second step pushes the wall from column 3 to column 4, and the player takes column
		// 3.
		waitFor("the wall to be pushed", () -> level.cells[3][4].getKind() == 5);
		assertEquals(6, level.cells[3][3].getKind());
		assertEquals(0, start.getKind());

		press(Canvas.KEY_NUM8);
		waitFor("the player to move down", () -> level.selected == level.cells[4][3]);
		press(Canvas.KEY_NUM5);
		assertTrue(((boolean[]) get(level, "cursorActive"))[0]);
		waitFor("the arrow to stop", () -> !((boolean[]) get(level, "cursorActive"))[0]);
		assertEquals(2, get(level, "energy"));

		// The HUD, right of the board: score digits 5 wide on rows 2-7, energy bars on row 14,
		// 3-pixel life icons on row 23, the level on rows 29-34.
		set(level, "score", Integer.valueOf(125));
		Image image = Image.createImage(100, 70);
		synchronized (level.lock)
		{
			level.paint(0, 0, image.getGraphics());
		}
		int[] hud = new int[100 * 70];
		// Row-major with a scanline of 100, which is why white indexes pixels as row * 100 +
		// column.
		image.getRGB(hud, 0, 100, 0, 0, 100, 70);
		// 125 has three digits, so the slot at x 76 stays blank; digit 1 is drawn at 76 + 5 = 81,
		// and the others at 86 and 91.
		assertEquals("no thousands digit", 0, white(hud, 76, 2, 4, 6));
		for (int digit = 1; digit < 4; digit++)
			assertTrue("score digit " + digit, white(hud, 76 + digit * 5, 2, 4, 6) > 0);
		// Energy 2 gives two white pixels on row 14.
		assertEquals("energy bars", 2, white(hud, 75, 14, 22, 1));
		// Four lives at three pixels each gives 12.
		assertEquals("lives", 4 * 3, white(hud, 75, 23, 22, 1));
		assertTrue("level", white(hud, 91, 29, 4, 6) > 0);
	}

	private static int white(int[] rgb, int x, int y, int width, int height)
	{
		// Only the RGB bits are compared, so alpha does not affect the count.
		int count = 0;
		for (int row = y; row < y + height; row++)
		{
			for (int column = x; column < x + width; column++)
				count += ((rgb[row * 100 + column] & 0xFFFFFF) == 0xFFFFFF) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void backInGameAsksNoReturnsYesEnds() throws Exception
	{
		open(0);
		Object level = item();
		// '*' in the game asks "End game?" before leaving it.
		press(Canvas.KEY_STAR);
		assertEquals("End game?", formTitle());
		command("No");
		assertSame(screen(), current());
		assertSame(level, item());
		command("Back");
		command("Yes");
		assertSame(screen(), current());
		assertSame(menu(), item());
		// Ending the game clears the MIDlet's playScreen field.
		assertNull(get(midlet, "playScreen"));
	}

	@Test
	public void gameOverAsksTheNameAndOkSavesIt() throws Exception
	{
		open(0);
		final GameLevel level = (GameLevel) get(midlet, "playScreen");
		press(Canvas.KEY_NUM1);
		set(level, "lives", Integer.valueOf(1));
		set(level, "score", Integer.valueOf(42));
		// board takes the same lock again, which Java allows; holding it here also covers the
		// direction change, so no frame runs between laying out the board and pointing the enemy
		// at the player.
		synchronized (level.lock)
		{
			board(level, new String[] { "", "", ".63" });
			((Piece) level.cells[2][2]).direction = GameLevel.DIR_LEFT;
		}
		waitFor("the Result form", () -> formTitle() != null && formTitle().startsWith("Result"));
		Form result = (Form) current();
		// With the store emptied by toMenu, the test expects the title "Result 1".
		assertEquals("Result 1", result.getTitle());
		assertEquals(2, result.size());
		((TextField) result.get(1)).setString("Ann");
		command("OK");
		assertSame(screen(), current());
		assertSame(menu(), item());

		// With create set to false, opening throws RecordStoreNotFoundException unless OK has
		// already saved the score.
		ScoreStore scores = new ScoreStore("torvedor", 15, false);
		assertEquals("1. Ann 42", scores.getEntries().elementAt(0));
		scores.close();
	}
}
