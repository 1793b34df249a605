/*
 * JUnit tests for ScoreStore, run against the emulator's record store, which is started once
 * before any test. They check the ranking of equal scores, the fifteen-entry cap, that entries
 * survive closing and reopening the store, and that the exists check never creates a store.
 */
package torvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

import store.ScoreStore;

/**
 * The score table on the emulator's record store.
 */
public class ScoreStoreTest
{
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		Emulator.start();
	}

	@Test
	public void ranksBestFirstWithTiesAfterTheEarlierScore() throws Exception
	{
		ScoreStore scores = new ScoreStore("ranks", 15, true);
		scores.addScore("Ann", 50);
		scores.addScore("Bob", 70);
		scores.addScore("Cid", 50);
		assertEquals(1, scores.getRank(80));
		assertEquals(2, scores.getRank(60));
		// Bob 70, Ann 50 and Cid 50 all stay ahead of a new 50, because a tie ranks after the
		// earlier score.
		assertEquals(4, scores.getRank(50));
		Vector entries = scores.getEntries();
		assertEquals("1. Bob 70", entries.elementAt(0));
		assertEquals("2. Ann 50", entries.elementAt(1));
		assertEquals("3. Cid 50", entries.elementAt(2));
		scores.close();
		// Closing a second time is expected not to throw.
		scores.close();
	}

	@Test
	public void keepsTheBestFifteen() throws Exception
	{
		ScoreStore scores = new ScoreStore("cap", 15, true);
		for (int i = 1; i <= 15; i++)
			scores.addScore("P" + i, i * 10);
		// Scores run from 10 to 150, so a new 10 ties with P1 and ranks after all fifteen.
		assertEquals(16, scores.getRank(10));
		scores.addScore("Low", 10);
		assertEquals(15, scores.getEntries().size());
		// A score of 200 ranks first and pushes out P1, the lowest entry.
		scores.addScore("Top", 200);
		scores.close();

		// Passing false reopens the stored table without creating it, so P2 20 is now last.
		scores = new ScoreStore("cap", 15, false);
		Vector entries = scores.getEntries();
		assertEquals(15, entries.size());
		assertEquals("1. Top 200", entries.elementAt(0));
		assertEquals("15. P2 20", entries.elementAt(14));
		scores.close();
	}

	@Test
	public void existsDoesNotCreateAMissingStore() throws Exception
	{
		assertFalse(ScoreStore.exists("missing"));
		// The second call shows that the first one left no store behind.
		assertFalse(ScoreStore.exists("missing"));
		try
		{
			new ScoreStore("missing", 15, false);
			fail("opened a missing store without creating it");
		}
		catch (RecordStoreNotFoundException e) {}
		new ScoreStore("missing", 15, true).close();
		assertTrue(ScoreStore.exists("missing"));
	}
}
