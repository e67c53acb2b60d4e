/*
 * Stores app settings as name/value text rows in one SQLite table, one row per name. Booleans are
 * saved as the text "true" or "false" and read back with Boolean.parseBoolean, so any other stored
 * text reads as false; a missing name gives null, or the caller's default for the boolean form.
 */
package to.pns.slimstatus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//設定の保存先
class AppDB extends SQLiteOpenHelper {

	AppDB(Context context){
		super(context, "app.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("CREATE TABLE setting (name TEXT PRIMARY KEY, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	}

	String getSetting(String name){
		Cursor c = getReadableDatabase().rawQuery("SELECT value FROM setting WHERE name = ?", new String[]{name});
		// A missing row leaves the cursor empty, so moveToFirst is false and null is returned; the
		// cursor is closed on both paths.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	boolean getSetting(String name, boolean defaultValue){
		String value = getSetting(name);
		if(value == null)
			return defaultValue;
		return Boolean.parseBoolean(value);
	}

	void setSetting(String name, String value){
		// INSERT OR REPLACE on the primary key overwrites an earlier value, so a name never has
		// two rows.
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO setting (name, value) VALUES (?, ?)", new Object[]{name, value});
	}

	void setSetting(String name, boolean value){
		setSetting(name, String.valueOf(value));
	}
}
