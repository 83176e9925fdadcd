/*
 * Creates or updates stored settings off the main thread, choosing the branch by the accountName
 * of the first SyncRecord. ADD_NEW_CONFIG inserts a new numbered setting. UPDATE_CONFIG_BY_ID
 * updates one setting plus optional per-type entries. UPDATE_DATA_RAW offsets action drag
 * positions directly in the writable database. The settings DAO is reached through the
 * TimeblockPresenter built for the given view, and the static maps settingsByKey and listsByKey
 * are emptied after each settings write. onPostExecute reports only UPDATE_CONFIG_BY_ID outcomes
 * to the view.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppDataSeeder;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.model.SyncRecord;
import app.model2.Query;
import app.schedule.TimeblockPresenter;
import app.schedule.TimeblockView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class ConfigUpdateTask extends AsyncTask<SyncRecord, String, SyncRecord> {

	public final WeakReference<Context> contextRef;
	public final boolean showProgress;
	public final TimeblockView view;
	public final TimeblockPresenter timeBlockManager;
	public AlertDialog progressDialog;
	
	public ConfigUpdateTask(Context context, boolean showProgressDialog, TimeblockView timeBlockView) {
		showProgress = showProgressDialog;
		view = timeBlockView;
		timeBlockManager = new TimeblockPresenter(view);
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
	public final SyncRecord doInBackground(SyncRecord... timeBlockRecords) {
		SyncRecord result = null;

		if (null != timeBlockRecords) {
			if (timeBlockRecords.length > 0) {
				int rowId = 0;
				if ("ADD_NEW_CONFIG".equals(timeBlockRecords[0].accountName)) {
					String name = timeBlockRecords[0].etag;
					boolean dirty = timeBlockRecords[0].dirty;
					String type = timeBlockRecords[0].resourceId;
					Query config = new Query();
					// Config ids are numbered per type as <type>_<n>
					int number = timeBlockManager.settingDao.countByValue(type) + 1;
					// Example: with two LIST settings already counted, number is 3 and configId is
					// LIST_3.
					String configId = type.concat("_").concat(String.valueOf(number));
					config.origin = configId;
					// Spaces are removed, hyphens become underscores and the name is uppercased,
					// so type LIST with name "Deep work-Focus" gives LIST_DEEPWORK_FOCUS.
					config.destination = type.concat("_").concat(name.replace(" ", "").replace("-", "_").toUpperCase());
					config.keyword = name;
					config.category = type;
					config.directOnly = true;
					config.includeExpired = dirty;
					// Counted again before the upsert, so it matches number unless the count
					// changed in between.
					config.maxStops = timeBlockManager.settingDao.countByValue(type) + 1;
					config.fromDate = DateTimeUtils.getUtcNow();
					config.toDate = DateTimeUtils.getUtcNow();
					timeBlockManager.settingDao.upsert(false, config);
					TimeblockPresenter.settingsByKey.clear();
					TimeblockPresenter.listsByKey.clear();
					if (configId != null) { 
						result = new SyncRecord();
						result.token = configId;
					}
				} else if ("UPDATE_CONFIG_BY_ID".equals(timeBlockRecords[0].accountName)) {
					String token = timeBlockRecords[0].token;
					// Ids that are neither defaults nor stored are reported as -100
					if (AppDataSeeder.settingKeys.contains(token)
							|| timeBlockManager.settingDao.exists(token)) {
						TimeblockPresenter.settingsByKey.clear();
						TimeblockPresenter.listsByKey.clear();
						// rowId is the DAO's return from countByFilters, with the cursor and etag
						// as filter values. Only a positive value goes on to the headers step.
						rowId = timeBlockManager.settingDao.countByFilters(token, 
								timeBlockRecords[0].cursor, timeBlockRecords[0].etag, DateTimeUtils.getUtcNow());
					} else {
						rowId = -100;
					}

					if (rowId > 0) {
						if (null != timeBlockRecords[0].headers && 
								timeBlockRecords[0].headers.size() > 0) { 
							Map<String, String> headers = timeBlockRecords[0].headers;
							// Each header entry gets its own countByTypeSince call, with the key
							// as type and the value as argument. rowId is reset first, ends as the
							// last call's return, and the loop stops at the first negative one.
							rowId = 0;
							for (Map.Entry<String, String> entry : headers.entrySet()) {
								rowId = timeBlockManager.settingDao.countByTypeSince(entry.getKey(), 
										entry.getValue(), DateTimeUtils.getUtcNow());
								if (rowId < 0) {
									break;
								}
							}
							TimeblockPresenter.settingsByKey.clear();
							TimeblockPresenter.listsByKey.clear();
						}
					}

					// Built for every id, including the -100 case. It echoes the request fields so
					// onPostExecute can pass them to the view, with rowId as lastSyncAt.
					result = new SyncRecord();
					result.token = timeBlockRecords[0].token;
					result.cursor = timeBlockRecords[0].cursor;
					result.resourceId = timeBlockRecords[0].resourceId;
					result.etag = timeBlockRecords[0].etag;
					result.accountName = timeBlockRecords[0].accountName;
					result.lastSyncAt = rowId;
				} else if ("UPDATE_DATA_RAW".equals(timeBlockRecords[0].accountName)) {
					// Leaves result null, so onPostExecute calls no view method for this action.
					AppDataSeeder.offsetActionDragPositions(DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, 
							null, null, null).getOpenHelper().getWritableDatabase()); 
				}
			}
		}		
		return isCancelled() ? null : result;
	}

	@Override
	public final void onPostExecute(SyncRecord syncables) {
		if (null != syncables) {
			if ("UPDATE_CONFIG_BY_ID".equals(syncables.accountName)) {
				if (null != view) {
					view.showConfigAddUpdateDeleteStatus(syncables.lastSyncAt, syncables.cursor, 
							syncables.resourceId, syncables.etag);
				}			
			}
		}
		
		if (showProgress)
			AppUtils.dismissDialogSafely(progressDialog);
	}
}
