package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas with a header line above one ScreenItem, or above a message while the item is being
 * built. Keys go to the item, and '*' goes back through the listener.
 */
public class AppScreen extends Canvas 
{
	public ScreenListener listener;

	private Display display;
	private ScreenItem item;
	private String header;
	private String message;
	private int anchor;
	private Font font;

	/**
	 * The area below the header, set by applyLayout.
	 */
	int bodyY;
	int bodyWidth;
	int bodyHeight;

	/**
	 * @param anchor Graphics.HCENTER centres the item under the header, with VCENTER also
	 *        vertically
	 * @param fontSize the Font size of the header and message
	 * @param item the first item, or null
	 */
	public AppScreen(Display display, int anchor, int fontSize, String header,
		ScreenItem item, boolean fullScreen)
	{
		this.display = display;
		this.anchor = anchor;
		this.header = header;
		this.item = item;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
		setFullScreenMode(fullScreen);
	}

	public void setItem(ScreenItem item)
	{
		this.item = item;
		message = null;
	}

	public ScreenItem getItem()
	{
		return item;
	}

	public void setHeader(String header)
	{
		this.header = header;
	}

	public void setAnchor(int anchor)
	{
		this.anchor = anchor;
	}

	/**
	 * Shows the text instead of the item until the next setItem.
	 */
	public void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * Works out the area left below the header for the items.
	 */
	public void applyLayout()
	{
		bodyY = (header == null) ? 0 : font.getHeight() + 2;
		bodyWidth = getWidth();
		bodyHeight = getHeight() - bodyY;
	}

	/**
	 * Makes this screen current on its display and repaints it.
	 */
	public void refresh()
	{
		display.setCurrent(this);
		repaint();
	}

	protected void paint(Graphics g)
	{
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0, 0, 0);
		g.setFont(font);
		if (header != null)
		{
			g.drawString(header, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
			g.drawLine(0, bodyY - 1, getWidth(), bodyY - 1);
		}

		if (message != null)
			g.drawString(message, getWidth() / 2, bodyY + bodyHeight / 2,
				Graphics.BASELINE | Graphics.HCENTER);
		else if (item != null)
		{
			int x = 0;
			int y = bodyY;
			if ((anchor & Graphics.HCENTER) != 0)
				x = (bodyWidth - item.width) / 2;
			if ((anchor & Graphics.VCENTER) != 0)
				y += (bodyHeight - item.height) / 2;

			// The item draws from its own origin: the graphics are moved there.
			g.translate(x, y);
			item.paint(0, 0, g);
			g.translate(-x, -y);
		}
	}

	protected void keyPressed(int keyCode)
	{
		if (keyCode == KEY_STAR)
		{
			if (listener != null)
				listener.onBack(this, item);
		}
		else if (item != null)
			item.onKeyPress(keyCode, getGameAction(keyCode));
	}

	protected void keyReleased(int keyCode)
	{
		if (item != null && keyCode != KEY_STAR)
			item.onKeyRelease(keyCode, getGameAction(keyCode));
	}
}
