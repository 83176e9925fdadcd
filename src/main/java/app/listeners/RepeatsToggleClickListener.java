package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AddTemplateActivity;

/**
 * Click listener for the schedule icon; shows repeats when the icon is tagged SHOW_REPEATS
 */
public final class RepeatsToggleClickListener implements View.OnClickListener {

    public final AddTemplateActivity activity;

    public RepeatsToggleClickListener(AddTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String showEventType = (String) activity.scheduleIcon.getTag(R.id.TYPE);
        // Any tag other than SHOW_REPEATS, including no tag, opens the sheet without repeats.
        activity.openScheduleSheet(showEventType != null && "SHOW_REPEATS".equals(showEventType));
    }
}
