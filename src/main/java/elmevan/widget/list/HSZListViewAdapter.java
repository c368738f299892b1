/*
 * Keeps the rows in an ArrayList that subclasses fill through addAll and read through items or
 * get. Subclasses supply getView and may override onFooterLoad to fetch the next page.
 */
package elmevan.widget.list;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List-backed adapter for HSZListView. Changes do not notify; callers call notifyDataSetChanged.
 */
public abstract class HSZListViewAdapter<T> extends BaseAdapter {

	protected final List<T> items = new ArrayList<T>();

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are removed.
		return position;
	}

	public T get(int position) {
		return items.get(position);
	}

	public void clear() {
		items.clear();
	}

	public void addAll(Collection<? extends T> collection) {
		// A null collection is ignored rather than throwing.
		if (null != collection) {
			items.addAll(collection);
		}
	}

	public void remove(T item) {
		// Removes only the first element equal to item, if there is one.
		items.remove(item);
	}

	/**
	 * Called by HSZListView when its footer comes into view while it is not loading.
	 */
	public void onFooterLoad() {
	}
}
