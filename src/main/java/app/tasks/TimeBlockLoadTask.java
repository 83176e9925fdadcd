/*
 * Loads time blocks off the main thread and routes them to the TimeblockView. doInBackground picks
 * one query by the first item's action: a single block by id, all completed blocks, or, for any
 * other action, blocks filtered by filter, goal and role ids. Every returned item is tagged with
 * that action. onPostExecute reads the first item's action to pick the view method, so all items
 * in one result share it.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;
import app.model.TimeblockItem;
import app.schedule.TimeblockPresenter;
import app.schedule.TimeblockView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class TimeBlockLoadTask extends AsyncTask<TimeblockItem, String, List<TimeblockItem>> {

	public final WeakReference<Context> contextRef;
	public final boolean showProgress;
	public final TimeblockView view;
	public final TimeblockPresenter timeBlockManager;
	public AlertDialog progressDialog;
	
	public TimeBlockLoadTask(Context context, boolean showProgressDialog, TimeblockView scheduleView) {
		showProgress = showProgressDialog;
		view = scheduleView;
		timeBlockManager = new TimeblockPresenter(view);
		contextRef = new WeakReference<>(context);
	}

	@Override
	public final void onPreExecute() {
		if (showProgress) {
			if (contextRef.get() != null) {
				progressDialog = AppUtils.createProgressDialog(contextRef.get(),-1, false, false);
				progressDialog.show();
			}
		}
	}

	@Override
	public final List<TimeblockItem> doInBackground(TimeblockItem... param) {
		// Starts empty, so null or empty input returns an empty list and onPostExecute shows
		// nothing. Only cancellation turns it into null.
		List<TimeblockItem> result = new ArrayList<>();
		if (param != null) {
			if (param.length > 0) {
				if ("GET_TIME_BLOCK_BY_ID".equals(param[0].action)) {
					TimeblockItem timeBlockItem = timeBlockManager.loadTimeblockById(param[0].id);
					// A missing block adds nothing, leaving the list empty so no view method runs.
					if (null != timeBlockItem) {
						timeBlockItem.action = param[0].action;
						result.add(timeBlockItem);
					}
				} else if ("GET_HIT_TIMEBLOCK_COUNT".equals(param[0].action)) {
					List<TimeblockItem> timeBlockItems = timeBlockManager.toTimeblockItems(
							timeBlockManager.timeblockDao.getAllCompleted(), -1L, -1L, -1L);
					// An empty result still yields one item so the caller sees the action
					if(timeBlockItems.isEmpty()) {
						TimeblockItem item = new TimeblockItem();
						item.action = param[0].action;
						item.flag = "EMPTY_FRWD";
						result.add(item);
					}

					for (TimeblockItem timeBlockItem : timeBlockItems) {
						timeBlockItem.action = param[0].action;
						timeBlockItem.flag = param[0].flag;
						result.add(timeBlockItem);
					}
				} else {
					// Reached by every action other than the two above, including
					// LOAD_ALL_TIME_BLOCKS, which onPostExecute sends on as a whole list.
					List<TimeblockItem> timeBlockItems = timeBlockManager.getTimeblocksFiltered(param[0].filterId, 
							param[0].goalId, param[0].roleId);

					// The placeholder reaches the view inside the list for LOAD_ALL_TIME_BLOCKS,
					// while the per-item branch of onPostExecute skips it.
					if(timeBlockItems.isEmpty()) {
						TimeblockItem item = new TimeblockItem();
						item.action = param[0].action;
						item.flag = "EMPTY_FRWD";
						result.add(item);
					}

					// The caller's flag overwrites each item's own. A request flagged EMPTY_FRWD
					// would make the per-item branch skip every item.
					for (TimeblockItem timeBlockItem : timeBlockItems) {
						timeBlockItem.action = param[0].action;
						timeBlockItem.flag = param[0].flag;
						result.add(timeBlockItem);
					}

				}
				if (isCancelled()) {
					result = null;
				}
			}
		}
		return result;
	}

	@Override
	public final void onPostExecute(List<TimeblockItem> result) {
		if (null != result) {
			if (result.size() > 0) {
				// The first item decides the route. A placeholder still carries the action, so an
				// empty query reaches showAllTimeblocks or showHitTimeblockDetails.
				if ("LOAD_ALL_TIME_BLOCKS".equals(result.get(0).action)) {
					view.showAllTimeblocks(result);
				} else if ("GET_HIT_TIMEBLOCK_COUNT".equals(result.get(0).action)) {
					view.showHitTimeblockDetails(result);
				} else {
					for (TimeblockItem timeBlockItem : result) {
						if ("GET_TIME_BLOCK_BY_ID".equals(timeBlockItem.action)) {
							// The editor keeps the block's own link (its GOAL_ID: the goal or role id);
							// ownerId is a goal's role.
							view.showTimeblockAppConfigServiceResults(timeBlockItem.id, timeBlockItem.code,
									timeBlockItem.startTime, timeBlockItem.endTime, timeBlockItem.type,
									timeBlockItem.count, timeBlockItem.active, timeBlockItem.archived,
									timeBlockItem.locked, timeBlockItem.flagged, timeBlockItem.allDay,
									timeBlockItem.label, timeBlockItem.sortOrder, timeBlockItem.linkedId,
									timeBlockItem.ownerLabel, timeBlockItem.ownerName,
									timeBlockItem.ownerDetail != null ? String.valueOf(timeBlockItem.ownerDetail) : null,
									timeBlockItem.scheduleItem);
						} else if (!"EMPTY_FRWD".equals(timeBlockItem.flag)) {
							// Other actions pass ownerId where the by-id route passes linkedId,
							// and they skip EMPTY_FRWD placeholders.
							view.showTimeblockAppConfigServiceResults(timeBlockItem.id, timeBlockItem.code,
									timeBlockItem.startTime, timeBlockItem.endTime, timeBlockItem.type,
									timeBlockItem.count, timeBlockItem.active, timeBlockItem.archived,
									timeBlockItem.locked, timeBlockItem.flagged, timeBlockItem.allDay,
									timeBlockItem.label, timeBlockItem.sortOrder, timeBlockItem.ownerId,
									timeBlockItem.ownerLabel, timeBlockItem.ownerName,
									timeBlockItem.ownerDetail != null ? String.valueOf(timeBlockItem.ownerDetail) : null,
									timeBlockItem.scheduleItem);
						}
					}
				}
			}
		}
		
		if (showProgress)
			AppUtils.dismissDialogSafely(progressDialog);
	}
}
