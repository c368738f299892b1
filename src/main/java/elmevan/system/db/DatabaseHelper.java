/*
 * Base SQLite helper whose only fixed behaviour is creating the cache table; the subclass supplies
 * the file name and schema version.
 */
package elmevan.system.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the cache table; subclasses decide on upgrades.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, int version) {
		// A null cursor factory makes queries return the default cursors.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet; an existing file goes through
		// onUpgrade instead.
		db.execSQL(Cache.createTable());
	}
}
