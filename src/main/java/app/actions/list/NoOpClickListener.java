/*
 * Click listener that does nothing; the goal rows' add-label button uses it.
 */
package app.actions.list;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
   @Override
   public final void onClick(View view) {

   }
}
