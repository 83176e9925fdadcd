/*
 * Shows a popup with the seen-description string when a goal's done icon is tapped in select mode.
 * The popup comes from AppUtils.createChipDetailPopup.
 */
package app.actions.list;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import app.bootstrap.AppUtils;
import io.torlatia.effectiveone.R;
import androidx.core.widget.PopupWindowCompat;

public final class SeenDescClickListener implements View.OnClickListener {

    public final RoleGoalSearchAdapter.GoalViewHolder holder;

    public SeenDescClickListener(RoleGoalSearchAdapter.GoalViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String text = holder.owner.context.getResources().getString(R.string.seen_desc_text);
        final PopupWindow popup = AppUtils.createChipDetailPopup(LayoutInflater.from(holder.owner.context), text);
        // The popup drops down from the tapped view with BOTTOM gravity, moved 100 pixels up.
        PopupWindowCompat.showAsDropDown(popup, v, 0, -100, Gravity.BOTTOM);
    }
}
