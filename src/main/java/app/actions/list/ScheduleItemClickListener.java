/*
 * Routes a tap on a schedule log row by the category of the record's title. A PURPOSE row loads
 * the purpose statement in the background and hands it to the adapter. TIME_BLOCK, ROLE, GOAL and
 * TASK_TYPE rows open the matching editor dialog with an id taken from the record's description
 * and the adapter's schedule date. Any other category does nothing, and the editor dialogs open
 * only when the adapter has a fragment.
 */
package app.actions.list;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import io.torlatia.effectiveone.activities.AddActionFragment;
import io.torlatia.effectiveone.activities.AddGoalFragment;
import io.torlatia.effectiveone.activities.AddNewTimeblockSettingsFragment;
import io.torlatia.effectiveone.activities.AddRoleFragment;

import app.model.ActivityLogTypes;
import app.model.EventRecord;
import app.model.ReportOptions;
import app.tasks.PurposeStatementLoadTask;

public final class ScheduleItemClickListener implements View.OnClickListener {
    public final ScheduleActivityLogsAdapter adapter;
    public final EventRecord item;

    public ScheduleItemClickListener(ScheduleActivityLogsAdapter adapter, EventRecord item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        final int type = ActivityLogTypes.fromName(item.title);

        if ("PURPOSE".equals(ActivityLogTypes.getCategory(type))) {
            // Passing the adapter as the view sends the loaded statement to its
            // showPurposeStatement, which opens the edit dialog.
            final PurposeStatementLoadTask task = new PurposeStatementLoadTask(adapter.context, true, adapter);
            // The cast makes null the whole varargs array, not a single null element.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (ReportOptions[]) null);
        } else if ("TIME_BLOCK".equals(ActivityLogTypes.getCategory(type))) {
            final String timeblockId = item.description;
            if (adapter.fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("timeblockId", timeblockId);
                // The day the row belongs to, as the adapter's schedule date, is passed as a
                // Serializable Calendar.
                bundle.putSerializable("scheduleCardDay", adapter.getScheduleDate());
                AddNewTimeblockSettingsFragment fragment = new AddNewTimeblockSettingsFragment();
                fragment.setArguments(bundle);
                fragment.show(adapter.fragment.getActivity().getSupportFragmentManager(), "addNewTimeblockSettingsFragment");
            }
        } else if ("ROLE".equals(ActivityLogTypes.getCategory(type))) {
            // The description must be a decimal long; otherwise NumberFormatException is thrown
            // here, before the fragment check.
            final long roleId = Long.parseLong(item.description);
            if (adapter.fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("roleId", roleId);
                bundle.putSerializable("scheduleCardDay", adapter.getScheduleDate());
                AddRoleFragment fragment = new AddRoleFragment();
                fragment.setArguments(bundle);
                fragment.show(adapter.fragment.getActivity().getSupportFragmentManager(), "AddRoleFragment");
            }
        } else if ("GOAL".equals(ActivityLogTypes.getCategory(type))) {
            // Same rule as for roles: a non-numeric description throws before any dialog opens.
            final long goalId = Long.parseLong(item.description);
            if (adapter.fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("goalId", goalId);
                bundle.putSerializable("scheduleCardDay", adapter.getScheduleDate());
                AddGoalFragment fragment = new AddGoalFragment();
                fragment.setArguments(bundle);
                fragment.show(adapter.fragment.getActivity().getSupportFragmentManager(), "AddGoalFragment");
            }
        } else if ("TASK_TYPE".equals(ActivityLogTypes.getCategory(type))) {
            final String taskTypeId = item.description;
            if (adapter.fragment != null) {
                // the description holds the action id, optionally followed by the separator and the action type
                final long actionId = taskTypeId.contains("#@708090123") ? Long.parseLong(taskTypeId.split("#@708090123")[0]) : Long.parseLong(taskTypeId);
                final String actionTypeId = taskTypeId.contains("#@708090123") ? taskTypeId.split("#@708090123")[1] : "";
                Bundle bundle = new Bundle();
                bundle.putString("actionTypeId", actionTypeId);
                bundle.putLong("actionId", actionId);
                bundle.putSerializable("scheduleCardDay", adapter.getScheduleDate());
                AddActionFragment fragment = new AddActionFragment();
                fragment.setArguments(bundle);
                fragment.show(adapter.fragment.getActivity().getSupportFragmentManager(), "AddActionFragment");
            }
        }
    }
}
