/*
 * Checks Cache's static operations on the app's database helper. An insert on an existing id
 * replaces its content, and deleteByIds removes every entry whose id starts with any given prefix.
 * delete and findById each act on a single id.
 */
package elmevan.system.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixrivel.tehui.data.TehuiDatabaseHelper;

/** The cache table that keeps the user and the offline lists. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	@Test
	public void insertUpdatesDeleteAndDeleteByPrefix() {
		DatabaseHelper db = new TehuiDatabaseHelper(RuntimeEnvironment.getApplication());
		Cache.insert(new Cache("home_list_1", "a", 1), db);
		// Same id again, so the second insert replaces the first content rather than adding a row.
		Cache.insert(new Cache("home_list_1", "b", 2), db);
		assertEquals("b", Cache.findById("home_list_1", db).getContent());
		Cache.insert(new Cache("home_list_2", "c", 3), db);
		Cache.insert(new Cache("baokuan", "d", 4), db);
		Cache.insert(new Cache("self", "e", 5), db);
		// The prefix home_list removes both home_list_1 and home_list_2, while self does not match
		// and stays.
		Cache.deleteByIds(new String[] { "home_list", "baokuan" }, db);
		assertFalse(Cache.contains("home_list_1", db));
		assertFalse(Cache.contains("home_list_2", db));
		assertFalse(Cache.contains("baokuan", db));
		assertTrue(Cache.contains("self", db));
		Cache.delete("self", db);
		// findById returns null for an id that has been deleted.
		assertNull(Cache.findById("self", db));
	}
}
