/*
 * Tests GameLevel's rules frame by frame, with the level's own timer stopped. startGame reaches
 * the level once for the whole class. Before each test, startRound clears running, sets four lives
 * and presses '1' to start a round. Each test then lays out a board with Emulator.board and steps
 * it with frames, which paints the level into an off-screen image while holding the level's lock.
 * Scores and counters are read through reflection and compared with their values before the move.
 */
package torvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static torvedor.Emulator.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of GameLevel and Piece, on a board laid out by the test. The game loop is stopped:
 * each frame is one paint of the level.
 */
public class GameRulesTest
{
	/**
	 * One level shared by every test; each test builds its own board on it.
	 */
	private static GameLevel level;

	@BeforeClass
	public static void startGame() throws Exception
	{
		start();
		// Any key leaves the splash; '5' then chooses the menu's selected cell, which resetState
		// makes the first one.
		press(Canvas.KEY_NUM1);
		press(Canvas.KEY_NUM5);
		level = (GameLevel) get(midlet, "playScreen");
		// With the timer stopped, only frames() advances the game, so nothing moves between
		// assertions.
		level.stopTimer();
	}

	@Before
	public void startRound()
	{
		set(level, "running", Boolean.FALSE);
		set(level, "lives", Integer.valueOf(4));
		// With running cleared, '1' starts a round; collisionCostsALifeAndTheNextKeyRestarts
		// relies on the same step.
		level.onKeyPress(Canvas.KEY_NUM1, 0);
	}

	private static void frames(int count)
	{
		// paint needs a Graphics; the drawn pixels are not checked here.
		Graphics g = Image.createImage(176, 176).getGraphics();
		synchronized (level.lock)
		{
			for (int i = 0; i < count; i++)
				level.paint(0, 0, g);
		}
	}

	/**
	 * Taps the key and lets the move run its four frames.
	 */
	private static void move(int keyCode, int gameAction)
	{
		level.onKeyPress(keyCode, gameAction);
		level.onKeyRelease(keyCode, gameAction);
		// Four frames finish one step: the push test sees the wall shifted 2 pixels after one
		// frame and on its next cell after three more.
		frames(4);
	}

	private static int value(String name)
	{
		return ((Integer) get(level, name)).intValue();
	}

	@Test
	public void pickupsRaiseEnergyUpToSixOrScore()
	{
		// The player is at column 1, with kinds 1 and 2 in the next two cells to its right.
		board(level, new String[] { ".612" });
		set(level, "energy", Integer.valueOf(5));
		int score = value("score");
		move(Canvas.KEY_NUM6, Canvas.RIGHT);
		assertSame(level.cells[0][2], level.selected);
		assertEquals(0, level.cells[0][1].getKind());
		// Energy starts at 5 and the kind 1 pickup brings it to 6.
		assertEquals(6, value("energy"));
		move(Canvas.KEY_NUM6, Canvas.RIGHT);
		assertSame(level.cells[0][3], level.selected);
		// With energy already at 6, the kind 2 pickup adds 5 to the score and energy stays at 6.
		assertEquals(score + 5, value("score"));
		assertEquals(6, value("energy"));
	}

	@Test
	public void arrowThatHitsAnEnemyScoresAndFreesTheCell()
	{
		// The player is at (3,1) and a kind 3 enemy at (3,5), four cells to the right along the
		// facing direction.
		Piece player = board(level, new String[] { "", "", "", ".6...3" });
		player.direction = GameLevel.DIR_RIGHT;
		((Piece) level.cells[3][5]).blockedUntil = 100000;
		int score = value("score");
		int left = value("piecesLeft");
		// Fire sets cursorActive[0] straight away; eight frames later the arrow has reached the
		// enemy and the flag is clear again.
		level.onKeyPress(Canvas.KEY_NUM5, Canvas.FIRE);
		assertTrue(((boolean[]) get(level, "cursorActive"))[0]);
		frames(8);
		assertFalse(((boolean[]) get(level, "cursorActive"))[0]);
		assertEquals(0, level.cells[3][5].getKind());
		assertEquals(score + 1, value("score"));
		assertEquals(2, value("energy"));
		// Each kill lowers piecesLeft by one.
		assertEquals(left - 1, value("piecesLeft"));
	}

	@Test
	public void wallPushedOntoAnEnemyKillsIt()
	{
		board(level, new String[] { "", ".653" });
		((Piece) level.cells[1][3]).blockedUntil = 100000;
		int score = value("score");
		level.onKeyPress(Canvas.KEY_NUM6, Canvas.RIGHT);
		level.onKeyRelease(Canvas.KEY_NUM6, Canvas.RIGHT);
		frames(1);
		// The kill is counted on the first frame of the push, before the wall reaches the enemy's
		// cell.
		assertEquals("the enemy dies as the wall starts to slide", score + 2, value("score"));
		assertEquals(2, ((Piece) level.cells[1][2]).pixelShiftX);
		frames(3);
		assertSame(level.cells[1][2], level.selected);
		assertEquals(5, level.cells[1][3].getKind());
		assertEquals(0, level.cells[1][1].getKind());
	}

	@Test
	public void wallBlockedByAWallOrTheEdgeStopsThePush()
	{
		Piece player = board(level, new String[] { ".655" });
		move(Canvas.KEY_NUM6, Canvas.RIGHT);
		assertSame(player, level.selected);
		// No animation is started, so the refused push costs nothing and the wall keeps its place.
		assertFalse(player.animated);
		assertEquals(5, level.cells[0][2].getKind());
		assertEquals(0, ((Piece) level.cells[0][2]).pixelShiftX);

		// A wall in the top row above the player: pushing up would send it off the grid, and
		// moving left from column 0 leaves the board.
		player = board(level, new String[] { "5", "6" });
		move(Canvas.KEY_NUM2, Canvas.UP);
		assertSame(player, level.selected);
		assertEquals(5, level.cells[0][0].getKind());
		move(Canvas.KEY_NUM4, Canvas.LEFT);
		assertSame(player, level.selected);
	}

	@Test
	public void collisionCostsALifeAndTheNextKeyRestarts()
	{
		board(level, new String[] { ".63" });
		((Piece) level.cells[0][2]).direction = GameLevel.DIR_LEFT;
		frames(1);
		assertNull(level.selected);
		assertEquals(3, value("lives"));
		assertEquals(0, level.cells[0][2].getKind());
		// Eight more frames pass before the round stops and waits for a key.
		frames(8);
		assertEquals(Boolean.FALSE, get(level, "running"));
		level.onKeyPress(Canvas.KEY_NUM1, 0);
		assertNotNull(level.selected);
		assertEquals(6, level.selected.getKind());
	}

	@Test
	public void enemiesSpawnAndFireAfterTenThousandTicks()
	{
		board(level, new String[] { "" });
		set(level, "ticks", Integer.valueOf(9990));
		((int[]) get(level, "nextSpawnAt"))[2] = 10005;
		frames(30);
		int enemies = 0;
		for (int r = 0; r < level.rows; r++)
			for (int c = 0; c < level.columns; c++)
				if (level.cells[r][c].getKind() == 3 || level.cells[r][c].getKind() == 4)
					enemies++;
		// Counts kinds 3 and 4 anywhere on the board, because the spawn cell is not fixed by the
		// test.
		assertTrue("an enemy spawns after ticks pass 10000", enemies > 0);

		board(level, new String[] { "6.......4" });
		((Piece) level.cells[0][8]).direction = GameLevel.DIR_LEFT;
		set(level, "ticks", Integer.valueOf(9990));
		set(level, "nextSpawnTick", Integer.valueOf(10005));
		frames(20);
		assertTrue("the enemy fires after ticks pass 10000", ((boolean[]) get(level, "activeHeld"))[0]);
	}

	@Test
	public void clearingTheLastPieceAdvancesTheLevel()
	{
		board(level, new String[] { "", ".653" });
		((Piece) level.cells[1][3]).blockedUntil = 100000;
		set(level, "lives", Integer.valueOf(3));
		set(level, "piecesLeft", Integer.valueOf(1));
		int score = value("score");
		move(Canvas.KEY_NUM6, Canvas.RIGHT);
		// The push scores 2 for the kill, and clearing the last piece adds 30 and 5 more;
		// advancing also raises lives from 3 to 4.
		assertEquals(score + 2 + 30 + 5, value("score"));
		assertEquals(2, value("level"));
		assertEquals(4, value("lives"));
		frames(1);
		assertEquals(Boolean.FALSE, get(level, "running"));
		level.onKeyPress(Canvas.KEY_NUM1, 0);
		// The round started after advancing begins with 14 pieces left.
		assertEquals(14, value("piecesLeft"));
	}
}
