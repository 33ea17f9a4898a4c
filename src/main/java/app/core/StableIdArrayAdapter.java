package app.core;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A layer over android Array adapter that provides stable ids for each item.
 */

public final class StableIdArrayAdapter extends ArrayAdapter {

	public StableIdArrayAdapter(
			Context context,
			int resource,
			int textViewResourceId,
			Object[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * The id is the position, so ids stay stable only while items are not inserted, removed or
	 * reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
