/*
 * Makes sure the bundled SQLite asset exists as a working database file in the app's databases
 * directory. All the work happens in the constructor and runs synchronously: it probes the
 * existing file and copies the asset over it only if the probe fails.
 */
package nl.elsaria.kunstwerken;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseCopy {

	Context context;
	/**
	 * An absolute path built from the package name; both the probe and the copy use it.
	 */
	private static String DB_PATH = "/data/data/nl.elsaria.kunstwerken/databases/";

	public DatabaseCopy(Context context) {
		this.context = context;
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			try {
				copyDataBase("kunstwerken.sqlite");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any existing file is deleted first, so a damaged copy is replaced completely rather than
	 * partly overwritten.
	 */
	private void copyDataBase(String DATABASE_NAME) throws IOException {
		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(DATABASE_NAME);

		File dir = new File("/data/data/nl.elsaria.kunstwerken");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File pdirdb = new File(DB_PATH);
		if (!pdirdb.exists()) {
			pdirdb.mkdirs();
		}

		String outFileName = DB_PATH + DATABASE_NAME;

		// Open the empty db as the output stream
		File dbFile = new File(outFileName);

		if (dbFile.exists()) {
			dbFile.delete();
		}

		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, so the loop stops on any value of 0 or less.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Returns true only if the file opens read-write and a query on the boom table succeeds, so a
	 * missing file and a file without that table both lead to a fresh copy.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		boolean toret = true;
		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH + "kunstwerken.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
			checkDB.rawQuery("select * from boom", null).close();
		} catch (Exception e) {
			Log.v("db log", "database does't exist");
			toret = false;
		}
		// The handle is closed on both paths so that the file is not held open while the copy
		// replaces it.
		if (checkDB != null) {
			checkDB.close();
		}
		return toret;
	}
}
