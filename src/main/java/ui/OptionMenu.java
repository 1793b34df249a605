package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A grid of MenuChoice cells with one selected. The cursor keys or '2' '4' '6' '8' move the
 * selection, and Fire or '5' tells the listener that the menu was chosen.
 */
public class OptionMenu extends ScreenItem 
{
	/**
	 * The cells by row and column; a cell with no choice is null.
	 */
	public MenuChoice[][] cells;
	public int rows;
	public int columns;
	/**
	 * Row-major index of the selected cell.
	 */
	public int selectedIndex;
	/**
	 * First row and column shown when the grid is larger than the part that is visible.
	 */
	public int scrollRow;
	public int scrollColumn;
	/**
	 * Where the grid's first cell is drawn, relative to the item; set by updateLayout.
	 */
	public int originX;
	public int originY;

	private String label;
	private boolean wrap;
	private Vector choices = new Vector();
	private int visibleRows;
	private int visibleColumns;
	private int cellWidth;
	private int cellHeight;
	private int marginTop;
	private int marginLeft;
	private int marginBottom;
	private int marginRight;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * @param label shown under the grid when no choice is selected
	 * @param wrap whether the selection wraps around at the grid's edges; if not, it stops there
	 */
	public OptionMenu(AppScreen screen, String label, boolean wrap)
	{
		super(screen);
		this.label = label;
		this.wrap = wrap;
	}

	/**
	 * Sets the space kept around each cell.
	 */
	public void setMargins(int top, int left, int bottom, int right)
	{
		marginTop = top;
		marginLeft = left;
		marginBottom = bottom;
		marginRight = right;
	}

	/**
	 * Makes an empty grid; the choices added next fill it row by row.
	 */
	public void initGrid(int rows, int columns, int visibleRows, int visibleColumns)
	{
		this.rows = rows;
		this.columns = columns;
		this.visibleRows = visibleRows;
		this.visibleColumns = visibleColumns;
		cells = new MenuChoice[rows][columns];
		choices = new Vector();
		cellWidth = 0;
		cellHeight = 0;
	}

	public void addChoice(MenuChoice choice)
	{
		int n = choices.size();
		choices.addElement(choice);
		cellWidth = Math.max(cellWidth, choice.width);
		cellHeight = Math.max(cellHeight, choice.height);
		if (cells != null && n < rows * columns)
		{
			choice.row = n / columns;
			choice.column = n % columns;
			cells[choice.row][choice.column] = choice;
		}
	}

	/**
	 * Lays the choices added so far out in a grid as wide as fits the screen, scrolling the rows
	 * that do not fit.
	 */
	public void pack()
	{
		Vector added = choices;
		int n = added.size();
		int cols = Math.max(1, Math.min(n, screen.bodyWidth / pitchX()));
		int rws = (n + cols - 1) / cols;
		int shown = (screen.bodyHeight - font.getHeight()) / pitchY();

		initGrid(rws, cols, Math.max(1, Math.min(rws, shown)), cols);
		for (int i = 0; i < n; i++)
			addChoice((MenuChoice) added.elementAt(i));

		resetState();
	}

	public MenuChoice getSelected()
	{
		return (columns == 0) ? null : getCell(selectedIndex / columns, selectedIndex % columns);
	}

	/**
	 * Gives the cell at row and column, or null off the grid.
	 */
	public MenuChoice getCell(int row, int column)
	{
		if (cells == null || row < 0 || row >= rows || column < 0 || column >= columns)
			return null;
		return cells[row][column];
	}

	/**
	 * Selects the first cell and scrolls back to it.
	 */
	public void resetState()
	{
		selectedIndex = 0;
		scrollRow = 0;
		scrollColumn = 0;
		updateLayout();
	}

	/**
	 * Works out the item's size from the visible part of the grid and the grid's origin from the
	 * scroll position.
	 */
	public void updateLayout()
	{
		width = visibleColumns * pitchX();
		height = visibleRows * pitchY() + font.getHeight();
		originX = 0 - scrollColumn * pitchX();
		originY = 0 - scrollRow * pitchY();
	}

	public void paint(int offsetX, int offsetY, Graphics g)
	{
		for (int r = scrollRow; r < rows && r < scrollRow + visibleRows; r++)
		{
			for (int c = scrollColumn; c < columns && c < scrollColumn + visibleColumns; c++)
			{
				if (cells[r][c] != null)
					cells[r][c].paint(g, offsetX + originX + c * pitchX() + marginLeft,
						offsetY + originY + r * pitchY() + marginTop, r * columns + c == selectedIndex);
			}
		}

		MenuChoice selected = getSelected();
		g.setColor(0, 0, 0);
		g.setFont(font);
		g.drawString((selected == null) ? label : selected.getLabel(), offsetX + width / 2,
			offsetY + visibleRows * pitchY(), Graphics.TOP | Graphics.HCENTER);
	}

	public void onKeyPress(int keyCode, int gameAction)
	{
		if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
		{
			choose();
			return;
		}
		if (columns == 0)
			return;

		int row = selectedIndex / columns;
		int column = selectedIndex % columns;
		if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
			column--;
		else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
			column++;
		else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
			row--;
		else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
			row++;
		else
			return;

		if (wrap)
		{
			row = (row + rows) % rows;
			column = (column + columns) % columns;
		}
		// Off the grid, or onto an empty cell of the last row: the selection stays.
		if (getCell(row, column) == null)
			return;

		selectedIndex = row * columns + column;
		if (row < scrollRow)
			scrollRow = row;
		else if (row >= scrollRow + visibleRows)
			scrollRow = row - visibleRows + 1;
		if (column < scrollColumn)
			scrollColumn = column;
		else if (column >= scrollColumn + visibleColumns)
			scrollColumn = column - visibleColumns + 1;
		updateLayout();
		screen.repaint();
	}

	private int pitchX()
	{
		return cellWidth + marginLeft + marginRight;
	}

	private int pitchY()
	{
		return cellHeight + marginTop + marginBottom;
	}
}
