/*
 * Records entries in an action log off the main thread. doInBackground runs only when the first
 * EventRecord's organizer is ADD_NEW_CONFIG. It then turns every record into an Action through
 * convertToAction and inserts each one through the goal DAO of its ActionDaos instance.
 * convertToAction fills in display fields by looking up the task, goal or role that the action
 * type refers to. The progress dialog is shown in onPreExecute and dismissed in onPostExecute only
 * when showProgress is set.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.model.EventRecord;
import app.model2.Action;
import app.model2.DetailedJourney;
import app.model2.ExtendedRecord;
import app.model2.Plan;
import app.model2.Summary;
import app.schedule.ActionDaos;

import java.lang.ref.WeakReference;

public final class ConfigAddTask extends AsyncTask<EventRecord, String, EventRecord>{
	public final WeakReference<Context> contextRef;
	public final boolean showProgress;
	public final ActionDaos configRepository;
	public AlertDialog progressDialog;

	public ConfigAddTask(Context context) {
		showProgress = false;
		configRepository = new ActionDaos();
		contextRef = new WeakReference<>(context);
	}

	@Override
	public final void onPreExecute() {
		if (showProgress) {
			if (contextRef.get() != null) {
				progressDialog = AppUtils.createProgressDialog(contextRef.get(), -1, false, false);
				progressDialog.show();
			}
		}
	}

	@Override
	public final EventRecord doInBackground(EventRecord... logs) {
		// Stays null unless some insert returns a nonzero row id, and a later zero id does not
		// reset it, so a non-null result means at least one row went in. A cancelled run returns
		// null even after inserts.
		EventRecord result = null;		
		long rowId;

		if (null != logs && logs.length > 0) {
			if ("ADD_NEW_CONFIG".equals(logs[0].organizer)) {
				for (int i = 0; i < logs.length; i++) {					
					rowId = configRepository.goalDao.insertAndReturnId(convertToAction(logs[i]));
					if (rowId != 0L)
						result = new EventRecord();
				}
			}
		}
		return isCancelled() ? null : result;
	}

	@Override
	public final void onPostExecute(EventRecord objects) {
		if (showProgress)
			AppUtils.dismissDialogSafely(progressDialog);
	}

	/**
	 * Copies the record field by field (timestamp to id, title to type, and so on) and stamps the
	 * current UTC time and updatedBy SELF. Types outside the three groups below keep these raw
	 * values.
	 */
	private Action convertToAction(EventRecord appLog) {
		Action action = new Action();
		action.id = appLog.timestamp;
		action.type = appLog.title;
		action.valueId = appLog.description; 
		action.value = appLog.location; 
		action.value1 = appLog.url; 
		action.value2 = appLog.status; 
		action.creationDateTime = DateTimeUtils.getUtcNow();
		action.updatedBy = "SELF";

		if ("TASK_DONE".equals(action.type) || "TASK_UNDONE".equals(action.type) || 
				"TASK_EDITED".equals(action.type) || "TASK_RESCHEDULED".equals(action.type) || 
				"TASK_SCHEDULE_REMOVED".equals(action.type) 
				|| "TASK_MOVED_TO_GOAL".equals(action.type)) {
			// For these types valueId must hold a numeric task id, or Long.parseLong throws
			// NumberFormatException.
			DetailedJourney journey = configRepository.actionDao.getActionViewById(Long.parseLong(action.valueId));
			if ("TASK_RESCHEDULED".equals(action.type) || 
					"TASK_SCHEDULE_REMOVED".equals(action.type)) {
				if (null != action.value1) {
					// The detail holds "<text>#@708090123<plan code>"; without a separator the task's own key is used
					String code = action.value1.contains("#@708090123") ? 
							action.value1.split("#@708090123")[1] : (journey != null ? journey.notes : "");
					Plan criterion = configRepository.checkListDao.getById(code);
					if (null != criterion) {
						StringBuilder builder = new StringBuilder();
						// Example: value1 "Moved#@708090123P1" with a stored plan whose code is P1
						// gives value2 "Moved #@708090123 P1". With no separator, the whole value1
						// is the text part.
						builder.append(action.value1.split("#@708090123")[0]).append(
								" ").append("#@708090123").append(" ");
						String cat = builder.append(criterion.code).toString();
						action.value2 = cat;
						action.value1 = null;
					} else {
						action.value2 = "";
						action.value1 = null;								
					}
				}
			}

			// Runs after the reschedule step, so a non-null subheadline replaces the null just put
			// in value1. valueId becomes the task's id and code joined by the separator.
			if (null != journey) {	
				action.value = journey.name; 
				String editVal = journey.id + "#@708090123" + journey.code;
				action.valueId = editVal;

				if (null != journey.subheadline) {
					action.value1 = journey.subheadline;
				}
			}
		} else if ("GOAL_DONE".equals(action.type) || "GOAL_UNDONE".equals(action.type) ||
				"GOAL_EDITED".equals(action.type) || "GOAL_MOVED".equals(action.type) || 
				"GOAL_MARKED_FAV".equals(action.type)) {
			ExtendedRecord goal = configRepository.reminderDao.getRecordById(Long.parseLong(action.valueId));
			if (null != goal) { 
				action.value = goal.name;
				action.value1 = goal.nickname;
			}
		} else if ("ROLE_DONE".equals(action.type) || "ROLE_UNDONE".equals(action.type) ||
				"ROLE_EDITED".equals(action.type)) { 				
			Summary category = configRepository.repeatDao.getSummaryById(Long.parseLong(action.valueId));
			if (null != category) { 
				action.value = category.name; 
			}
		}
		return action;
	}
}
