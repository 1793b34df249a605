package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The logo, where there is one, above a line of text. Any key tells the listener that it was
 * chosen.
 */
public class SplashScreen extends ScreenItem 
{
	private String text;
	private Image logo;

	public SplashScreen(AppScreen screen, String text, Image logo)
	{
		super(screen);
		this.text = text;
		this.logo = logo;
		width = screen.bodyWidth;
		height = screen.bodyHeight;
	}

	public void paint(int offsetX, int offsetY, Graphics g)
	{
		int x = offsetX + width / 2;
		int y = offsetY + height / 2;
		if (logo != null)
			g.drawImage(logo, x, y - 2, Graphics.BOTTOM | Graphics.HCENTER);
		g.setColor(0, 0, 0);
		g.drawString(text, x, y + 2, Graphics.TOP | Graphics.HCENTER);
	}

	public void onKeyPress(int keyCode, int gameAction)
	{
		choose();
	}
}
