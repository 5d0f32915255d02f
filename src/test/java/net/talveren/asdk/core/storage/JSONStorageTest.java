/*
 * Exercises JSONStorage on the Robolectric application's database: inserting and replacing keyed
 * JSON rows, filtered, limited and ordered cursors, deletion, sub-filter lists, bitmap bytes, and
 * creating and dropping the table. row() builds the values for a row. column() reads one column of
 * every row and closes the cursor. all() reads every row by passing a null selection.
 */
package net.talveren.asdk.core.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSONStorageTest
{
	private final JSONStorage storage = new JSONStorage(RuntimeEnvironment.getApplication());

	private static ContentValues row(String key, String filter, String sub, String json)
	{
		ContentValues cv = new ContentValues();
		cv.put(JSONStorage.COLUM_KEY, key);
		cv.put(JSONStorage.COLUM_FILTER, filter);
		cv.put(JSONStorage.COLUM_FILTER_SUB, sub);
		cv.put(JSONStorage.COLUM_JSON, json);
		return cv;
	}

	/** The given column of each row of the cursor, which is closed. */
	private static String[] column(Cursor cursor, int index)
	{
		// The array is sized from getCount and filled by moveToNext, which starts before the first
		// row; since the cursor is closed at the end, it can't be read again afterwards.
		String[] values = new String[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++)
			values[i] = cursor.getString(index);
		cursor.close();
		return values;
	}

	private String[] all(int index)
	{
		return column(storage.getDataFilterCursor(null, new String[0]), index);
	}

	@Test
	public void insertGivesIdsAndRefusesOwnIdOrDuplicateKey()
	{
		// Insert returns the new row id, 1 for the first row; a row that carries its own id gives
		// 0, and a repeated key gives -1.
		assertEquals(1, storage.insert(row("a", "news", "", "{}")));
		ContentValues withId = row("b", "news", "", "{}");
		withId.put(JSONStorage.COLUM_ID, 9);
		assertEquals(0, storage.insert(withId));
		assertEquals(-1, storage.insert(row("a", "news", "", "{}")));
		// The list form returns how many rows went in: of b, a repeated a, the row with its own id
		// and c, only b and c are added, so the result is 2.
		assertEquals(2, storage.insert(List.of(row("b", "news", "", "{}"), row("a", "news", "", "{}"), withId, row("c", "news", "", "{}"))));
		assertArrayEquals(new String[] {"a", "b", "c"}, all(JSONStorage.COLUM_INDEX_KEY));
	}

	@Test
	public void insertWithCurrentDateStampsMilliseconds()
	{
		long before = System.currentTimeMillis();
		ContentValues cv = row("a", "news", "", "{}");
		cv.put(JSONStorage.COLUM_DATE, "yesterday");
		// The current time in milliseconds replaces the date the values carried.
		storage.insertWithCurrentDate(cv);
		long stamped = Long.parseLong(all(JSONStorage.COLUM_INDEX_DATE)[0]);
		assertTrue(stamped >= before && stamped <= System.currentTimeMillis());
	}

	@Test
	public void replaceInsertsNewKeysAndOverwritesKnownOnesInPlace()
	{
		long id = storage.replace(row("a", "news", "", "{\"v\":1}"));
		storage.insert(row("b", "news", "", "{}"));
		// Replacing a known key returns its id and overwrites its JSON in place, so the ids stay 1
		// and 2.
		assertEquals(id, storage.replace(row("a", "news", "", "{\"v\":2}")));
		assertArrayEquals(new String[] {"{\"v\":2}", "{}"}, all(JSONStorage.COLUM_INDEX_JSON));
		assertArrayEquals(new String[] {"1", "2"}, all(JSONStorage.COLUM_INDEX_ID));

		// Three rows over keys a and c are expected to return 2, and c ends with the JSON of its
		// last row.
		assertEquals(2, storage.replace(List.of(row("a", "news", "", "{\"v\":3}"), row("c", "news", "", "{}"), row("c", "news", "", "{\"v\":4}"))));
		assertArrayEquals(new String[] {"{\"v\":3}", "{}", "{\"v\":4}"}, all(JSONStorage.COLUM_INDEX_JSON));
	}

	@Test
	public void filteredCursorsLimitOrderAndDelete()
	{
		storage.insert(List.of(row("a", "news", "", "{}"), row("b", "gifts", "", "{}"), row("c", "news", "", "{}"), row("d", "news", "", "{}")));
		String[] news = {"news"};
		assertArrayEquals(new String[] {"a", "c", "d"}, column(storage.getDataFilterCursor("_filter = ?", news), JSONStorage.COLUM_INDEX_KEY));
		// The int argument limits the rows: 2 keeps a and c of the three news rows in insert
		// order, and with "_key desc" the same limit gives d and c.
		assertArrayEquals(new String[] {"a", "c"}, column(storage.getDataFilterCursor("_filter = ?", news, 2), JSONStorage.COLUM_INDEX_KEY));
		assertArrayEquals(new String[] {"d", "c"}, column(storage.getDataFilterCursor("_filter = ?", news, "_key desc", 2), JSONStorage.COLUM_INDEX_KEY));
		// A selection naming an unknown column gives a null cursor rather than throwing.
		assertNull(storage.getDataFilterCursor("no_such_column = ?", news));
		// Delete returns the number of rows it removed.
		assertEquals(3, storage.delete("_filter = ?", news));
		assertArrayEquals(new String[] {"b"}, all(JSONStorage.COLUM_INDEX_KEY));
	}

	@Test
	public void subFiltersAreDistinctNonEmptyInFirstSeenOrder()
	{
		storage.insert(List.of(row("a", "news", "castle", "{}"), row("b", "news", "", "{}"), row("c", "gifts", "gold", "{}"),
				row("d", "news", "army", "{}"), row("e", "news", "castle", "{}")));
		// The sub-filters of one filter drop the empty value and repeats and keep first-seen
		// order, giving castle and army; with null every filter counts, giving castle, gold and
		// army.
		storage.setSubFilterList("news");
		assertArrayEquals(new String[] {"castle", "army"}, storage.getSubFilterList());
		storage.setSubFilterList(null);
		assertArrayEquals(new String[] {"castle", "gold", "army"}, storage.getSubFilterList());
	}

	@Test
	public void logRecordTakesRowsWithoutImage()
	{
		storage.insert(row("a", "news", "", "{}"));
		Cursor cursor = storage.getDataFilterCursor(null, new String[0]);
		// logRecord is expected to leave the cursor open with its row, since the test still counts
		// it and closes it.
		storage.logRecord(cursor);
		assertEquals(1, cursor.getCount());
		cursor.close();
	}

	@Test
	public void bitmapBecomesPngBytes()
	{
		// A 4 by 4 bitmap at quality 100 is expected to start with the PNG signature 0x89 P N G; a
		// null bitmap gives null.
		byte[] png = storage.getByteFromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 100);
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
		assertNull(storage.getByteFromBitmap(null, 100));
	}

	@Test
	public void createKeepsAnExistingTableDropRemovesIt()
	{
		storage.insert(row("a", "news", "", "{}"));
		// Creating a table that already exists keeps its row; after a drop, reads give null until
		// the table is created again, empty.
		storage.createTable();
		assertEquals(1, all(JSONStorage.COLUM_INDEX_KEY).length);
		storage.dropTable();
		assertNull(storage.getDataFilterCursor(null, new String[0]));
		storage.createTable();
		assertEquals(0, all(JSONStorage.COLUM_INDEX_KEY).length);
	}
}
