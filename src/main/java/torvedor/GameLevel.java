package torvedor;

import ui.AppScreen;
import ui.OptionMenu;
import ui.MenuChoice;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a single board state or level for our game
 */
public class GameLevel extends OptionMenu {


	public static final int TYPE_EMPTY = 0;
	public static final int TYPE_BULLET = 1;
	public static final int TYPE_BONUS = 2;
	public static final int TYPE_ENEMY = 3;
	public static final int TYPE_SHOOTER = 4;
	public static final int TYPE_WALL = 5;
	public static final int TYPE_PLAYER = 6;
	public static final int TYPE_VANISHING = 7;


	public static final int DIR_UP = 1;
	public static final int DIR_RIGHT = 2;
	public static final int DIR_DOWN = 3;
	public static final int DIR_LEFT = 4;


	private Torvedor torvedor;

	/**
	 * The score for this level
	 */
	private int score;
	private int energy = 0;

	private Random random;

	private GameLoop loop;
	public int frameDelay = 10;

	Object lock = new Object();
	
	private int[] spawnBuffer = new int[20];
	private int level = 1;
	private int lastLevel = 0;

	private int cheapThreshold = 0;
	private int maxEnemies = 2;
	private int stock = 8;
	private int quota = 8;
	private int moveChance = 0;
	private int pieceCap = 2;
	private int spawnInterval = 50;
	private int maxBonuses = 2;
	private int maxSlots = 2;

	private int ticks = 0;
	private int[] nextSpawnAt = { 0, 0, 0, 0 };
	private int nextSpawnTick = 0;
	private int piecesLeft = 8;
	private int maxStock = 13;
	private int lives = 4;

	private int[] activeCount = { 0, 0, 0, 0 };
	int keyCode = -1;
	int keyCode2 = -1;

	Piece selected = null;

	private boolean cursorActive[] = new boolean[3];
	private int cursorX[] = new int[cursorActive.length];
	private int cursorY[] = new int[cursorActive.length];
	private int cursorType[] = new int[cursorActive.length];
	private int clearX[] = new int[cursorActive.length];
	private int clearY[] = new int[cursorActive.length];

	private int flashX = -1;
	private int flashY = -1;

	private boolean activeHeld[] = new boolean[1];
	private int heldX[] = new int[activeHeld.length];
	private int heldY[] = new int[activeHeld.length];
	private int heldType[] = new int[activeHeld.length];

	private int dropPhase = -1;
	private int dropX = -1;
	private int dropY = -1;
	private boolean dropping = false;
	
	private boolean running = false;

	private int digits[] = new int[4];
	private int shownScore = -1;
	private int digitCount = 0;


	Graphics graphics;
 	int frames = 0;
 	boolean noTiming = false;
 	int timeSum = 0;
 	int timeCount = 0;

 	long lastTime = 0;
	
	
	public GameLevel(AppScreen screen, String label,
			 Torvedor torvedor) {

		// Call the super class
		super(screen, label, true);
		
		this.torvedor = torvedor;
		
	}

	
	/**
	 * Initializes the level class
	 */
	void initLevel()
	{
			// Start the game loop
		loop = new GameLoop(this);
		// The loop idles until a key press starts the round through resetLevel.
		loop.start();
		score = 0;
		shownScore = -1;
		if (Torvedor.calibratedDelay != -1) frameDelay = Torvedor.calibratedDelay;
		else frameDelay = 10;
		
		selectedIndex = 0;
		initGrid(8, 9, 8, 9);


		fillBoard();
	
		
		resetState();

		// Seeded once and kept for later restarts.
		if (random == null) {
			random = new Random();
			random.setSeed(System.currentTimeMillis());
		}

		lives = 4;
		level = 1;
		lastLevel = 0;
	}


	private void resetLevel()
	{
		if (lastLevel != level) {
			lastLevel = level;
			placeCells(true);
			setupLevel();
			spawnStartPiece();
		} else {
			placeCells(false);
			spawnStartPiece();
		}
		energy = 3;
		running = true;
		
		flashX = -1;
		flashY = -1;
		for (int i = 0; i < cursorActive.length; i++) {
			cursorActive[i] = false;
			cursorX[i] = 0;
			cursorY[i] = 0;
			clearX[i] = -1;
			clearY[i] = -1;
			cursorType[i] = 1;
		}
		// Sized after setupLevel so the number of enemy arrow slots matches pieceCap for the level
		// just set up.
		activeHeld = new boolean[pieceCap];
		heldX = new int[pieceCap];
		heldY = new int[pieceCap];
		heldType = new int[pieceCap];
		for (int i = 0; i < activeHeld.length; i++) {
			activeHeld[i] = false;
			heldX[i] = 0;
			heldY[i] = 0;
			heldType[i] = 1;
		}
		dropPhase = -1;
		dropX = -1;
		dropY = -1;
		dropping = false;
	}

	
	// Initialize the board	
public void fillBoard()
{
  if (cells == null)
  	return;

  for (int i=0;i<rows;i++)
  {
     for (int i2 = 0; i2 < columns; i2++)
     {
        Piece p = new Piece(this,"",TYPE_EMPTY);
        addChoice(p);
     }
  }
}



	/**
	 * Resets the pieces on the board
	 */
	private void placeCells(boolean fullReset) {
		for (int i = 0; i < rows; i++) {
			for (int i2 = 0; i2 < columns; i2++) {
				Piece piece = ((Piece) cells[i][i2]);
				// A partial reset keeps the type of empty tiles and walls (TYPE_WALL) and clears
				// everything else. This is why activeCount[3] is not reset below.
				if (!fullReset && (piece.getKind() == TYPE_EMPTY || piece.getKind() == TYPE_WALL)) {
					resetPiece(piece, false);
				} else {
					resetPiece(piece, true);
				}
			}
		}
		activeCount[2] = 0;
		activeCount[1] = 0;
		activeCount[0] = 0;
		nextSpawnAt[3] = ticks + randomInt(110) + 50;
		nextSpawnTick = ticks + 20;
		if (selected != null) {
			selected.setKind(TYPE_EMPTY);
			selected.targetPiece = null;
			selected = null;
		}
	}

	/**
	 * Stops the level from running
	 */
	void stopTimer() {
		if (loop != null) {
			loop.shutdown();
			loop = null;
		}
	}

	private void checkGameOver() {
		if (lives <= 0) {
			torvedor.showResult(score);
		}
	}

	public void resetState()
	{
		super.resetState();
		scrollRow = 0;
		scrollColumn = 0;
		updateLayout();
		originY = 0;
		originX = 0;
	}
	
	
	/**
	 * Handles a key press.
	 * @param keyCode key code of the key that was pressed
	 * @param gameAction game action of the key that was pressed
	 */
	public void onKeyPress(int keyCode, int gameAction)
	{
		handleKey(keyCode, gameAction);
	}

	/**
	 * Clears the held direction when a key is released.
	 */
	public void onKeyRelease(int keyCode, int gameAction) {
		this.keyCode2 = -1;
		this.keyCode = -1;
	}
	
	private boolean handleKey(int keyCode, int gameAction) {
		if (!running) {
			// Any key while stopped only starts the round.
			resetLevel();
			return true;
		}
		// fire or key 5 releases an arrow
		if (gameAction == 8 || keyCode == 53) {
			spawnCursor();
			
		} else {
			handleDirection(gameAction, keyCode);
			
		}
		return true;
	}
	
	/**
	 * The first parameter receives the game action and the second the raw key code. The fields
	 * store them the same way so repeatDirection can replay them.
	 */
	private void handleDirection(int keyCode, int keyCode2) {
		this.keyCode2 = keyCode2;
		this.keyCode = keyCode;
		// game actions LEFT, RIGHT, DOWN, UP or keys 4, 6, 8, 2
		if (keyCode == 2 || keyCode2 == 52) {
			moveSelected(DIR_LEFT);
		} else if (keyCode == 5 || keyCode2 == 54) {
			moveSelected(DIR_RIGHT);
		} else if (keyCode == 6 || keyCode2 == 56) {
			moveSelected(DIR_DOWN);
		} else if (keyCode == 1 || keyCode2 == 50) {
			moveSelected(DIR_UP);
		}
	}
	
	void clearSelection() {
		if (selected != null) {
			selected.pixelShiftX = 0;
			selected.pixelShiftY = 0;
			selected.animated = false;
			selected.hasMoved = false;
		}
		keyCode2 = -1;
		keyCode = -1;
		
	}
	
	void repeatDirection() {
		if (!(keyCode == -1 && keyCode2 == -1)) {
			handleDirection(keyCode, keyCode2);
		}
	}
	
	private void moveSelected(int dir) {
		synchronized (lock) {
			// Shares the lock with paint, so a move cannot start halfway through a frame. A move
			// that is already animating is not restarted.
			if (selected != null && !selected.animated && selected.findMovable(dir) != null) {
				selected.direction = dir;
				selected.animated = true;
			}
		}
	}
	
	
	

	/**
	 * Moves the player onto the given piece, collecting it if it is a pickup
	 * 
	 * @param piece
	 *          The piece the player moves onto
	 */
	void swapPiece(Piece piece) {
		// A bullet adds 3 energy (capped at 6) and lowers quota, which limits further bullet
		// spawns. A bonus lowers stock and scores 5.
		if (piece.getKind() == TYPE_BULLET) {
			// Gain energy
			energy += 3;
			if (energy > 6)
				energy = 6;
			quota--;
			removeOne(0, null);
		} else if (piece.getKind() == TYPE_BONUS) {
			// Gain points
			stock--;
			removeOne(1, null);
			score += 5;
		}
		
		// The player moves into piece: the old tile is emptied and piece carries the direction and
		// remaining moves. repeatDirection keeps moving while a key is held.
		selected.setKind(TYPE_EMPTY);
		piece.setKind(TYPE_PLAYER);
		
		piece.direction = selected.direction;
		piece.trailWaves = selected.trailWaves;
		piece.targetPiece = null;
				
		selected.pixelShiftY = 0;
		selected.pixelShiftX = 0;
		piece.pixelShiftY = 0;
		piece.pixelShiftX = 0;
		piece.animated = false;
		selected.animated = false;
		selected.targetPiece = null;
		selected = piece;
		repeatDirection();
	}

	/**
	 * Kills the player at its current position
	 */
	void dropPiece() {
		dropX = selected.pixelX + selected.pixelShiftX;
		dropY = selected.pixelY + selected.pixelShiftY;
		dropping = true;
		selected.setKind(TYPE_EMPTY);
		selected = null;
		dropPhase = 0;
		lives--;
		keyCode2 = -1;
		keyCode = -1;
		
	}
	
	boolean resolveChain(Piece piece, Piece target) {
		if (target != null) {
			int other = target.getKind();
			// Hitting a TYPE_ENEMY or TYPE_SHOOTER clears it and the free neighbour it faces, and
			// scores 2. Otherwise the target's own target is resolved. Returns true whenever
			// something was resolved.
			if (other == TYPE_ENEMY || other == TYPE_SHOOTER) {
				Piece p = target.findFreeNeighbor(target.direction);
				onPieceUsed();
				score += 2;
				if (p != null)
					resetPiece(p, true);
				resetPiece(target, true);
				flashX = target.pixelX + target.pixelShiftX + 1;
				flashY = target.pixelY + target.pixelShiftY + 1;
				return true;
			} else if (target.targetPiece != null) {
				other = target.targetPiece.getKind();
				if (other == TYPE_ENEMY || other == TYPE_SHOOTER) {
					onPieceUsed();
					score += 2;
					resetPiece(target.targetPiece, true);
					target.targetPiece = null;
					flashX = target.pixelX + target.pixelShiftX + 1;
					flashY = target.pixelY + target.pixelShiftY + 1;
				} else {
					target.targetPiece.setKind(TYPE_EMPTY);
					target.targetPiece = null;
					flashX = target.pixelX + target.pixelShiftX + 1;
					flashY = target.pixelY + target.pixelShiftY + 1;
					
				}
				return true;
			}
		}
		return false;
	}
	
	void movePiece(Piece piece, Piece target) {
		if (target != null) {
			if (target.getKind() == TYPE_BONUS) {
				removeOne(1, null);
			} else if (target.getKind() == TYPE_BULLET) {
				removeOne(0, null);
			}
		}
		resolveChain(piece, target);
		selected.setKind(TYPE_EMPTY);
		selected.pixelShiftY = 0;
		selected.pixelShiftX = 0;
		selected.animated = false;
		selected.targetPiece = null;
		piece.setKind(TYPE_PLAYER);
		piece.direction = selected.direction;
		piece.trailWaves = selected.trailWaves;
		piece.targetPiece = null;
		piece.pixelShiftY = 0;
		piece.pixelShiftX = 0;
		piece.animated = false;
		selected = piece;
		if (target != null) {
			// The target tile becomes a wall once the player has moved.
			target.setKind(TYPE_WALL);
			target.pixelShiftY = 0;
			target.pixelShiftX = 0;
			target.animated = false;
			target.targetPiece = null;
		}
	}
	
	boolean fireAtPlayer(Piece piece, int pixelX, int pixelY) {
		if (ticks > nextSpawnTick) {
			for (int i = 0; i < activeHeld.length; i++) {
				if (!activeHeld[i]) {
					// The enemy fires only if the first non-empty tile in its facing direction is
					// the player.
					MenuChoice neighbor = piece.neighborAt(piece.direction, piece.row, piece.column);
					boolean valid = false;
					while (neighbor != null) {
						if (neighbor.getKind() == TYPE_PLAYER) {
							valid = true;
							break;
						} else if (neighbor.getKind() != TYPE_EMPTY) {
							break;
						}
						neighbor = piece.neighborAt(piece.direction, neighbor.row, neighbor.column);
					}
					if (valid) {
						heldType[i] = piece.direction;
						heldX[i] = piece.pixelX + piece.pixelShiftX + Piece.blockPixelW / 2;
						heldY[i] = piece.pixelY + piece.pixelShiftY + Piece.blockPixelH / 2;
						activeHeld[i] = true;
						advanceCursor(activeHeld, heldType, heldX, heldY, i);
						// An arrow blocked on its first step is discarded and the next slot is
						// tried. A fired arrow starts a 15-tick cooldown.
						activeHeld[i] = isFree(heldX[i], heldY[i]);
						if (!activeHeld[i]) {
							heldX[i] = -1;
							heldY[i] = -1;
							continue;
						}
						nextSpawnTick = ticks + 15;
						return true;
					}
				}
			}
		}
		return false;
	}
	
	void checkCollision(Piece piece) {
		if (selected != null && piece != null) {
			int x1 = selected.pixelX + selected.pixelShiftX;
			int x2 = selected.pixelX + selected.pixelShiftX + Piece.blockPixelW;
			int y1 = selected.pixelY + selected.pixelShiftY;
			int y2 = selected.pixelY + selected.pixelShiftY + Piece.blockPixelH;
			int corner1x = piece.pixelX + piece.pixelShiftX;
			int corner2x = piece.pixelX + piece.pixelShiftX + Piece.blockPixelW;
			int corner1y = piece.pixelY + piece.pixelShiftY;
			int corner2y = piece.pixelY + piece.pixelShiftY + Piece.blockPixelH;
			// Uses inclusive edges, so pieces that only touch still collide and cost a life. The
			// colliding piece is cleared.
			if (inRect(x1, y1, x2, y2, corner1x, corner1y) || inRect(x1, y1, x2, y2, corner1x, corner2y)
					|| inRect(x1, y1, x2, y2, corner2x, corner1y) || inRect(x1, y1, x2, y2, corner2x, corner2y)) {
				dropX = piece.pixelX + piece.pixelShiftX;
				dropY = piece.pixelY + piece.pixelShiftY;
				dropping = false;
				resetPiece(piece, true);
				selected.setKind(TYPE_EMPTY);
				selected = null;
				dropPhase = 0;
				lives--;
				keyCode2 = -1;
				keyCode = -1;
				
			}
		}
	}
	
	/**
	 * Returns 1 to limit inclusive, e.g. randomInt(4) gives 1..4, which covers DIR_UP..DIR_LEFT.
	 * limit must be positive; zero makes the remainder throw ArithmeticException.
	 */
	int randomInt(int limit) {
		return (Math.abs(random.nextInt() % limit) + 1);
	}
		

	
	public void paint(int offsetX, int offsetY, Graphics graphics) {
		synchronized (lock) {
			this.graphics = graphics;
			originX += offsetX;
			originY += offsetY;
			// dropPhase is -1 during play, 0 to 7 while the death animation runs, and 8 to stop
			// the round. Any stopped state draws the "Go!" screen and checks for game over.
			if (!running || dropPhase >= 8) {
				running = false;
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, width, height);
				graphics.setColor(0, 0, 0);
				graphics.drawRect(originX, originY, Piece.blockPixelW * columns + 1 - originX, Piece.blockPixelH * rows - originY);
				graphics.drawString("Go!", (originX + Piece.blockPixelW * columns + 1 + originX) / 2,
						(originY + Piece.blockPixelH * rows + originY) / 2, Graphics.TOP | Graphics.HCENTER);
				drawHud();
				checkGameOver();
			} else {
				ticks++;
				// At 10000, ticks and every spawn time are pulled down by 10000 together, so each
				// wait keeps its length.
				if (ticks >= 10000) {
					ticks -= 10000;
					nextSpawnTick -= 10000;
					for (int i = 0; i < nextSpawnAt.length; i++) {
						nextSpawnAt[i] -= 10000;
					}
				}
				
				graphics.setColor(255, 255, 255);
				graphics.fillRect(originX, originY, (columns * Piece.blockPixelW) + 1, (rows * Piece.blockPixelH) + 1 + 1);
				
				// Layering: the player underlay first, then ordinary tiles, then
				// TYPE_ENEMY/TYPE_SHOOTER, then walls, then the player on top.
				if (selected != null)
					selected.paint(graphics, selected.column * Piece.blockPixelW + originX,
							selected.row * Piece.blockPixelH + originY, false);
				for (int i = rows; --i >= 0; ) {
					for (int i2 = 0; i2 < columns; i2++) {
						MenuChoice tile = cells[i][i2];
						if (tile == selected || tile.getKind() == TYPE_WALL)
							continue;
						if (tile.getKind() != TYPE_ENEMY && tile.getKind() != TYPE_SHOOTER) {
							tile.paint(graphics, i2 * Piece.blockPixelW + originX,
									i * Piece.blockPixelH + originY, true);
						}
					}
				}
				for (int i = rows; --i >= 0; ) {
					for (int i2 = 0; i2 < columns; i2++) {
						MenuChoice tile = cells[i][i2];
						if (tile.getKind() == TYPE_ENEMY || tile.getKind() == TYPE_SHOOTER)
							tile.paint(graphics, i2 * Piece.blockPixelW + originX,
									i * Piece.blockPixelH + originY, true);
					}
				}
				
				for (int i = rows; --i >= 0;) {
					for (int i2 = 0; i2 < columns; i2++) {
						MenuChoice tile = cells[i][i2];
						if (tile.getKind() == TYPE_WALL)
							tile.paint(graphics, i2 * Piece.blockPixelW + originX,
									i * Piece.blockPixelH + originY, true);
					}
				}
				if (selected != null)
					selected.paint(graphics, selected.column * Piece.blockPixelW + originX,
							selected.row * Piece.blockPixelH + originY, true);
				checkHit();

				// Drawn once and reset, so the mark shows for a single frame.
				if ((flashX != -1) && (flashY != -1)) {
					graphics.drawImage(Torvedor.backgroundImage, flashX, flashY, Graphics.TOP
									| Graphics.LEFT);
					flashX = -1;
					flashY = -1;
				}

				for (int i = 0; i < clearX.length; i++) {
					if ((clearX[i] != -1) && (clearY[i] != -1)) {
						graphics.drawImage(Torvedor.backgroundImage, clearX[i], clearY[i], Graphics.TOP
										| Graphics.LEFT);
						clearX[i] = -1;
						clearY[i] = -1;
					}
				}
				
				
				graphics.setColor(0, 0, 0);
				graphics.drawRect(originX, originY, Piece.blockPixelW * columns + 1 - originX,
						Piece.blockPixelH * rows - originY);
				
				// Arrows move only during play and freeze while the death animation runs. An arrow
				// that stops costs one energy.
				if (dropPhase == -1) {
					for (int i = 0; i < cursorActive.length; i++) {
						if (cursorActive[i]) {
							if ((cursorType[i] != DIR_UP) && (cursorType[i] != DIR_DOWN)) {
								graphics.drawImage(Torvedor.arrowSprites[1], cursorX[i],
										cursorY[i], Graphics.TOP | Graphics.HCENTER);
							} else {
								graphics.drawImage(Torvedor.arrowSprites[0], cursorX[i],
										cursorY[i], Graphics.TOP | Graphics.HCENTER);
							}
							advanceCursor(cursorActive, cursorType, cursorX, cursorY, i);
							cursorActive[i] = isFree(cursorX[i], cursorY[i]);
							if (cursorActive[i] == false) {
								energy--;
							}
						}
					}
					for (int i = 0; i < activeHeld.length; i++) {
						if (activeHeld[i]) {
							if ((heldType[i] != DIR_UP) && (heldType[i] != DIR_DOWN)) {
								graphics.drawImage(Torvedor.arrowSprites[1], heldX[i], heldY[i], Graphics.TOP | Graphics.HCENTER);
							} else {
								graphics.drawImage(Torvedor.arrowSprites[0], heldX[i], heldY[i], Graphics.TOP | Graphics.HCENTER);
							}
							advanceCursor(activeHeld, heldType, heldX, heldY, i);
							activeHeld[i] = isFree(heldX[i], heldY[i]);
							if (!activeHeld[i]) {
								heldX[i] = -1;
								heldY[i] = -1;
							}
						}
					}
				} else if (dropPhase < 8) {
					if (dropping) {
						// dropping set by dropPiece draws three images spreading out by one pixel
						// per frame. checkCollision clears dropping, which instead alternates bigSprites
						// on odd frames.
						graphics.drawImage(Torvedor.backgroundImage, dropX + 1 - 10 - dropPhase, dropY + 1 - 10 - dropPhase
								+ 4, Graphics.TOP | Graphics.HCENTER);
						graphics.drawImage(Torvedor.backgroundImage, dropX, dropY + 1 - 14 - dropPhase
								+ 4, Graphics.TOP | Graphics.HCENTER);
						graphics.drawImage(Torvedor.backgroundImage, dropX + 10 + dropPhase, dropY + 1 - 10 - dropPhase
								+ 4, Graphics.TOP | Graphics.HCENTER);
					} else {
						Image im = Torvedor.bigSprites[0];
						if ((dropPhase / 2) * 2 != dropPhase) {
							im = Torvedor.bigSprites[1];
						}
						graphics.drawImage(im, dropX, dropY, Graphics.TOP | Graphics.LEFT);
					}
					dropPhase++;
				}
				drawHud();
				spawnEnemies();
			}
			
			// Translate the background back
			originX -= offsetX;
			originY -= offsetY;
		}
	}


	boolean checkHit() {
		if (selected != null) {
			int x1 = selected.pixelX + selected.pixelShiftX;
			int x2 = selected.pixelX + selected.pixelShiftX + Piece.blockPixelW;
			int y1 = selected.pixelY + selected.pixelShiftY;
			int y2 = selected.pixelY + selected.pixelShiftY + Piece.blockPixelH;
			for (int i = 0; i < activeHeld.length; i++) {
				if (activeHeld[i]) {
					// Strict comparisons, so an arrow exactly on the player's edge misses.
					if (heldX[i] > x1 && heldX[i] < x2 && heldY[i] > y1 && heldY[i] < y2) {
						dropPiece();
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private void spawnCursor() {
		// Look through the arrows to see if any are available
		if (selected != null && energy > 0) {
			// Energy is checked once before the loop. An arrow blocked on its first step is lost,
			// costs one energy, and the next free slot is tried. The loop stops at the first arrow
			// that gets away.
			for (int i = 0; i < cursorActive.length; i++) {
				if (cursorActive[i] == false) {
					cursorActive[i] = true;
					cursorX[i] = selected.pixelX + selected.pixelShiftX + Piece.blockPixelW / 2;
					cursorY[i] = selected.pixelY + selected.pixelShiftY + Piece.blockPixelH / 2;
					cursorType[i] = selected.direction;
					advanceCursor(cursorActive, cursorType, cursorX, cursorY, i);
					cursorActive[i] = isFree(cursorX[i], cursorY[i]);
					if (cursorActive[i] == false) {
						energy--;
					} else {
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Checks whether a coordinate lies on the board and not on a wall
	 * 
	 * @param pixelX
	 *          , pixelY The coordinates that are being checked
	 * @return Returns true if the coordinates are on the board and not blocked by a wall
	 */
	private boolean isFree(int pixelX, int pixelY) {
		// Strict bounds: pixel 0 and the exact board width or height count as off-board.
		if (pixelX > 0 && pixelX < columns * Piece.blockPixelW && pixelY > 0
				&& pixelY < rows * Piece.blockPixelH) {
			int nPosX = (pixelX - originX) / Piece.blockPixelW;
			int nPosY = (pixelY - originY) / Piece.blockPixelH;
			
			MenuChoice piece = getCell(nPosY, nPosX);
			
			if (piece != null) {
				if (piece.getKind() == TYPE_WALL)
					return false;
				else
					return true;
			} else
				return false;
		}
		return false;
	}
	
	boolean checkArrowHit(Piece piece, int pixelX, int pixelY) {
		for (int i = 0; i < cursorActive.length; i++) {
			if (cursorActive[i]) {
				// Half-open test: an arrow on the right or bottom edge of the cell does not count.
				if (cursorX[i] >= pixelX && cursorX[i] < pixelX + Piece.blockPixelW
						&& cursorY[i] >= pixelY && cursorY[i] < pixelY + Piece.blockPixelH) {
					score++;
					piece.setKind(TYPE_EMPTY);
					piece.targetPiece = null;
					piece.pixelShiftX = 0;
					piece.pixelShiftY = 0;
					piece.waveAge = 0;
					piece.blockedUntil = 0;
					energy--;
					clearX[i] = pixelX;
					clearY[i] = pixelY;
					cursorActive[i] = false;
					onPieceUsed();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Moves a cursor 4 pixels in its direction
	 * 
	 * @param cursorActive One of the cursor state arrays 
	 * @param cursorType One of the cursor state arrays
	 * @param cursorX One of the cursor state arrays
	 * @param cursorY One of the cursor state arrays
	 * @param i Which element of the array to advance
	 */
	private void advanceCursor(boolean[] cursorActive,
			int[] cursorType, int[] cursorX, int[] cursorY, int i) {
		if (cursorActive[i]) {
			if (cursorType[i] == DIR_RIGHT) {
				cursorX[i] += 4;
			} else if (cursorType[i] == DIR_LEFT) {
				cursorX[i] -= 4;
			} else if (cursorType[i] == DIR_DOWN) {
				cursorY[i] += 4;
			} else if (cursorType[i] == DIR_UP) {
				cursorY[i] -= 4;
			}
		}
	}

	/**
	 * Sets up the counters for the current level and places its walls
	 */
	private void setupLevel() {
		int empty = countEmpty();
		activeCount[3] = 0;
		activeCount[2] = 0;
		activeCount[1] = 0;
		activeCount[0] = 0;
		// Level 1 gives 13 pieces, cheapThreshold 0, moveChance 15, tier 1, maxEnemies 2,
		// spawnInterval 50 and pieceCap 1. Level 5 gives 17 pieces (maxStock capped at 15),
		// threshold 44, moveChance 75, tier 3, maxEnemies 4, interval 30, pieceCap 3 and three slots.
		int count = 12 + level;
		maxStock = count;
		piecesLeft = count;
		stock = count;
		quota = count;
		if (maxStock >= 15) {
			maxStock = 15;
		}
		cheapThreshold = (level - 1) * 11;
		moveChance = level * 15;
		int tier = (level + 1) / 2;
		maxEnemies = tier + 1;
		spawnInterval = (6 - tier) * 10;
		// From tier 6 (level 11) the formula gives 0 or less, so the interval is held at 10.
		if (spawnInterval <= 5) {
			spawnInterval = 10;
		}
		pieceCap = tier;
		if (tier > 3) {
			pieceCap--;
		}
		if (tier > 2) {
			maxSlots = 3;
			maxBonuses = 3;
		} else {
			maxBonuses = 2;
			maxSlots = 2;
		}
		spawnN(maxStock, TYPE_WALL, empty, false);
	}

	/**
	 * Spawns and moves pieces over time
	 */
	private void spawnEnemies() {

		if (ticks > nextSpawnAt[0] && activeCount[0] < maxSlots
				&& activeCount[0] < quota) {
			spawnN(1, TYPE_BULLET, countEmpty(), true);
			nextSpawnAt[0] = ticks + randomInt(spawnInterval * 4);
		}
		if (ticks > nextSpawnAt[1] && activeCount[1] < maxBonuses
				&& activeCount[1] < stock) {
			spawnN(1, TYPE_BONUS, countEmpty(), true);
			nextSpawnAt[1] = ticks + randomInt(160);
		}

		if ((ticks > nextSpawnAt[2])
				&& (activeCount[2] < maxEnemies)
				&& (activeCount[2] < piecesLeft)) {
			int enemyKind = TYPE_ENEMY;
			// The roll is 1 to 100, so level 3 (threshold 22) gives TYPE_SHOOTER 21 times in 100.
			if (randomInt(100) < cheapThreshold) {
				enemyKind = TYPE_SHOOTER;
			}
			spawnN(1, enemyKind, countEmpty(), true);
			nextSpawnAt[2] = ticks + randomInt(spawnInterval);
		}

		// Move a random wall
		if (ticks > nextSpawnAt[3]) {
			int count = randomInt(activeCount[3]);
			boolean valid = false;
			// Finds the count-th wall in row-major order, turns it into a vanishing piece and
			// spawns a new wall elsewhere, so the wall count stays the same.
			out: for (int i2 = 0; i2 < rows; i2++) {
				for (int i3 = 0; i3 < columns; i3++) {
					if (cells[i2][i3].getKind() == TYPE_WALL)
						if ((--count) == 0) {
							Piece wall = (Piece) cells[i2][i3];
							// If the chosen wall is still sliding, count goes negative and no
							// other wall can match. nextSpawnAt[3] is then not advanced, so the
							// move is retried next tick.
							if (wall.pixelShiftX != 0 || wall.pixelShiftY != 0)
								continue;
							resetPiece(wall, true);
							activeCount[3]--;
							valid = true;
							wall.splitPhase = 0;
							wall.setKind(TYPE_VANISHING);
							if (count <= 0)
								break out;
						}
				}
			}
			if (valid) {
				spawnN(1, TYPE_WALL, countEmpty(), true);
				nextSpawnAt[3] = ticks + randomInt(110) + 50;
			}
		}
	}

	
	private void onPieceUsed()
	{
		piecesLeft--;
		// Index 2 is the counter shared by TYPE_ENEMY and TYPE_SHOOTER pieces.
		removeOne(2, null);
		nextSpawnAt[2] = ticks + randomInt(spawnInterval);
		// Clearing the last piece ends the round via dropPhase 8, adds 30 + 5 per level, advances
		// the level and returns one life up to 4. The next key press then does a full reset
		// because lastLevel differs.
		if (piecesLeft <= 0) {
			dropPhase = 8;
			score += 30 + level * 5;
			level++;
			if (lives < 4)
				lives++;
		}
	}

	/**
	 * Remove one of the enemies and clear its dynamic state from the board
	 * elements
	 * 
	 * @param type
	 *          The index of the piece type in the counters storage
	 * @param p
	 *          The piece instance to clear
	 */
	void removeOne(int type, Piece p) {
		activeCount[type]--;
		// Never below zero, even when a piece is removed without having been counted.
		if (activeCount[type] < 0)
			activeCount[type] = 0;
		if (p != null) {
			resetPiece(p, true);
			p.splitPhase = 0;
			p.setKind(TYPE_VANISHING);
		}
	}

	void resetPiece(Piece p, boolean state) {
		if (state)
			p.setKind(TYPE_EMPTY);
		p.hasMoved = false;
		p.animationPhase = true;
		p.wavePlacement = 0;
		p.waveAge = 0;
		p.waveSpan = 0;
		p.blockedUntil = 0;
		p.direction = DIR_UP;
		p.trailWaves = 8;
		p.pixelShiftX = 0;
		p.pixelShiftY = 0;
		p.targetPiece = null;
		// -1 means no spawn animation; trySpawn sets 0 to start one.
		p.splitPhase = -1;
		p.animated = false;
		p.hasMoved = false;
	}

	/**
	 * Counts the number of blank spaces on the board
	 * 
	 * @return The number of empty squares
	 */
	private int countEmpty() {
		int count = 0;
		for (int i = 0; i < rows; i++) {
			for (int i2 = 0; i2 < columns; i2++) {
				if (cells[i][i2].getKind() == TYPE_EMPTY)
					count++;
			}
		}
		return count;
	}

	/**
	 * Places the player piece on a random empty tile
	 */
	private void spawnStartPiece() {
		if (selected == null) {
			spawnN(1, TYPE_PLAYER, countEmpty(), false);
		}
	}

	/**
	 * Spawns a specified number of creatures on the board
	 * 
	 * @param count
	 *          The number to add
	 * @param type
	 *          The type of creature to add
	 * @param tmpEmpty
	 *          The number of blank spaces on the board
	 * @param useAnim
	 *          Whether to animate the addition of the new pieces
	 * @return An updated value for the empty tiles available on the board
	 */
	private int spawnN(int count, int type, int tmpEmpty, boolean useAnim) {
		// At most 20 per call. Each draw shrinks the range by one, so the return value is the
		// empties left after this call.
		if (count > spawnBuffer.length) count = spawnBuffer.length;
		for (int i = 0; i < count; i++) {
			spawnBuffer[i] = randomInt(tmpEmpty);
			tmpEmpty--;
		}
		for (int i = 0; i < count; i++) {
			spawnAt(spawnBuffer[i], type, useAnim);
			spawnBuffer[i] = 0;
		}
		return tmpEmpty;
	}

	/**
	 * Spawn creature at a random tile of the board. If there is already a piece
	 * there, try to spawn near the picked tile.
	 * 
	 * @param index
	 *          The index of the tile out of total blank tiles.
	 * @param type
	 *          The type of creature to add
	 * @param useAnim
	 *          Whether to animate the addition of the new piece
	 */
	private void spawnAt(int index, int type, boolean useAnim) {
		if (trySpawn(index, type, useAnim) == true)
			return;
		// Up to three retries at an offset of ±1 to ±4 from index. If all fail, nothing is
		// spawned.
		for (int i = 0; i < 3; i++) {
			if (trySpawn(index + ((randomInt(2) == 1 ? randomInt(4) : 0 - randomInt(4))),
					type, useAnim))
				return;
		}
	}

	/**
	 * Spawn a creature at a tile on the board
	 * 
	 * @param index
	 *          The index of the tile on the board
	 * @param type
	 *          The type of creature to add
	 * @param useAnim
	 *          Whether to animate the addition of the new piece
	 */
	private boolean trySpawn(int index, int type, boolean useAnim) {
		for (int i2 = 0; i2 < rows; i2++) {
			for (int i3 = 0; i3 < columns; i3++) {
				Piece piece = ((Piece) cells[i2][i3]);
				// index is 1-based: it selects the index-th empty, untargeted tile in row-major
				// order. Zero, negative or too-large indices match nothing and return false.
				if (piece.getKind() == TYPE_EMPTY && piece.targetPiece == null && (--index) == 0) {
					if (TYPE_WALL == type) {
						if (piece.pixelShiftX != 0 || piece.pixelShiftY != 0) {
							return false;
						}
					}
					resetPiece(piece, true);
					piece.setKind(type);
					if (useAnim)
						piece.splitPhase = 0;
					
					if (TYPE_PLAYER == type) {
						selected = piece;
					} else if (TYPE_ENEMY == type || TYPE_SHOOTER == type) {
						activeCount[2]++;
						piece.blockedUntil = 15;
						randomizeMove(piece);
						piece.waveSpan = randomInt(270) + 150;
					} else if (TYPE_BONUS == type) {
						activeCount[1]++;
						piece.waveSpan = randomInt(270) + 150;
					} else if (TYPE_BULLET == type) {
						activeCount[0]++;
						piece.waveSpan = randomInt(270) + 150;
					} else if (TYPE_WALL == type) {
						activeCount[3]++;
					}
					return true;
					
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets an enemy piece in random motion
	 * 
	 * @param p
	 */
	void randomizeMove(Piece p) {
		// Direction 1 to 4 and 2 to 9 moves.
		p.direction = randomInt(4); // used to select direction
		p.trailWaves = randomInt(8) + 1; // used to select how many squares to move
	}
	
	/**
	 * Sets the given enemy to move in the direction of the player
	 * 
	 * @param p The piece to move
	 * 
	 * @return If the enemy is in range or not
	 */
	boolean chooseMove(Piece p) {
		if (selected != null) {
			// The roll is 1 to 100, so moveChance 15 chases 15% of the time, and from level 7
			// (105) always.
			if ((randomInt(100) > moveChance)) return false;
			int playerCol = selected.column;
			int playerRow = selected.row;
			int enemyCol = p.column;
			int enemyRow = p.row;
			// Chasing needs the same row or column and no wall between. E.g. enemy at row 6 and
			// player at row 2 checks rows 3..5, then sets DIR_UP with 4 moves, ending on the
			// player's cell.
			if (playerCol == enemyCol) {
				if (playerRow < enemyRow) {
					if (isClearPath(playerCol, playerRow + 1, enemyCol, enemyRow - 1, true)) {
						p.direction = DIR_UP;
						p.trailWaves = enemyRow - playerRow;
						return true;
					}
				} else {
					if (isClearPath(playerCol, enemyRow + 1, enemyCol, playerRow - 1, true)) {
						p.direction = DIR_DOWN;
						p.trailWaves = playerRow - enemyRow;
						return true;
					}
				}
			} else if (playerRow == enemyRow) {
				if (playerCol < enemyCol) {
					if (isClearPath(playerCol + 1, playerRow, enemyCol - 1, enemyRow, false)) {
						p.direction = DIR_LEFT;
						p.trailWaves = enemyCol - playerCol;
						return true;
					}
				} else {
					if (isClearPath(enemyCol + 1, playerRow, playerCol - 1, enemyRow, false)) {
						p.direction = DIR_RIGHT;
						p.trailWaves = playerCol - enemyCol;
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private boolean isClearPath(int startCol, int startRow, int endCol, int endRow,
			boolean isColumn) {
		if (!isColumn) {
			// Adjacent pieces give an empty range, which counts as clear. Null cells do not block.
			for (int scan = startCol; scan <= endCol; scan++) {
				MenuChoice tile = getCell(endRow, scan);
				if (tile != null) {
					if (tile.getKind() == TYPE_WALL) {
						return false;
					}
				}
			}
			return true;
		} else {
			for (int scan = startRow; scan <= endRow; scan++) {
				MenuChoice tile = getCell(scan, endCol);
				if (tile != null) {
					if (tile.getKind() == TYPE_WALL) {
						return false;
					}
				}
			}
			return true;
		}
	}
	

	/**
	 * Determines if a point is inside a rectangle
	 * 
	 * @param x1
	 *          Define the upper left corner of the rectangle
	 * @param y1
	 *          Define the upper left corner of the rectangle
	 * @param x2
	 *          Define the lower right corner of the rectangle
	 * @param y2
	 *          Define the lower right corner of the rectangle
	 * @param checkX
	 *          The x coordinate of the point
	 * @param checkY
	 *          The y coordinate of the point
	 * @return True if the point is inside the rectangle
	 */
	boolean inRect(int x1, int y1, int x2, int y2, int checkX,
			int checkY) {
		return (checkX >= x1) && (checkX <= x2) && (checkY >= y1) && (checkY <= y2);
	}
	
	private void drawHud() {
		// Update score
		if (shownScore != score) {
			for (int i = 0; i < digits.length; i++)
				digits[i] = -1;
			// Fills up to four digits from the right and stops at the first leading zero. Score
			// 125 gives digits -1,1,2,5 with digitCount 3. Score 0 still shows one 0. Above 9999
			// only the last four digits remain.
			int tmpScore = score;
			digitCount = 0;
			for (int i = digits.length; --i >= 0;) {
				digits[i] = tmpScore % 10;
				tmpScore /= 10;
				digitCount++;
				if (tmpScore <= 0)
					break;
			}
			shownScore = score;
		}

		// Draw the hud
		int x = originX + columns * Piece.blockPixelW + 2 + 1;
		int y = originY;
		graphics.setColor(0,0,0);
		graphics.fillRect(x, 0, 22, Piece.blockPixelH * rows - y + 1);
		graphics.setColor(255, 255, 255);
		int digitX = x + 1 + (digits.length - digitCount) * 5;
		for (int i = (digits.length - digitCount); i < digits.length; i++) {
			drawDigit(digits[i], digitX, y + 2);
			digitX += 5;
		}
		graphics.drawLine(x, y + 10, x + 21, y + 10);
		int energyX = x + 3;
		for (int i = 0; i < energy; i++) {
			graphics.drawLine(energyX, y + 12, energyX, y + 17);
			energyX += 3;
		}
		graphics.drawLine(x, y + 19, x + 21, y + 19);
		// Centres the life icons: each is 4 px wide, so 4 lives start at x+3 and end at x+17.
		int livesX = x + 11 - lives * 2;
		for (int i = 0; i < lives; i++) {
			graphics.drawLine(livesX + i * 4, y + 23, livesX + 2 + i * 4, y + 23);
			graphics.drawLine(livesX + 1 + i * 4, y + 22, livesX + 1 + i * 4, y + 24);
		}
		graphics.drawLine(x, y + 27, x + 21, y + 27);
		int levelX = x + 16;
		// Levels 10 to 99 take two digits; from 100 the tens value exceeds 9 and drawDigit draws
		// nothing for it.
		if (level < 10) {
			drawDigit(level, levelX, y + 29);
		} else {
			int tLevel = level / 10;
			int level2 = level % 10;
			drawDigit(tLevel, levelX - 5, y + 29);
			drawDigit(level2, levelX, y + 29);
		}
		graphics.drawLine(x, y + 37, x + 21, y + 37);
	}
	
	/**
	 * Draws an LCD style digit where the top-left pixel is at (x, y) to the
	 * graphics object given. The size is 4x6.
	 * 
	 * @param digit
	 *          The digit to draw
	 * @param x
	 *          The x coordinate of the top-left pixel
	 * @param y
	 *          The y coordinate of the top-left pixel
	 */
	private void drawDigit(int digit, int x, int y) {
		// Values outside 0-9, including the -1 used for blank score digits, match no case and draw
		// nothing.
		switch (digit) {
			case 0:
				drawSeg(x + 0, y + 1, x + 0, y + 4); // Left side
				drawSeg(x + 3, y + 1, x + 3, y + 4); // Right side
				drawSeg(x + 1, y + 0, x + 2, y + 0); // Top side
				drawSeg(x + 1, y + 5, x + 2, y + 5); // Bottom side
				break;
			case 1:
				drawSeg(x + 2, y + 0, x + 2, y + 4); // Middle
				drawSeg(x + 1, y + 5, x + 3, y + 5); // Bottom side
				drawSeg(x + 1, y + 1, x + 1, y + 1); // Flag-slant thing
				break;
			case 2:
				drawSeg(x + 1, y + 0, x + 2, y + 0); // Top side
				drawSeg(x + 3, y + 1, x + 3, y + 2); // 1st segment of slant
				drawSeg(x + 2, y + 3, x + 0, y + 5); // Middle
				drawSeg(x + 1, y + 5, x + 3, y + 5); // Bottom side
				break;
			case 3:
				drawSeg(x + 1, y + 0, x + 2, y + 0); // Top side
				drawSeg(x + 3, y + 1, x + 2, y + 2); // 1st segment of slant
				drawSeg(x + 3, y + 3, x + 3, y + 4); // 2nd segment of slant
				drawSeg(x + 0, y + 5, x + 2, y + 5); // Bottom side
				break;
			case 4:
				drawSeg(x + 2, y + 0, x + 2, y + 1); // 1st segment of slant
				drawSeg(x + 3, y + 2, x + 3, y + 5); // 2nd segment of slant
				drawSeg(x + 0, y + 3, x + 2, y + 3); // Middle
				drawSeg(x + 1, y + 2, x + 1, y + 2); // Left side
				break;
			case 5:
				drawSeg(x + 0, y + 5, x + 2, y + 5); // Bottom side
				drawSeg(x + 3, y + 4, x + 3, y + 3); // 2nd segment of slant
				drawSeg(x + 2, y + 2, x + 1, y + 2); // Middle
				drawSeg(x + 1, y + 1, x + 1, y + 0); // 1st segment of slant
				drawSeg(x + 2, y + 0, x + 3, y + 0); // Top side
								
				break;
			case 6:
				drawSeg(x + 1, y + 0, x + 3, y + 0); // Top side
				drawSeg(x + 0, y + 1, x + 0, y + 4); // Left side
				drawSeg(x + 1, y + 2, x + 2, y + 2); // Middle
				drawSeg(x + 1, y + 5, x + 2, y + 5); // Bottom side
				drawSeg(x + 3, y + 3, x + 3, y + 4); // 2nd segment of slant
				break;
			case 7:
				drawSeg(x + 0, y + 0, x + 3, y + 0); // Top side
				drawSeg(x + 3, y + 1, x + 3, y + 1); // Flag-slant thing
				drawSeg(x + 2, y + 2, x + 2, y + 3); // 1st segment of slant
				drawSeg(x + 1, y + 4, x + 1, y + 5); // 2nd segment of slant
				break;
			case 8:
				drawSeg(x + 0, y + 0, x + 3, y + 0); // Top side
				drawSeg(x + 0, y + 1, x + 1, y + 2); // 1st segment of slant
				drawSeg(x + 3, y + 1, x + 2, y + 2); // 2nd segment of slant
				drawSeg(x + 0, y + 3, x + 0, y + 4); // Left side
				drawSeg(x + 3, y + 3, x + 3, y + 4); // Right side
				drawSeg(x + 1, y + 5, x + 2, y + 5); // Bottom side
				break;
			case 9:
				drawSeg(x + 1, y + 5, x + 2, y + 5); // Bottom side
				drawSeg(x + 3, y + 4, x + 3, y + 1); // 2nd segment of slant
				drawSeg(x + 2, y + 3, x + 1, y + 3); // Middle
				drawSeg(x + 2, y + 0, x + 1, y + 0); // Top side
				drawSeg(x + 0, y + 1, x + 0, y + 2); // Left side
				break;
		}
	}
	
	/**
	 * Quick wrapper method for drawing line segments
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	private void drawSeg(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}
	
	static class GameLoop extends Thread {
		private boolean running;
		private final GameLevel level;
		
		GameLoop(GameLevel level) {
			this.level = level;
			running = true;
		}
		
		void shutdown() {
			running = false;
		}
		
		/**
		 * Sleeps in a loop while the level is stopped. Once it runs, the inner loop refreshes
		 * every frameDelay ms until the level stops or shutdown is called.
		 */
		public void run() {
			while (running) {
				if (!level.running) {
					try {
						Thread.sleep(level.frameDelay);
					} catch (InterruptedException e) {
					}
					continue;
				}
				while (true) {
					if (!level.noTiming) {
						// lastTime first holds a start timestamp and, after the sleep, the elapsed
						// time. Both are kept in the same field.
						level.lastTime = System.currentTimeMillis();
					}
					level.refresh();
					if (!level.running) {
						break;
					}
					try {
						if (running == false) return;
						Thread.sleep(level.frameDelay);
					} catch (InterruptedException e) {
					}
					if (!level.noTiming) {
						level.lastTime = System.currentTimeMillis() - level.lastTime;
					}
					// Frame-delay calibration runs only while Torvedor.calibratedDelay is -1. lastTime
					// here is the time for one refresh plus sleep. From 80 to 110 ms the delay is
					// kept and added to the average. Under 80 ms the delay grows by 10, up to 130.
					// Over 110 ms it shrinks by 10, down to 10.
					if (Torvedor.calibratedDelay == -1) {
						if (!level.noTiming) {
							if ((level.lastTime >= 80 && level.lastTime <= 110)) {
								level.timeSum += level.frameDelay;
								level.timeCount++;
							} else if (level.lastTime <= 80) {
								level.frameDelay += 10;
								if (level.frameDelay > 130) level.frameDelay = 130;
							} else if (level.lastTime >= 110) {
								level.frameDelay -= 10;
								if (level.frameDelay < 10) level.frameDelay = 10;
							}
							level.frames++;
							// After 21 measured frames the result is stored in Torvedor.calibratedDelay
							// and measuring stops. The result is the integer average of the
							// in-window delays, e.g. 90+100+110 gives 100, or the current delay if
							// no frame was in the window. initLevel reuses this value for later
							// levels.
							if (level.frames > 20) {
								level.noTiming = true;
								if (level.timeCount == 0) {
									Torvedor.calibratedDelay = level.frameDelay;
								} else {
									Torvedor.calibratedDelay = level.timeSum/level.timeCount;
								}
								
							}
						}
					}
				}
			}
		}
	}
		
}
