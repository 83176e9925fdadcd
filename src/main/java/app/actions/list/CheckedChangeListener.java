/*
 * Writes a row checkbox's checked state into the visible flag of the tree node bound to that row.
 */
package app.actions.list;

import android.widget.CompoundButton;

import app.model2.TreeNode;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
   public final TimeBlockAdapter.TimeBlockViewHolder holder;
   public final TreeNode config;

   public CheckedChangeListener(TimeBlockAdapter.TimeBlockViewHolder holder, TreeNode config) {
      this.holder = holder;
      this.config = config;
   }

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // The adapter sets this tag around its own setChecked call, so rebinding a row leaves the
      // node untouched.
      if("ignorecheck".equals(holder.checkBox.getTag())){
          return;
      }
      config.visible=isChecked;
   }
}
