/*
 * Forwards each click on the view it is attached to straight to the given TaskViewHolder's own
 * onClick.
 */
package app.actions.list;

import android.view.View;

public final class DelegatingClickListener implements android.view.View.OnClickListener {
   public final SearchResultsAdapter.TaskViewHolder holder;

   @Override
   public final void onClick(View view) {
      this.holder.onClick(view);
   }

   public DelegatingClickListener(SearchResultsAdapter.TaskViewHolder holder) {
      this.holder = holder;
   }
}
