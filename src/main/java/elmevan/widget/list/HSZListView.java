/*
 * Adds paging to ListView: the list listens to its own scroll events and, each time the last
 * position becomes visible, posts one onFooterLoad call to its adapter. The loading flag limits
 * this to one request for each appearance of the footer; loaded() or scrolling the footer away
 * clears the flag. The empty view lives in a header container that is created on first use.
 */
package elmevan.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with one footer at a time that asks its HSZListViewAdapter for more (onFooterLoad)
 * when it comes into view, and an empty view shown as a header whose visibility the caller sets.
 */
public class HSZListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Null when the adapter set is not an HSZListViewAdapter, which turns footer loading off.
	 */
	private HSZListViewAdapter<?> adapter;
	private View footerView;
	private FrameLayout emptyContainer;
	private View emptyView;
	/**
	 * Set when a request is posted; it stops onScroll, which fires many times while the footer
	 * shows, from asking twice.
	 */
	private boolean loading = false;

	public HSZListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter instanceof HSZListViewAdapter ? (HSZListViewAdapter<?>) adapter : null;
		super.setAdapter(adapter);
	}

	/**
	 * Makes view the footer, heightPx tall, replacing the current one.
	 */
	public void setFooterView(View view, int heightPx) {
		// Passing the current footer again only resizes it; it is not added a second time.
		if (null != footerView && footerView != view) {
			removeFooterView(footerView);
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Existing AbsListView params are reused; params of any other kind, or none, are replaced
		// by full-width AbsListView params of the given height.
		if (params instanceof AbsListView.LayoutParams) {
			params.height = heightPx;
		} else {
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
		}
		view.setLayoutParams(params);
		if (footerView != view) {
			addFooterView(view);
			footerView = view;
		}
	}

	public View getFooterView() {
		return footerView;
	}

	@Override
	public boolean removeFooterView(View v) {
		// Clearing the field stops setFooterView and onScroll from treating a detached view as the
		// footer.
		if (v == footerView) {
			footerView = null;
		}
		return super.removeFooterView(v);
	}

	/**
	 * The view goes into a header instead of AdapterView's empty handling, which would hide the
	 * list with its headers and footer. It starts visible; see setEmptyViewVisibility.
	 */
	@Override
	public void setEmptyView(View view) {
		if (null == emptyContainer) {
			emptyContainer = new FrameLayout(getContext());
			emptyContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The header is added as not selectable and is created only once, so later calls swap
			// its content instead of stacking headers.
			addHeaderView(emptyContainer, null, false);
		}
		// Passing null clears the content and leaves an empty header in place.
		emptyContainer.removeAllViews();
		emptyView = view;
		if (null != view) {
			emptyContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setEmptyViewVisibility(int visibility) {
		if (null != emptyView) {
			emptyView.setVisibility(visibility);
		}
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Ends the loading state, so the footer can ask for more again.
	 */
	public void loaded() {
		loading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer is the last item, so it shows when the last position does. Once it is
		// scrolled out of view it may ask again (an attempt that loaded nothing, offline, never
		// calls loaded()).
		if (firstVisibleItem + visibleItemCount < totalItemCount) {
			loading = false;
			return;
		}
		// Example: first 10, visible 5 and total 15 reach the end and go on; with total 16 the
		// check above has already cleared the flag and returned.
		if (null == footerView || null == adapter || loading || visibleItemCount <= 0) {
			return;
		}
		loading = true;
		// The adapter is captured now, so a later setAdapter does not receive this request.
		final HSZListViewAdapter<?> target = adapter;
		// Posted so that the adapter never changes views in the middle of a layout pass.
		post(new Runnable() {
			@Override
			public void run() {
				// The list may have grown since (a page arrived): ask only while the footer still shows.
				if (getLastVisiblePosition() < getCount() - 1) {
					// Clearing the flag here lets the next scroll to the end ask again.
					loading = false;
					return;
				}
				target.onFooterLoad();
			}
		});
	}
}
