/*
 * Draws an 18-by-18 tile: a filled square, then an outline in the opposite colour with corner
 * marks when selected, then a line glyph chosen by kind 0 to 4. paint stores the origin and the
 * Graphics in fields first, and drawSegment draws every line relative to them, so drawSegment
 * depends on paint having run.
 */
package torvedor;

import ui.MenuChoice;

import javax.microedition.lcdui.Graphics;

class              Tile

extends            MenuChoice  {

	/**
	 * Offset that drawSegment adds to every point; case 0 moves it, and the next paint resets it.
	 */
	private int	originX;
	private int	originY;
	private Graphics g;


	
			public
			Tile
				    (String l, int a)
			{
                                // Fixed 18-pixel size, matching the square and outline drawn in
                                // paint.
                                super(l, a, 18, 18);
                        }


			public void		////////////////////////////////////////////////////////// paint
				        paint			
				    (Graphics graf, int x, int y, boolean wasSelected)
			{
				originX		= x;
				originY		= y;
				g		= graf;
				
				// Selection inverts the colours: a black fill with white lines, otherwise a white
				// fill with black lines.
				if (wasSelected) {
					g.setColor(0x00, 0x00, 0x00);
				} else {
					g.setColor(0xFF, 0xFF, 0xFF);
				}
				g.fillRect(originX, originY, 18, 18);
				
				if (wasSelected) {
					// Corner marks are drawn only on selected tiles.
					g.setColor(0xFF, 0xFF, 0xFF);
					drawSegment(0, 0, 1, 0);
					drawSegment(0, 0, 0, 1);
					drawSegment(17, 0, 16, 0);
					drawSegment(17, 0, 17, 1);
					
					drawSegment(17, 17, 17, 17);
					drawSegment(0, 17, 0, 17);
				} else {
					g.setColor(0x00, 0x00, 0x00);
				}
				
					// The outline uses the colour set just above, so it contrasts with the fill.
					drawSegment(1, 4, 1,15);	// l
					drawSegment(2,16,14,16);	// b
					drawSegment(15,16,16,15);
					drawSegment(16,15,16, 4);	// r
				drawSegment(15, 3, 8, 3);
					drawSegment(7, 2, 6, 1);
					drawSegment(5, 1, 3, 1);	// t
					drawSegment(2, 2, 1, 3);
								
				// Glyph points are relative to the tile corner, except in case 0.
				switch (kind) {
				case 0:
					originX += 6;	originY += 7;	// move the coord sys into the shell bounds
					drawSegment(2,0, 4,0); drawSegment(2,1, 4,1);
					drawSegment(3,2, 3,4);
					drawSegment(1,3, 5,3);
					drawSegment(2,5, 4,5);
					drawSegment(1,6, 2,6); drawSegment(4,6, 5,6);
					break;
				case 1:
					drawSegment( 8, 5,11, 5);
					drawSegment( 7, 6, 8, 6);
					drawSegment( 7, 7, 8, 7);
					drawSegment(11, 6,11, 9);
					drawSegment(12, 6,12, 8);
					drawSegment(10,10,10,11);
					drawSegment( 9,11, 9,11);
					drawSegment( 9,13,10,13);
					drawSegment( 9,14,10,14);
					break;
				case 2:
					drawSegment( 9, 5,10, 5);
					drawSegment( 9, 6,10, 6);
					drawSegment( 8, 8,10, 8);
					drawSegment( 8,13,11,13);
					drawSegment( 9, 9, 9,12);
					drawSegment(10, 9,10,12);
					break;
				case 3:
					drawSegment( 4, 6, 5, 6);
					drawSegment( 4, 7, 5, 7);
					drawSegment( 7, 6,13, 6);
					drawSegment( 4, 9, 5, 9);
					drawSegment( 4,10, 5,10);
					drawSegment( 7, 9,13, 9);
					drawSegment( 4,12, 5,12);
					drawSegment( 4,13, 5,13);
					drawSegment( 7,12,13,12);
					break;
				case 4:
					drawSegment(4,9, 4,10);
					drawSegment(5,8, 5,11);
					drawSegment(6,7, 6,12);
					drawSegment(7,6, 7,13);
					drawSegment(8,5, 8,14);
					drawSegment(9,9, 9,10);
					drawSegment(10,8,10,11);
					drawSegment(11,7,11,12);
					drawSegment(12,6,12,13);
					drawSegment(13,5,13,14);
					drawSegment(14,11,14,8);
					break;
				// Other kinds show only the filled square and outline.
				default:
					break;
				}
			}		// paint

			
	private void		////////////////////////////////////////////////////////// drawSegment
				        drawSegment			
				    (int x0, int y0, int x1, int y1)
			{
				// Uses the Graphics and origin stored by the latest paint call.
				g.drawLine(originX + x0, originY + y0, originX + x1, originY + y1);
			}

}
