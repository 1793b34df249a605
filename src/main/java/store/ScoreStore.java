package store;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The best scores, best first, kept in a record store: one record a score, as "score name".
 */
public class ScoreStore 
{
	private RecordStore store;
	private int size;

	private int count;
	private int[] ids;
	private int[] scores;
	private String[] names;

	/**
	 * @param size the most entries kept
	 * @param create whether to create the store when it does not exist
	 */
	public ScoreStore(String name, int size, boolean create) throws RecordStoreException
	{
		store = RecordStore.openRecordStore(name, create);
		this.size = size;
	}

	public static boolean exists(String name)
	{
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
		{
			if (stores[i].equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Enters the score in its place and drops what falls past the size of the table.
	 */
	public void addScore(String name, int score) throws RecordStoreException
	{
		if (getRank(score) > size)
			return;

		byte[] data = (score + " " + name).getBytes();
		store.addRecord(data, 0, data.length);
		load();
		for (int i = size; i < count; i++)
			store.deleteRecord(ids[i]);
	}

	/**
	 * Gives the 1-based place the score would take: after the scores that are as high or
	 * higher, and size + 1 where that is past the table.
	 */
	public int getRank(int score) throws RecordStoreException
	{
		load();
		int rank = 1;
		while (rank <= count && scores[rank - 1] >= score)
			rank++;
		return Math.min(rank, size + 1);
	}

	/**
	 * Gives the table's lines, best first, each as "place. name score".
	 */
	public Vector getEntries() throws RecordStoreException
	{
		load();
		Vector entries = new Vector();
		for (int i = 0; i < count && i < size; i++)
			entries.addElement((i + 1) + ". " + names[i] + " " + scores[i]);
		return entries;
	}

	public void close()
	{
		try
		{
			store.closeRecordStore();
		}
		catch (RecordStoreException e) {}
	}

	/**
	 * Reads all records, best score first; of equal scores the one entered first comes first.
	 */
	private void load() throws RecordStoreException
	{
		int n = store.getNumRecords();
		ids = new int[n];
		scores = new int[n];
		names = new String[n];
		count = 0;

		RecordEnumeration records = store.enumerateRecords(null, null, false);
		while (records.hasNextElement())
		{
			int id = records.nextRecordId();
			String record = new String(store.getRecord(id));
			int space = record.indexOf(' ');
			int score = Integer.parseInt(record.substring(0, space));

			int place = count;
			while (place > 0 && (scores[place - 1] < score
				|| (scores[place - 1] == score && ids[place - 1] > id)))
			{
				ids[place] = ids[place - 1];
				scores[place] = scores[place - 1];
				names[place] = names[place - 1];
				place--;
			}
			ids[place] = id;
			scores[place] = score;
			names[place] = record.substring(space + 1);
			count++;
		}
		records.destroy();
	}
}
