/*
 * Stores string content in a single SQLite table keyed by a text id, with a remark and a timestamp
 * per row. Static helpers build ids, create the table, and read, upsert and delete rows through a
 * DatabaseHelper. Each helper that touches the database locks the helper, so calls sharing one
 * helper run one at a time. Instances are plain rows: callers build them for insert(), and
 * findById() builds them from a Cursor.
 */
package elmevan.system.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import elmevan.system.ELog;

/**
 * 缓存存储
 */
public class Cache {

    public static final String TABLE = "cache";

    public static final String KEY_ID = "id";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_REMARK = "remark";
    public static final String KEY_TIMESTAMP = "timestamp";

    /**
     * Joins the tag, the user's id (0 without a user) and each parameter with underscores:
     * ("list", null, "1", "a") gives "list_0_1_a". Ids built this way can be removed as a group by
     * passing a shorter prefix to deleteByIds().
     */
    public static String getCacheId(String tag, IUser user, String... parameters) {
        String id = tag + "_" + (user == null ? 0 : user.getId());
        for (String p : parameters) {
            id = id + "_" + p;
        }
        return id;
    }

    protected String id;
    protected String content;
    protected String remark;
    protected long timestamp;

    /**
     * Returns the DDL rather than running it; its column names must match the KEY_ constants the
     * queries use.
     */
    public static String createTable() {
        return "CREATE table IF NOT EXISTS " + TABLE + " (`id` VARCHAR PRIMARY KEY,"
                + "`content` TEXT," + "`remark` TEXT," + "`timestamp` INTEGER)";
    }

    /**
     * True when at least one row has this id; a null cursor counts as absent.
     */
    public static boolean contains(String id, DatabaseHelper helper) {
        synchronized (helper) {
            final SQLiteDatabase db = helper.getReadableDatabase();
            final Cursor cursor = db.query(TABLE, null, KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null,
                    null);
            if (cursor != null)
                try {
                    return cursor.getCount() > 0;
                } finally {
                    cursor.close();
                }
            return false;
        }
    }

    public static void insert(Cache bean, DatabaseHelper helper) {
        final ContentValues values = new ContentValues();
        // The lock is reentrant, so the nested contains() call on the same helper does not block,
        // and no other thread using this helper can write between the check and the write.
        synchronized (helper) {
            values.put(KEY_CONTENT, bean.content);
            values.put(KEY_REMARK, bean.remark);
            values.put(KEY_TIMESTAMP, bean.timestamp);
            final boolean contains = contains(bean.id, helper);
            final SQLiteDatabase db = helper.getWritableDatabase();
            // Upsert: an existing row keeps its id and gets the new content, remark and timestamp,
            // while a new row also gets the id column.
            if (contains) {
                db.update(TABLE, values, KEY_ID + "=?", new String[] { String.valueOf(bean.id) });
            } else {
                values.put(KEY_ID, bean.id);
                db.insert(TABLE, null, values);
            }
        }
    }

    public static void delete(String id, DatabaseHelper helper) {
        synchronized (helper) {
            final SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(TABLE, KEY_ID + "=?", new String[] { String.valueOf(id) });
        }
    }

    public static void clear(DatabaseHelper helper) {
        synchronized (helper) {
            helper.getWritableDatabase().delete(TABLE, null, null);
        }
    }

    public static void deleteByIds(String[] idsPrefix, DatabaseHelper helper) {
        synchronized (helper) {
            final SQLiteDatabase db = helper.getWritableDatabase();
            // A null or empty prefix array clears the whole table, the same as clear().
            if (idsPrefix == null || idsPrefix.length == 0) {
                db.delete(TABLE, null, null);
            } else {
                final StringBuilder condition = new StringBuilder();
                final String[] args = new String[idsPrefix.length];
                for (int i = 0; i < idsPrefix.length; i++) {
                    // The prefix's own "\", "%" and "_" are escaped, so they match only themselves.
                    // Any id that starts with the prefix matches: "list_1" also matches "list_10_x".
                    condition.append(" OR ").append(KEY_ID).append(" LIKE ? ESCAPE '\\'");
                    args[i] = String.valueOf(idsPrefix[i]).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
                }
                // Drops the leading " OR ". Two prefixes give "id LIKE ? ESCAPE '\' OR id LIKE ? ESCAPE '\'".
                condition.delete(0, " OR ".length());
                // db.delete() returns the number of removed rows, which is logged as a warning.
                final int rows = db.delete(TABLE, condition.toString(), args);
                ELog.w("Rows:"+rows);
            }
        }
    }

    /**
     * Returns null when no row has the id or the cursor is null.
     */
    public static Cache findById(String id, DatabaseHelper helper) {
        synchronized (helper) {
            Cache cache = null;
            final SQLiteDatabase db = helper.getReadableDatabase();
            final Cursor cursor = db.query(TABLE, null, KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null,
                    null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        cache = new Cache(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
            return cache;
        }
    }

    /**
     * Looks columns up by name, so the cursor must come from a query that selects all four
     * columns.
     */
    protected Cache(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex(KEY_ID));
        content = cursor.getString(cursor.getColumnIndex(KEY_CONTENT));
        remark = cursor.getString(cursor.getColumnIndex(KEY_REMARK));
        timestamp = cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP));
    }

    /**
     * Leaves remark null, which insert() stores as NULL.
     */
    public Cache(String id, String content, long timestamp) {
        this.id = id;
        this.content = content;
        this.timestamp = timestamp;
    }

    public Cache(String id, String content, String remark, long timestamp) {
        this.id = id;
        this.content = content;
        this.remark = remark;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
