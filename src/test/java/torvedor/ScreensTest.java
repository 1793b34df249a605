/*
 * JUnit tests for the ui screens on the emulator. TextScreen is checked by comparing its wrapped
 * lines with the input text. OptionMenu is checked by driving arrow and number keys through a
 * packed grid, both with wrapping off and with wrapping on.
 */
package torvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torvedor.Emulator.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import ui.OptionMenu;
import ui.TextScreen;

/**
 * The ui screens: text wrapping and the menu grid's edges.
 */
public class ScreensTest
{
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		start();
	}

	@Test
	public void textWrapsAtSpacesToTheWidthAndSplitsLongWords()
	{
		String words = "Trample torvedor, moving bars and collect the bonuses before they are gone.";
		String word = "Supercalifragilisticexpialidocious-and-then-some-more";
		Vector text = new Vector();
		text.addElement(words);
		text.addElement(word);
		text.addElement("Short");
		TextScreen screen = new TextScreen(screen(), "Help", Font.SIZE_SMALL, text);

		// The screen's private line list is read through the emulator helper.
		Vector lines = (Vector) get(screen, "lines");
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		StringBuffer joined = new StringBuffer();
		StringBuffer split = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
		{
			String line = (String) lines.elementAt(i);
			// Every line must fit the screen width minus 4 and carry no edge spaces.
			assertTrue(line, font.stringWidth(line) <= screen.width - 4);
			assertEquals(line, line.trim(), line);
			// Lines are joined back with spaces until they cover the sentence. The lines after
			// that, except the last, are pieces of the long word and are joined without spaces.
			if (joined.length() < words.length())
				joined.append(joined.length() == 0 ? "" : " ").append(line);
			else if (i < lines.size() - 1)
				split.append(line);
		}
		assertTrue(lines.size() > 4);
		assertEquals(words, joined.toString());
		assertEquals(word, split.toString());
		assertEquals("Short", lines.lastElement());
	}

	@Test
	public void menuSelectionStopsAtTheGridsEdgesOrWraps()
	{
		OptionMenu menu = new OptionMenu(screen(), "Menu", false);
		menu.setMargins(2, 3, 2, 3);
		for (int i = 0; i < 8; i++)
			menu.addChoice(new Tile("T" + i, i % 5));
		menu.pack();
		// With these margins, row 0 holds T0 to T6 and row 1 holds only T7, in column 0.
		assertEquals(7, menu.columns);
		assertEquals(2, menu.rows);

		// Without wrapping, left and up at index 0 leave the selection where it is.
		menu.onKeyPress(Canvas.KEY_NUM4, 0);
		menu.onKeyPress(Canvas.KEY_NUM2, 0);
		assertEquals(0, menu.selectedIndex);
		// Eight presses of right stop at column 6, the end of row 0.
		for (int i = 0; i < 8; i++)
			menu.onKeyPress(0, Canvas.RIGHT);
		assertEquals(6, menu.selectedIndex);
		menu.onKeyPress(Canvas.KEY_NUM8, 0);
		assertEquals("no choice below: the selection stays", 6, menu.selectedIndex);
		// Six presses of left return to column 0, so down then reaches T7.
		for (int i = 0; i < 6; i++)
			menu.onKeyPress(0, Canvas.LEFT);
		menu.onKeyPress(0, Canvas.DOWN);
		assertEquals("T7", menu.getSelected().getLabel());

		menu = new OptionMenu(screen(), "Menu", true);
		menu.setMargins(2, 3, 2, 3);
		for (int i = 0; i < 8; i++)
			menu.addChoice(new Tile("T" + i, i % 5));
		menu.pack();
		// With wrapping on, left from index 0 wraps to index 6.
		menu.onKeyPress(0, Canvas.LEFT);
		assertEquals(6, menu.selectedIndex);
		menu.onKeyPress(0, Canvas.UP);
		assertEquals("row 1 has no column 6: the selection stays", 6, menu.selectedIndex);
		// Right from 6 wraps to column 0, and up from row 0 wraps to row 1, which is index 7.
		menu.onKeyPress(0, Canvas.RIGHT);
		menu.onKeyPress(0, Canvas.UP);
		assertEquals(7, menu.selectedIndex);
	}
}
