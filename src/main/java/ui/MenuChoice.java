package ui;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of an OptionMenu. Its kind is the id it was made with; subclasses draw it by kind.
 */
public abstract class MenuChoice 
{
	/**
	 * The cell's place in the OptionMenu it was added to.
	 */
	public int row;
	public int column;
	protected int kind;
	protected int width;
	protected int height;
	private String label;

	public MenuChoice(String label, int id, int width, int height)
	{
		this.label = label;
		this.kind = id;
		this.width = width;
		this.height = height;
	}

	public int getKind()
	{
		return kind;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * Draws the cell with its top left corner at (x, y).
	 */
	public abstract void paint(Graphics g, int x, int y, boolean selected);
}
