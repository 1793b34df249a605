package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A title over lines of text wrapped to the screen's width; up and down scroll the lines.
 */
public class TextScreen extends ScreenItem 
{
	private static final int MARGIN = 2;

	private String title;
	private Font font;
	private Vector lines = new Vector();
	private int firstLine = 0;

	/**
	 * @param fontSize the Font size of the text
	 * @param text the lines, each a String; a line too wide for the screen is wrapped
	 */
	public TextScreen(AppScreen screen, String title, int fontSize, Vector text)
	{
		super(screen);
		this.title = title;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
		width = screen.bodyWidth;
		height = screen.bodyHeight;

		for (int i = 0; i < text.size(); i++)
			wrap((String) text.elementAt(i));
	}

	/**
	 * Splits the text into lines that fit the width, breaking at the last space that fits, or
	 * inside a word that is wider than a whole line.
	 */
	private void wrap(String text)
	{
		int start = 0;
		while (start < text.length())
		{
			int end = start + 1;
			int cut = -1;
			while (end <= text.length()
				&& font.substringWidth(text, start, end - start) <= width - 2 * MARGIN)
			{
				if (end < text.length() && text.charAt(end) == ' ')
					cut = end;
				end++;
			}
			// end - 1 is now the end of the longest part that fits.
			end--;
			if (end < text.length() && cut > start)
				end = cut;
			if (end <= start)
				end = start + 1;

			lines.addElement(text.substring(start, end));
			start = end;
			while (start < text.length() && text.charAt(start) == ' ')
				start++;
		}
	}

	private int pageLines()
	{
		return height / font.getHeight() - 1;
	}

	public void paint(int offsetX, int offsetY, Graphics g)
	{
		g.setColor(0, 0, 0);
		g.setFont(font);
		g.drawString(title, offsetX + width / 2, offsetY, Graphics.TOP | Graphics.HCENTER);

		int y = offsetY + font.getHeight();
		for (int i = firstLine; i < lines.size() && i < firstLine + pageLines(); i++)
		{
			g.drawString((String) lines.elementAt(i), offsetX + MARGIN, y, Graphics.TOP | Graphics.LEFT);
			y += font.getHeight();
		}
	}

	public void onKeyPress(int keyCode, int gameAction)
	{
		if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
			firstLine = Math.max(0, firstLine - 1);
		else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
			firstLine = Math.max(0, Math.min(firstLine + 1, lines.size() - pageLines()));
		else
			return;
		screen.repaint();
	}
}
