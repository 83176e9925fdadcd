/*
 * Switches a goal list among three layouts as items are inserted, moved or removed in its
 * RoleGoalAdapter: normal content, an empty state, and a lone "DEFAULT" placeholder trip. Each of
 * these events calls updateViews with the first affected position. That method sets the visibility
 * of the list, text, buttons and background and the list's bottom padding. It then updates the
 * AdItem row just above that position. Item-change notifications are not handled.
 */
package app.calendar;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import app.actions.list.RoleGoalAdapter;
import app.ads.AdItem;
import app.bootstrap.AppUtils;
import app.model2.Trip;

public final class ListStateObserver extends RecyclerView.AdapterDataObserver {

	public final RecyclerView recyclerView;
	public final MaterialTextView emptyText;
	public final RoleGoalAdapter adapter;
	public final MaterialButton actionButton;
	public final AppCompatImageButton imageButton;
	public final Drawable backgroundDrawable;

	public ListStateObserver(RecyclerView recyclerView,
							 MaterialTextView emptyText,
							 MaterialButton actionButton,
							 AppCompatImageButton imageButton,
							 Drawable backgroundDrawable) {
		this.recyclerView = recyclerView;
		this.emptyText = emptyText;
		this.actionButton = actionButton;
		this.imageButton = imageButton;
		this.backgroundDrawable = backgroundDrawable;
		// The adapter is read only once, here; if it is null, updateViews does nothing.
		this.adapter = (RoleGoalAdapter) (recyclerView.getAdapter());
	}

	public void updateViews(int position) {
		if (emptyText != null && adapter != null) {
			// Treated as empty when items is null or empty, or when it holds just one Trip whose
			// code is "DEFAULT"; a lone first item must be a Trip, or the cast fails.
			boolean itemCountIsZero = adapter.items == null || adapter.items.size() == 0 || (adapter.items.size() == 1 && "DEFAULT".equals(((Trip) adapter.items.get(0)).code));
			boolean emptyViewVisible = itemCountIsZero;
			// The lone placeholder shows the list, both buttons, the empty text and the background
			// together, with no bottom padding.
			if (adapter.items != null && adapter.items.size() == 1 && "DEFAULT".equals(((Trip) adapter.items.get(0)).code)) {
				recyclerView.setVisibility(View.VISIBLE);
				imageButton.setVisibility(View.VISIBLE);
				if (backgroundDrawable != null) {
					backgroundDrawable.setVisible(true, true);
				}
				emptyText.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);
				recyclerView.setPadding(0, 0, 0, 0);
			} else {
				// Otherwise the empty text and action button show only when empty, and the list,
				// image button and background only when not; both cases keep 160 dp of bottom
				// padding.
				emptyText.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
				recyclerView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
				actionButton.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
				imageButton.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
				if (backgroundDrawable != null) {
					backgroundDrawable.setVisible(!emptyViewVisible, true);
				}
				recyclerView.setPadding(0, 0, 0, AppUtils.dpToPx(recyclerView.getContext(), 160.0F));
			}
			// An AdItem directly above the changed position is expanded unless the row at position
			// is a Trip.Segment whose stops is not -1; for example, a Segment with stops 2
			// collapses it, and one with stops -1 leaves it expanded.
			if (adapter.getItem(position - 1) instanceof AdItem) {
				((AdItem) adapter.getItem(position - 1)).expanded =
						!(adapter.getItem(position) instanceof Trip.Segment && ((Trip.Segment) adapter.getItem(position)).stops != -1);
				// notifyItemChanged reaches this observer as a range change, which it does not
				// override, so the rebind does not trigger another update.
				adapter.notifyItemChanged(position - 1);
			}
		}
	}

	@Override
	public void onItemRangeInserted(int positionStart, int itemCount) {
		super.onItemRangeInserted(positionStart, itemCount);
		updateViews(positionStart);
	}

	@Override
	public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
		super.onItemRangeMoved(fromPosition, toPosition, itemCount);
		updateViews(fromPosition);
	}

	@Override
	public void onItemRangeRemoved(int positionStart, int itemCount) {
		super.onItemRangeRemoved(positionStart, itemCount);
		updateViews(positionStart);
	}

}
