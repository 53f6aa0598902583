/*
 * Feeds a list of strings to a list view and keys each item's id by its text, not by its position,
 * with stable ids declared to the view.
 */
package nl.elsaria.kunstwerken;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * A list adapter of names whose ids stay with their name.
 */
public class StableArrayAdapter extends ArrayAdapter<String> {

	HashMap<String, Integer> idMap = new HashMap<String, Integer>();

	public StableArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		for (int i = 0; i < objects.size(); ++i) {
			// A string that appears twice keeps its last index, so duplicates share one id.
			idMap.put(objects.get(i), i);
		}
	}

	@Override
	public long getItemId(int position) {
		// Only strings given to the constructor have an id in idMap.
		return idMap.get(getItem(position));
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
