/*
 * Callbacks through which list code asks whether a position is expanded and reports tag clicks,
 * page changes, swipes, removals, refreshes, clicks and long clicks.
 */
package app.calendar;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemActionCallbacks {

	boolean isExpanded(int position);

	void onTagClick(String tag, int position);

	void onPageChanged(int from);

	void onItemSwiped(int position);

	void onItemRemoved(int position);

	void onRefresh();

	boolean onItemClick(RecyclerView view, int index, int position);

	boolean onItemLongClick(RecyclerView view, int index, int position);

}
