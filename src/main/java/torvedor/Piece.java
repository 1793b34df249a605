/*
 * Each cell of the GameLevel grid behaves on every paint call according to its integer kind. Kinds
 * 1 and 2 stay put until their age passes waveSpan. Kinds 3 and 4 move one pixel per paint toward
 * the neighbour given by direction and hand their state to that neighbour after a whole block.
 * Kind 6 moves two pixels per paint while animated and can push a kind 5 cell ahead of it, and
 * kind 7 plays three sprite frames and then becomes kind 0. A mover reserves its destination by
 * setting that neighbour's targetPiece, which findFreeNeighbor reads and setKind clears.
 */
package torvedor;

import ui.MenuChoice;

import javax.microedition.lcdui.Graphics;

public
class       Piece
extends     MenuChoice 
{
        //------------------------------------------------------------
	public static int 	blockPixelW	= 8;
        public static int	blockPixelH = 8;
	/**
	 * Grid that owns this cell; used for neighbour lookup and for every removal, move and
	 * collision call.
	 */
	private GameLevel	board;
	/**
	 * Claim on this cell by the piece moving into it. It keeps a second mover from picking the
	 * same cell in findFreeNeighbor.
	 */
	Piece			targetPiece = null;
        
        /**
         * Top-left corner of the cell at the last paint, stored before the one-pixel inset.
         */
        int                     pixelX = 0;
	int			pixelY = 0;
        
        /**
         * Offset of the sprite from its cell during a move. For example, with direction 2 and one
         * pixel per paint, pixelShiftX reaches 8 after eight unblocked paints and the wave is
         * handed over.
         */
        int                     pixelShiftY = 0;
	int			pixelShiftX = 0;
	/**
	 * Move direction: 1 up, 2 right, 3 down, 4 left, as mapped in neighborAt; any other value
	 * yields no neighbour.
	 */
	int			direction   = 1;

        /**
         * Handovers left for a kind 3 or 4 wave. It drops by one per handover, and at zero or
         * below the next stop at a cell origin calls randomizeMove and pauses five paints.
         */
        int			trailWaves  = 8;
        
        /**
         * Set while a kind 6 piece moves; findMovable clears it when a pushed kind 5 cell is
         * blocked by another kind 5.
         */
        boolean			animated = false;
        /**
         * waveAge that must be exceeded before a wave advances again.
         */
        int			blockedUntil = 0;
        
        /**
         * Lifetime and age in paints. Both are copied on handover, so a travelling wave keeps a
         * single lifetime across cells.
         */
        int			waveSpan = 0;
        int			waveAge  = 0;
        /**
         * Toggled on each animated kind 6 draw to alternate between two sprites.
         */
        boolean			animationPhase = true;
        /**
         * Copied to the neighbour on each handover.
         */
        int			wavePlacement  = 0;
	/**
	 * True while a kind 6 piece is partway into pushing a kind 5 cell; drawSprite then picks
	 * direction sprites.
	 */
	boolean			hasMoved       = false;
	/**
	 * -1 when idle; 0 to 2 index the trample sprite frames.
	 */
	int			splitPhase     = -1;

	
	/////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		Constructor
	public 
	Piece	(GameLevel b, String name, int id)
	{
		// Every piece uses the shared block size as its menu-choice size.
		super(name, id, blockPixelW, blockPixelH);
		
		board	= b;
	} 

	
	/////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		paint 
	public void
	paint(Graphics g, int lef, int top, boolean highlighted)
	{
		pixelX = lef;
		pixelY = top;
                
                // The age grows on every paint, even while paused, so a blocked wave still
                // expires.
                waveAge += 1;
                // Expiry is checked before drawing, with a different removeOne code per kind: 2
                // for waves, 1 for kind 2, 0 for kind 1. A live wave is hit-tested at its shifted
                // position.
                if (kind == 3 || kind == 4) {
                        if (waveAge > waveSpan) {
                                board.removeOne(2, this);
                        } else {
                                board.checkArrowHit(this, lef + pixelShiftX, top + pixelShiftY);
                        }
                } 
		else if (kind == 2) {
			if (waveAge > waveSpan) {
                                board.removeOne(1, this);
                        }
                }
		else if (kind == 1) {
                        if (waveAge > waveSpan) {
                                board.removeOne(0, this);
                        }
                }
		
		// Sprites sit one pixel inside the cell, and fireAtPlayer subtracts that pixel again.
		lef += 1;
		top += 1;
		
		switch (kind) {
		case 1:
			drawSprite(g, lef, top);
			break;
			
		case 2:
			drawSprite(g, lef, top);
			break;
			
		case 3:
		case 4:
			{
                                // Destination looked up before any direction change.
                                Piece next  = findFreeNeighbor(direction);
                
                                // Direction decisions are made only at a cell origin, never
                                // mid-move.
                                if (pixelShiftX == 0 && pixelShiftY == 0) {
                                        // After chooseMove returns true the destination is looked
                                        // up again. With no free neighbour randomizeMove is
                                        // called, and an exhausted trail also pauses the wave for
                                        // five paints.
                                        if (board.chooseMove(this)) {
                                                next = findFreeNeighbor(direction);

                                                if (next == null) {
                                                        board.randomizeMove(this);
                                                } else if (trailWaves <= 0) {
                                                        board.randomizeMove(this);
                                                        blockedUntil = waveAge + 5;
                                                }
                                        }
                                        else if (next == null || trailWaves <= 0) {
                                                // Without a chosen move, a missing neighbour or an
                                                // exhausted trail gives a random direction and a
                                                // five-paint pause.
                                                board.randomizeMove(this);
                                                blockedUntil = waveAge + 5;
                                        }
                                }
                
                                // The wave advances only when unpaused and a destination exists;
                                // otherwise it falls through to the plain draw below.
                                if (waveAge > blockedUntil && next != null) {

                                        if (direction == 2) {
                                                pixelShiftX++;
                                        } 
                                        else if (direction == 4) {
                                                pixelShiftX--;
                                        }
                                        else if (direction == 3) {
                                                pixelShiftY++;
                                        }
                                        else if (direction == 1) {
                                                pixelShiftY--;
                                        }

                                                //	still between two cells
                                        if ((pixelShiftX != Piece.blockPixelW && pixelShiftX != 0 - Piece.blockPixelW || pixelShiftY != 0) &&
                                            (pixelShiftY != Piece.blockPixelW && pixelShiftY != 0 - Piece.blockPixelW || pixelShiftX != 0)) {
                                                // This branch runs while the shift is not a whole
                                                // block on one axis with zero on the other: shift
                                                // (5,0) stays here, (8,0) hands over. Kind 4 fires
                                                // from the shifted position, minus the inset pixel.
                                                if (kind == 4) {
                                                        board.fireAtPlayer(this, lef + pixelShiftX - 1, top + pixelShiftY - 1);
                                                }

                                                drawSprite(g, lef + pixelShiftX, top + pixelShiftY);
                                                // The claim is renewed on each paint, so other
                                                // movers skip this cell in findFreeNeighbor.
                                                next.targetPiece = this;
                                
                                                // Entering a kind 6 cell triggers a collision check;
                                                // entering a kind 2 or kind 1 cell calls removeOne
                                                // with no piece.
                                                if (next.getKind() == 6) {
                                                        board.checkCollision(this);
                                                } else if (next.getKind() == 2) {
                                                        board.removeOne(1, null);
                                                } else if (next.getKind() == 1) {
                                                        board.removeOne(0, null);
                                                }
                                                break;
                                        }

                                                //	a whole block travelled: hand the wave over to the neighbour
                                        drawSprite(g, lef + pixelShiftX, top + pixelShiftY);
                                        // The fireAtPlayer result decides the extra pause at the
                                        // end of the handover.
                                        boolean fired = false;
                                
                                        if (kind == 4) {
                                                fired = board.fireAtPlayer(this, lef + pixelShiftX - 1, top + pixelShiftY - 1);
                                        }
                                        if (next.getKind() == 6) {
                                                board.checkCollision(this);
                                        } else if (next.getKind() == 2) {
                                                board.removeOne(1, null);
                                        } else if (next.getKind() == 1) {
                                                board.removeOne(0, null);
                                        }
                                
                                        // The wave's kind moves to the neighbour and this cell
                                        // becomes empty; setKind also clears each one's claim.
                                        if (kind == 4) {
                                                next.setKind(4);
                                        } else {
                                                next.setKind(3);
                                        }
                                        this.setKind(0);
                                
                                        next.targetPiece = null;
                                
                                        // Both shifts are zeroed so the new cell starts its move
                                        // from its origin.
                                        pixelShiftY = 0;
                                        pixelShiftX = 0;
                                        next.pixelShiftY     = 0;
                                        next.pixelShiftX     = 0;
                                
                                        // Decremented before copying, so the neighbour receives
                                        // the reduced count.
                                        trailWaves -= 1;
                                        next.direction     = direction;
                                                        
                                        next.trailWaves    = trailWaves;
                                        next.waveAge       = waveAge;
                                        next.blockedUntil  = blockedUntil;
                                        next.waveSpan = waveSpan;
                                
                                        next.wavePlacement = wavePlacement;
                                
                                        targetPiece = null;
                                
                                        // A kind 4 wave that has fired waits five paints
                                        // in its new cell.
                                        if (fired) {
                                                next.blockedUntil = next.waveAge + 5;
                                                next.direction = direction;
                                                next.trailWaves = trailWaves;
                                        }
                                        break;
                                }
                                
                                // Reached when paused or with no destination: the piece is drawn
                                // at its cell and any partial shift is discarded.
                                drawSprite(g, lef, top);
                                pixelShiftX = 0;
                                pixelShiftY = 0;
                                break;
			}
			
		case 5:
			// Kind 5 is drawn at the shift that a pushing kind 6 piece copies into it.
			drawSprite(g, lef + pixelShiftX, top + pixelShiftY);
			break;
			
		case 6:
			// A kind 6 piece moves only on paints without highlight and is drawn only on
			// highlighted paints, because every path through this branch ends in break.
			if (!highlighted) {
				if (animated) {
					// findMovable may itself stop the animation when the push is blocked.
					Piece next = findMovable(direction);
					if (next != null) {
						// Two pixels per paint, so an 8-pixel block takes four paints.
						if (direction == 2) {
							pixelShiftX += 2;
						} else if (direction == 4) {
							pixelShiftX -= 2;
						} else if (direction == 3) {
							pixelShiftY += 2;
						} else if (direction == 1) {
							pixelShiftY -= 2;
						}
						
						// Pushing kind 5: mid-move the pushed cell mirrors this shift and
						// resolveChain gets it and the cell beyond it. At a whole block movePiece
						// shifts it one cell on, the shift resets and repeatDirection is called.
						if (next.getKind() == 5) {
							if ((pixelShiftX != Piece.blockPixelW && pixelShiftX != 0 - Piece.blockPixelW || pixelShiftY != 0) &&
							    (pixelShiftY != Piece.blockPixelH && pixelShiftY != 0 - Piece.blockPixelH || pixelShiftX != 0)) {
								next.pixelShiftX = pixelShiftX;
								next.pixelShiftY = pixelShiftY;
								board.resolveChain(next, neighborAt(direction, next.row, next.column));
								hasMoved = true;
								break;
							}
							board.movePiece(next, neighborAt(direction, next.row, next.column));
							hasMoved = false;
							pixelShiftX = 0;
							pixelShiftY = 0;
							board.repeatDirection();
							break;
						}
						
						// Mid-move into a non-wave cell: if a wave has claimed that cell, the wave
						// is collision-checked; otherwise this piece claims it. Moving into a wave
						// collision-checks that wave.
						if ((pixelShiftX != Piece.blockPixelW && pixelShiftX != 0 - Piece.blockPixelW || pixelShiftY != 0) &&
						    (pixelShiftY != Piece.blockPixelH && pixelShiftY != 0 - Piece.blockPixelH || pixelShiftX != 0)) {
							if (next.getKind() != 3 && next.getKind() != 4) {
								if (next.targetPiece != null && (next.targetPiece.getKind() == 3 || next.targetPiece.getKind() == 4)) {
									hasMoved = false;
									board.checkCollision(next.targetPiece);
									break;
								}
								next.targetPiece = this;
								hasMoved = false;
								break;
							}
							board.checkCollision(next);
							break;
						}
						// A whole block into any cell other than kind 5 ends with swapPiece.
						board.swapPiece(next);
						hasMoved = false;
						break;
					}
					// No movable neighbour: the piece returns to its idle sprites.
					hasMoved = false;
				}
				break;
			}
			drawSprite(g, lef + pixelShiftX, top + pixelShiftY);
			break;
			
		case 7:
			drawSprite(g, lef, top);
			break;
			
		// Kind 0 and unknown kinds draw nothing.
		default:
			break;
                }
	}

	/**
	 * Chooses the image for the current kind and advances the animation state as a side effect, so
	 * each call can change splitPhase or animationPhase.
	 */
	private void    ///////////////////////////////////////////////////////// drawSprite
                drawSprite
         (Graphics g, int x, int y)
        {
			// A piece other than kind 7 with splitPhase 0 shows one trample frame in place of its
			// own sprite, then moves to phase 1, after which its normal sprite returns.
			if (splitPhase == 0 && kind != 7) {
				
				if (splitPhase == 0) {
					g.drawImage(Torvedor.trampleSprites[2], x, y, Graphics.TOP | Graphics.LEFT);
					splitPhase = 1;
				} else 
				if (splitPhase == 1) {
					g.drawImage(Torvedor.trampleSprites[1], x, y, Graphics.TOP | Graphics.LEFT);
					splitPhase = 2;
				} else 
				if (splitPhase == 2) {
					g.drawImage(Torvedor.trampleSprites[0], x, y, Graphics.TOP | Graphics.LEFT);
					splitPhase = -1;
				}
				
			} else
				if (kind >= 1 && kind <= 5) {
					
					// Kinds 1 to 5 map to bulletSprites indices 0 to 4.
					g.drawImage(Torvedor.bulletSprites[kind - 1], x, y, Graphics.TOP | Graphics.LEFT);
				
			} else 
			if (kind == 6) {
				
				if (animated) {
					// An idle kind 6 piece alternates the two bonus sprites; while pushing it
					// alternates bar and mover sprites chosen by direction.
					if (!hasMoved) {
						g.drawImage((animationPhase ? Torvedor.bonusSprites[0] : Torvedor.bonusSprites[1]), x, y, Graphics.TOP | Graphics.LEFT);
					} else {
						if (direction >=1 && direction <=4) {
							g.drawImage((!animationPhase ? Torvedor.barSprites[direction -1] : Torvedor.moverSprites[direction -1]), x, y, Graphics.TOP | Graphics.LEFT);
						}
					}		
					animationPhase = !animationPhase;
				} else {
						//	still
					g.drawImage(Torvedor.barSprites[2], x, y, Graphics.TOP | Graphics.LEFT);
					// Resetting the phase makes the next animation start on its first sprite.
					animationPhase = true;
				}
				
			} else 
			if (kind == 7) {
				
				// Frames 0, 1 and 2 are drawn on successive calls. Past 2, or when negative,
				// splitPhase resets to -1 and the cell becomes kind 0, so a kind 7 piece with
				// phase -1 empties without drawing.
				if (splitPhase >= 0 && splitPhase <= 2) {
                                        g.drawImage(Torvedor.trampleSprites[splitPhase++], x, y, Graphics.TOP | Graphics.LEFT);
				}
				
                                if (splitPhase > 2 || splitPhase < 0) {
                                        splitPhase = -1;
                                        kind = 0;
                                }
                        }
        }

	/**
	 * Changing the kind also drops any claim, so a cell that was just handed a wave or emptied
	 * starts unclaimed.
	 */
	public void     /////////////////////////////////////////////////////////////////////////////////////////////  setKind 
                        setKind
                 (int newKind)
        {
                kind    = newKind;
                targetPiece = null;
        }

	/**
	 * A neighbour qualifies if it is unclaimed or claimed by this piece and has kind 2 or below or
	 * kind 6, or if it is claimed by a kind 6 piece. A cell claimed by another wave is refused and
	 * null is returned.
	 */
	Piece           ///////////////////////////////////////////////////////// findFreeNeighbor 
                        findFreeNeighbor
                 (int direction)
        {
                
                Piece neighbor = neighborAt(direction, row, column);
                if (neighbor != null) {
                        if ((neighbor.targetPiece == null || neighbor.targetPiece == this)) {
                                if (neighbor.getKind() <= 2 || neighbor.getKind() == 6) {
                                        return neighbor;
                                }
                        } else {
                                if (neighbor.targetPiece != null && neighbor.targetPiece.getKind() == 6) {
                                        return neighbor;
                                }
                        }
                }

                return null;
        }
	
	/**
	 * Returns the adjacent cell in direction dir. The result is null for an unknown code or
	 * whatever getCell gives past the edge.
	 */
	Piece neighborAt
		(int dir, int row, int column)
	{
		// Rows grow downward: 1 gives row-1, 2 column+1, 3 row+1, 4 column-1.
		if (dir == 2) {
			return (Piece) board.getCell(row, column + 1);
		} 
		if (dir == 4) {
			return (Piece) board.getCell(row, column - 1);
		}
		if (dir == 3) {
			return (Piece) board.getCell(row + 1, column);
		}
		if (dir == 1) {
			return (Piece) board.getCell(row - 1, column);
		}
		return null;
	}
	
	/**
	 * Returns any neighbour of kind 4 or below, or a kind 5 neighbour with a non-kind-5 cell
	 * beyond it. A kind 5 backed by another kind 5 stops the motion. A kind 5 at the edge, or a
	 * kind 6 or 7 neighbour, gives null without stopping.
	 */
	Piece findMovable (int dir)
	{
                Piece neighbor = neighborAt(dir, row, column);
		if (neighbor != null) {
			if (neighbor.getKind() <= 4) {
				return neighbor;
			}
			if (neighbor.getKind() == 5) {
				Piece beyond = neighborAt(dir, neighbor.row, neighbor.column);
				if (beyond != null) {
					if (beyond.getKind() != 5) {
						return neighbor;
					}
						//	blocked by another one: stop moving
                                        neighbor.pixelShiftX = 0;
                                        neighbor.pixelShiftY = 0;
						
                                        board.clearSelection();
					animated = false;
				}
			}
		}
		return null;
	}
	
	
}
