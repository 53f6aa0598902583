/*
 * Gives Android's SQLiteOpenHelper one fixed file path and version 1. Opening the database then
 * reads the file as it stands, and this class adds nothing to its schema.
 */
package nl.elsaria.kunstwerken;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the prebuilt database that DatabaseCopy copied from the assets: the given name plus
 * ".sqlite" in the app's databases folder. It creates no tables.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static String DB_PATH = "/data/data/nl.elsaria.kunstwerken/databases/";

	public DataBaseHelper(Context context, String name) {
		// The name becomes an absolute path, so the name kunstwerken opens kunstwerken.sqlite in
		// the databases folder under DB_PATH.
		super(context, DB_PATH + name + ".sqlite", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
