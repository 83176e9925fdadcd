/*
 * Filter that returns empty results and publishes nothing; TimeBlockAdapter.getFilter hands it
 * out, so filtering leaves the list unchanged.
 */
package app.actions.list;

import android.widget.Filter;

public final class NoOpFilter extends Filter {
   @Override
   public final Filter.FilterResults performFiltering(CharSequence sequence) {
      return new Filter.FilterResults();
   }

   @Override
   public final void publishResults(CharSequence sequence, Filter.FilterResults results) {
   }
}
