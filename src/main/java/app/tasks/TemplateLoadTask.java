/*
 * Works on a worker thread and reports to a ScheduleListener on the UI thread, with an optional
 * progress dialog. The request code travels in the parameter's fileName, and every returned
 * BackupArchive is stamped with the same code so onPostExecute can tell which listener method
 * applies.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;
import app.model.BackupArchive;
import app.schedule.ScheduleBuilder2;
import app.schedule.ScheduleListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>Description:</b>
 * <p>
 * Async task that loads one template by id or all templates
 * and hands them to the listener
 * <p>
 */

public final class TemplateLoadTask extends AsyncTask<BackupArchive, String, List<BackupArchive>> {
      public final ScheduleListener listener;
      public final ScheduleBuilder2 service;
      public final WeakReference<Context> contextRef;
      public final boolean showProgress;
      public AlertDialog progressDialog;

      public TemplateLoadTask(Context context, boolean showProgress, ScheduleListener callback) {
            this.showProgress = showProgress;
            this.listener = callback;
            this.service = new ScheduleBuilder2(callback);
            this.contextRef = new WeakReference<>(context);
      }
      @Override
      public final List<BackupArchive> doInBackground(final BackupArchive... params) {

            List<BackupArchive> tempList = new ArrayList<>();
            // Starts as the empty list, so with no parameters an empty list rather than null is
            // returned.
            List<BackupArchive> result = tempList;

            if (params != null && params.length > 0) {

                  BackupArchive tempModel = null;
                  // The template id to look up travels in sizeBytes, and nothing is added when no
                  // template matches.
                  if ("GET_TEMPLATE_BY_ID".equals(params[0].fileName)) {
                        tempModel = service.getItem(params[0].sizeBytes);
                        if (tempModel != null) {
                              tempModel.fileName = params[0].fileName;
                              tempList.add(tempModel);
                        }
                  } else if ("GET_ALL_TEMPLATE".equals(params[0].fileName)) {
                        // Templates and settings are read separately and combined by the builder.
                        List<BackupArchive> fullList = this.service.buildItems(this.service.templateDao.getAll(), this.service.settingsDao.getAll());

                        if ((fullList == null) || fullList.isEmpty()) {
                              // An empty store yields one marker whose mimeType is EMPTY_FRWD, so
                              // onSchedulesLoaded still receives a one-item list.
                              tempModel = new BackupArchive();
                              tempModel.fileName = params[0].fileName;
                              tempModel.mimeType = "EMPTY_FRWD";
                              tempList.add(tempModel);
                        }
                        for (BackupArchive model : fullList) {
                              model.fileName = params[0].fileName;
                              // The request's mimeType replaces each template's own value.
                              model.mimeType = params[0].mimeType;
                              tempList.add(model);
                        }
                  }
                  result = isCancelled() ? null : tempList;
            }
            return result;
      }

      @Override
      public final void onPostExecute(final List<BackupArchive> result) {

            if ((result != null) && (result.size() > 0)) {
                  // All items share the request's fileName, so the first item decides the route.
                  // The whole list goes to onSchedulesLoaded, while a by-id result is passed item
                  // by item.
                  if ("GET_ALL_TEMPLATE".equals(result.get(0).fileName)) {
                        this.listener.onSchedulesLoaded(result);
                  } else if ("GET_TEMPLATE_BY_ID".equals(result.get(0).fileName)) {
                        for (BackupArchive tempModel : result) {
                              this.listener.onScheduleLoaded(tempModel);
                        }
                  }
            }

            if (this.showProgress) {
                  AppUtils.dismissDialogSafely(this.progressDialog);
            }
      }

      @Override
      public final void onPreExecute() {
            // No dialog is created once the context has been released, which leaves progressDialog
            // null.
            if (this.showProgress && contextRef.get() != null) {
                  this.progressDialog = AppUtils.createProgressDialog(this.contextRef.get(), -1, false, false);
                  this.progressDialog.show();
            }
      }
}
