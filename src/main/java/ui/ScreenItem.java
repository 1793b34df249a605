package ui;

import javax.microedition.lcdui.Graphics;

/**
 * Content shown by an AppScreen below its header: it paints itself and takes the keys.
 */
public abstract class ScreenItem 
{
	public int width;
	public int height;
	protected AppScreen screen;

	protected ScreenItem(AppScreen screen)
	{
		this.screen = screen;
	}

	/**
	 * Paints the item with its top left corner at the given offsets.
	 */
	public abstract void paint(int offsetX, int offsetY, Graphics g);

	public void onKeyPress(int keyCode, int gameAction) 
	{
	}

	public void onKeyRelease(int keyCode, int gameAction) 
	{
	}

	/**
	 * Repaints the screen while it is shown with this item; never makes it current.
	 */
	public void refresh()
	{
		if (screen.isShown() && screen.getItem() == this)
			screen.repaint();
	}

	/**
	 * Tells the screen's listener that this item was chosen.
	 */
	protected void choose()
	{
		if (screen.listener != null)
			screen.listener.onChoose(screen, this);
	}
}
