/*
 * Lists the distinct names from the boom table so the user can pick one. Picking a name stores it
 * in DataModel.zoekOpBoom and closes the activity. Loading runs in an AsyncTask on every resume,
 * but the database is queried only while the shared list is empty, so the list is filled once per
 * process and reused afterwards. A progress dialog covers the load.
 */
package nl.elsaria.kunstwerken;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ZoekActivity extends Activity {

	Context context;
	ListView listview;

	private SQLiteDatabase database;
	private DataBaseHelper dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = ZoekActivity.this;

		setContentView(R.layout.zoek);
		listview = (ListView) findViewById(R.id.zoeklistview);

		listview.setFastScrollEnabled(true);

		
	}

	@Override
	public void onResume() {
		super.onResume();
		openDataBase();
	}

	public void openDataBase() {
		// Runs on every resume; after the first fill it only rebuilds the adapter from the cached
		// list.
		new LoadNamesTask().execute();
	}

	private class LoadNamesTask extends
			AsyncTask<String, Void, Void> {

		private ProgressDialog pdia;

		@Override
		protected void onPreExecute() {
			pdia = new ProgressDialog(ZoekActivity.this);
			pdia.setMessage("Bomen zoeken...");
			pdia.show();
		}

		@Override
		protected Void doInBackground(String... args) {

			// Checked on the background thread; a non-empty list skips the database entirely.
			int size = DataModel.getAppModel().bomenlist.size();

			try {
				if (size == 0)
				{
					new DatabaseCopy(context);
					dbHelper = new DataBaseHelper(context,"kunstwerken");
					database = dbHelper.getReadableDatabase();
	
					// GROUP BY gives one row per distinct name; the count column is not read.
					// Names of three characters or fewer are skipped, so "Eik" is dropped and
					// "Brug" is kept.
					Cursor cursor = database.rawQuery("select name,count(*) from boom group by name;", null);
	
					while (cursor.moveToNext()) {
							String tmp = cursor.getString(0);
							if (tmp.length()>3) 
								DataModel.getAppModel().bomenlist.add(tmp);
						}
					cursor.close();
					// The helper is closed once the names are copied into the shared list, which
					// outlives this task.
					dbHelper.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

				// A new adapter is built over the shared list on every resume.
				final StableArrayAdapter adapter = new StableArrayAdapter(context,
						android.R.layout.simple_list_item_1,
						DataModel.getAppModel().bomenlist);
				
				listview.setAdapter(adapter);
				
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
					public void onItemClick(AdapterView<?> parent, final View view,
							int position, long id) {
						final String item = (String) parent.getItemAtPosition(position);
						Log.i("",item);
						// This only records the name in DataModel and finishes; whatever screen
						// comes next is left to act on it.
						DataModel.getAppModel().zoekOpBoom  = item;
						finish();
					}
					
				});
			
			if (pdia.isShowing()) {
				pdia.dismiss();
			}
		}
	}
}
