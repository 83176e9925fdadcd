/*
 * Runs a batch of configuration and database requests on a worker thread and reports each outcome
 * to a TimeblockView on the UI thread. Each SyncRecord parameter names its request in accountName.
 * doInBackground turns each request into zero or more result records tagged with the same name,
 * and onPostExecute dispatches on that name to the matching listener method. Config rows come
 * either through a TimeblockPresenter built from the listener or straight from the Room database's
 * config DAO. In the standard AsyncTask order, onPreExecute may show a progress dialog and
 * onPostExecute dismisses it after delivering results.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Formatter;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import androidx.sqlite.db.SimpleSQLiteQuery;
import app.model.SyncRecord;
import app.model2.Query;
import app.schedule.TimeblockPresenter;
import app.schedule.TimeblockView;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class AppConfigLoadTask extends AsyncTask<SyncRecord, String, List<SyncRecord>> {
      /**
       * Held strongly, unlike the context. It receives every dispatched result and also backs the
       * presenter used for config lookups.
       */
      public final TimeblockView listener;
      public final TimeblockPresenter service;
      /**
       * Held weakly so a running task does not keep a destroyed screen's context alive. get() may
       * therefore return null, which onPreExecute checks before building the dialog.
       */
      public final WeakReference<Context> contextRef;
      public final boolean showProgress;
      /**
       * Set only by onPreExecute, and only when showProgress is true and the context is still
       * reachable; otherwise it is still null when onPostExecute dismisses it.
       */
      public AlertDialog progressDialog;

      public AppConfigLoadTask(Context context, boolean showProgress, TimeblockView listener) {
            this.showProgress = showProgress;
            this.listener = listener;
            this.service = new TimeblockPresenter(listener);
            this.contextRef = new WeakReference<>(context);
      }

      @Override
      public final List<SyncRecord> doInBackground(final SyncRecord... params) {

            // Stays null when no parameters are given, so onPostExecute then skips every listener
            // call and only handles the dialog.
            List<SyncRecord> result = null;

            if (params != null && params.length > 0) {
                  List<SyncRecord> tempList = new ArrayList<>();
                  // Parameters are handled one by one and their results appended in order. For
                  // example, a batch of FLUSH_DB then ROOM_DATABASE_DETAILS yields the flush
                  // record first, then the details record. An unrecognised name adds nothing.
                  for (int i = 0; i < params.length; i++) {

                        SyncRecord clientRecord = null;

                        switch (params[i].accountName) {

                              case "FLUSH_DB":
                                    // write the WAL content back into the main database file
                                    DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getConfigDao()
                                                .delete(new SimpleSQLiteQuery("pragma wal_checkpoint(full)"));
                                    // The request itself is passed through, so onPostExecute still
                                    // has its client and calendarId for the merge-and-upload call
                                    // that follows the checkpoint.
                                    tempList.add(params[i]);
                                    break;
                              case "LOAD_APP_CONFIG_BY_NAME":
                                    // The setting key travels in cursor. When no setting is stored
                                    // under that key, nothing is added for this request.
                                    Query persistedConfigurable = this.service.getSettingByKey(params[i].cursor);
                                    if (persistedConfigurable != null) {
                                          // Query fields are copied into SyncRecord slots: origin
                                          // to token, destination to cursor, category to
                                          // resourceId, keyword to etag, maxStops to syncState and
                                          // includeExpired to dirty. onPostExecute reads them back
                                          // from the same slots.
                                          clientRecord = new SyncRecord();
                                          clientRecord.accountName = params[i].accountName;
                                          clientRecord.token = persistedConfigurable.origin;
                                          clientRecord.cursor = persistedConfigurable.destination;
                                          clientRecord.resourceId = persistedConfigurable.category;
                                          clientRecord.etag = persistedConfigurable.keyword;
                                          clientRecord.syncState = persistedConfigurable.maxStops;
                                          clientRecord.dirty = persistedConfigurable.includeExpired;
                                          tempList.add(clientRecord);
                                    }
                                    break;
                              case "LOAD_APP_CONFIG_BY_TYPE":
                                    // Here the lookup key is resourceId. Every cached entry
                                    // becomes its own record, and the request's calendarId is
                                    // copied onto each one so the notification check in
                                    // onPostExecute can see it.
                                    List<Query> systemConfigList = this.service.getCachedListForKey(params[i].resourceId);
                                    if (systemConfigList != null && systemConfigList.size() > 0) {
                                          for (Query pojo : systemConfigList) {
                                                clientRecord = new SyncRecord();
                                                clientRecord.accountName = params[i].accountName;
                                                clientRecord.token = pojo.origin;
                                                clientRecord.cursor = pojo.destination;
                                                clientRecord.resourceId = pojo.category;
                                                clientRecord.etag = pojo.keyword;
                                                clientRecord.syncState = pojo.maxStops;
                                                clientRecord.dirty = pojo.includeExpired;
                                                clientRecord.calendarId = params[i].calendarId;
                                                tempList.add(clientRecord);
                                          }
                                    } else {

                                          // With nothing cached for notification settings, a bare
                                          // placeholder carrying only resourceId and calendarId is
                                          // still returned. applyNotificationSettings can then be
                                          // reached when calendarId is
                                          // NOTIFICATION_SETTINGS_LOAD_PROCESSING.
                                          if ("NOTIFICATION_SETTINGS".equals(params[i].resourceId)) {
                                                clientRecord = new SyncRecord();
                                                clientRecord.resourceId = "NOTIFICATION_SETTINGS";
                                                clientRecord.calendarId = params[i].calendarId;
                                                tempList.add(clientRecord);
                                          }
                                    }
                                    break;
                              case "LOAD_USER_CONFIG":
                                    // Reads every config row through the DAO, in the order it
                                    // returns them, using the application context rather than
                                    // contextRef.
                                    List<Query> userConfigList = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null)
                                                .getConfigDao().getAllLogsDesc();
                                    if (userConfigList != null && userConfigList.size() > 0) {
                                          for (Query pojo : userConfigList) {
                                                clientRecord = new SyncRecord();
                                                clientRecord.accountName = params[i].accountName;
                                                clientRecord.token = pojo.origin;
                                                clientRecord.cursor = pojo.destination;
                                                clientRecord.resourceId = pojo.category;
                                                clientRecord.etag = pojo.keyword;
                                                clientRecord.syncState = pojo.maxStops;
                                                clientRecord.dirty = pojo.includeExpired;
                                                tempList.add(clientRecord);
                                          }
                                    }
                                    break;
                              case "ROOM_DATABASE_DETAILS":

                                    // get the path to the database on the disk
                                    final String databasePath = DatabaseManager.getDatabase(this.contextRef.get(), false, null, null, null).getOpenHelper().getWritableDatabase().getPath();
                                    // build the path to the related WAL file
                                    final String databaseWALPath = databasePath + "-wal";
                                    // instantiate the DATABASE file object
                                    File databaseFile = new File(databasePath);
                                    // instantiate the object for the WAL file
                                    File databaseWALFile = new File(databaseWALPath);

                                    // Both stay 0 when the files are missing, so the size and the
                                    // time are then formatted from 0.
                                    long dataSize = 0, dataLastModified = 0;

                                    if (databaseFile.exists() && databaseFile.isFile()) {
                                          // get the file size
                                          dataSize = databaseFile.length();
                                          // get the last modified date
                                          dataLastModified = databaseFile.lastModified();
                                    }

                                    // In WAL mode, recent writes may sit in the -wal file rather
                                    // than the main file, so the WAL's modification time replaces
                                    // the main file's when it exists. The size still counts only
                                    // the main file: a 40960-byte database with a newer WAL
                                    // reports 40960 bytes and the WAL's time.
                                    if (databaseWALFile.exists() && databaseWALFile.isFile()) {
                                          // get the last modified date
                                          dataLastModified = databaseWALFile.lastModified();
                                    }
                                    // use the Android helper function to format the file size
                                    String databaseSize = Formatter.formatShortFileSize(this.contextRef.get(), dataSize);
                                    // format the last modified time
                                    clientRecord = new SyncRecord();
                                    // The formatted size travels in eventId and the formatted time
                                    // in pageToken, the two fields showRoomDataBaseDetails reads.
                                    clientRecord.accountName = params[i].accountName;
                                    clientRecord.eventId = databaseSize;
                                    clientRecord.pageToken = DateTimeUtils.formatDateTime(dataLastModified);
                                    tempList.add(clientRecord);
                                    break;
                              default:
                                    break;
                        }
                  }
                  // A cancelled task returns null, and AsyncTask then calls onCancelled rather
                  // than onPostExecute, so no results reach the listener.
                  result = isCancelled() ? null : tempList;
            }
            return result;
      }

      @Override
      public final void onPostExecute(final List<SyncRecord> result) {

            // Runs on the UI thread. A null or empty result skips every listener call but still
            // reaches the dialog handling below.
            if (result != null && result.size() > 0) {
                  for (SyncRecord clientRecord : result) {
                        // When a record carries the in-progress marker and the
                        // NOTIFICATION_SETTINGS resource, the whole result list goes to
                        // applyNotificationSettings and the loop ends. Neither that record nor any
                        // after it is dispatched by name.
                        if (clientRecord != null && "NOTIFICATION_SETTINGS_LOAD_PROCESSING".equals(clientRecord.calendarId)) {
                              if ("NOTIFICATION_SETTINGS".equals(clientRecord.resourceId)) {
                                    this.listener.applyNotificationSettings(result);
                                    break;
                              }
                        }
                        switch (clientRecord.accountName) {
                              case "FLUSH_DB":
                                    // Uses the client and calendarId of the original request,
                                    // which doInBackground passed through unchanged.
                                    this.listener.mergeAndUploadDatabase(clientRecord.client, clientRecord.calendarId);
                                    break;
                              case "LOAD_APP_CONFIG_BY_NAME":
                                    // The three config loads share this call. The argument order
                                    // is token, cursor, etag, resourceId, so the stored keyword
                                    // comes before the category.
                                    this.listener.showAppConfigServiceResults(clientRecord.token, clientRecord.cursor, clientRecord.etag, clientRecord.resourceId, clientRecord.syncState, clientRecord.dirty);
                                    break;
                              case "LOAD_APP_CONFIG_BY_TYPE":
                                    this.listener.showAppConfigServiceResults(clientRecord.token, clientRecord.cursor, clientRecord.etag, clientRecord.resourceId, clientRecord.syncState, clientRecord.dirty);
                                    break;
                              case "LOAD_USER_CONFIG":
                                    this.listener.showAppConfigServiceResults(clientRecord.token, clientRecord.cursor, clientRecord.etag, clientRecord.resourceId, clientRecord.syncState, clientRecord.dirty);
                                    break;
                              case "ROOM_DATABASE_DETAILS":
                                    this.listener.showRoomDataBaseDetails(clientRecord.eventId, clientRecord.pageToken);
                                    break;
                              default:
                                    break;
                        }
                  }
            }

            // Runs after all listener calls, so the dialog stays up while they update the screen.
            if (this.showProgress) {
                  AppUtils.dismissDialogSafely(this.progressDialog);
            }
      }

      @Override
      public final void onPreExecute() {
            // Runs on the UI thread before doInBackground. No dialog is created once the context
            // has been released, which leaves progressDialog null.
            if (this.showProgress && contextRef.get() != null) {
                  this.progressDialog = AppUtils.createProgressDialog(this.contextRef.get(), -1, false, false);
                  this.progressDialog.show();
            }
      }
}
