/*
 * Loads further pages of search results as the user scrolls to the bottom of a NestedScrollView
 * that hosts a staggered grid. Each downward scroll that reaches the end compares the layout
 * manager's item count with the last count seen. A request is sent when the last visible position
 * comes within the threshold of the end and no request is pending. The request goes through the
 * SearchLayoutFragment passed as listener: a free-text SearchTask with paging values in a Plan, or
 * a search by the checked type chips. The loading flag and lastItemCount together keep a request
 * pending until the item count grows.
 */
package app.calendar;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.model.Plan;
import app.tasks.SearchTask;
import io.torlatia.effectiveone.activities.SearchLayoutFragment;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

public final class EndlessScrollListener implements NestedScrollView.OnScrollChangeListener {

	public StaggeredGridLayoutManager layoutManager;
	public LoadMoreListener listener;

	/**
	 * Look-ahead per span; the constructor multiplies it by the span count, so 2 spans give 48
	 * items.
	 */
	public int threshold = 24;
	/**
	 * Pages requested since the last reset, used as the page number of the next request.
	 */
	public int loadCount = 0;
	public int lastItemCount = 0;
	/**
	 * Starts true so nothing is requested until items exist; it is cleared when the count rises
	 * above lastItemCount and set again after each request.
	 */
	public boolean loading = true;

	public EndlessScrollListener(StaggeredGridLayoutManager layoutManager, LoadMoreListener listener) {
		this.layoutManager = layoutManager;
		threshold = layoutManager.getSpanCount() * threshold;
		this.listener = listener;
	}

	@Override
	public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// Acts only when scrolled to the bottom, meaning scrollY has reached the last child's
		// height minus the viewport height, and only when the scroll moved downward.
		if (v.getChildAt(v.getChildCount() - 1) != null &&
			scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {
			int totalItemCount = layoutManager.getItemCount();
			int lastVisibleItem = getLastVisibleItem(layoutManager);
			// A smaller count means the list was replaced or cleared, so paging restarts; for
			// example, 60 items dropping to 20 resets loadCount to 0 and lastItemCount to 20, and
			// an empty list keeps requests blocked until items arrive.
			if (totalItemCount < lastItemCount) {
				this.loadCount = 0;
				this.lastItemCount = totalItemCount;
				if (totalItemCount == 0) {
					this.loading = true;
				}
			}
			if (loading && (totalItemCount > lastItemCount)) {
				loading = false;
				lastItemCount = totalItemCount;
			}
			// For example, with a threshold of 48, last visible position 10 and 50 items, 58 > 50,
			// so the next page is requested.
			if (!loading && (lastVisibleItem + threshold) > totalItemCount) {
				loadCount++;
				if (listener != null) {
					// The listener must be a SearchLayoutFragment; any other implementation fails
					// this cast.
					SearchLayoutFragment fragment = (SearchLayoutFragment) listener;
					fragment.shimmerLayout.setVisibility(View.VISIBLE);
					fragment.shimmerLayout.startShimmer();
					fragment.shimmerLayout.setFocusable(true);
					fragment.shimmerLayout.setFocusableInTouchMode(true);
					fragment.shimmerLayout.requestFocus();
					// Shows and focuses the shimmer placeholder, then tells the scroll view's
					// parent which child holds focus.
					ViewParent parent = fragment.scrollView.getParent();
					DelayedShimmerLayout shimmerLayout = fragment.shimmerLayout;
					parent.requestChildFocus(shimmerLayout, shimmerLayout);
					// getCheckedChipId returns -1 when no chip is checked; with no type chosen and
					// a non-blank query a free-text SearchTask runs, otherwise the fragment
					// searches by the checked types.
					if (fragment.typesChipGroup.getCheckedChipId() == -1 && fragment.queryText.getText().toString().trim().length() > 0) {
						fragment.resultsRecycler.setVisibility(View.VISIBLE);
						fragment.shimmerLayout.startShimmer();
						AsyncTask<Plan, String, Plan> task = new SearchTask(fragment.getActivity(), fragment);
						Plan plan = new Plan();
						EditText searchInput = fragment.queryText;
						plan.code = searchInput != null ? searchInput.getText().toString().trim() : "";
						plan.year = 25;
						// loadCount is incremented first, so month is 25 on the first request and
						// 50 on the second; day is 1 only while the completed switch is checked.
						plan.month = loadCount * 25;
						plan.name = "SEARCH_ALL";
						plan.day = fragment.showCompletedSwitch.isChecked() ? 1 : 0;
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Plan[]{plan});
					} else {
						fragment.searchByCheckedTypes(loadCount);
					}
				}
				// Blocks further requests until a later scroll sees the item count rise.
				loading = true;
			}
		}
    }

	private int getLastVisibleItem(RecyclerView.LayoutManager layoutManager) {
		int lastVisibleItem;
		if (layoutManager instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager staggeredLayoutManager = (StaggeredGridLayoutManager) layoutManager;
			// Returns one position per span, and the largest wins; for example, [17, 19] gives 19.
			int[] lastVisibleItemPositions = staggeredLayoutManager.findLastVisibleItemPositions(null);
			lastVisibleItem = 0;
			for (int i = 0; i < lastVisibleItemPositions.length; i++) {
				if (i == 0) {
					lastVisibleItem = lastVisibleItemPositions[i];
				} else if (lastVisibleItemPositions[i] > lastVisibleItem) {
					lastVisibleItem = lastVisibleItemPositions[i];
				}
			}
			staggeredLayoutManager.invalidateSpanAssignments();
		} else if (layoutManager instanceof LinearLayoutManager) {
			lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		} else if (layoutManager instanceof GridLayoutManager) {
			lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
		} else {
			// Any other layout manager reports 0.
			lastVisibleItem = 0;
		}
		return lastVisibleItem;
	}

	// Implemented by the search screen, which loads the next page.
	public interface LoadMoreListener {

	}

}
