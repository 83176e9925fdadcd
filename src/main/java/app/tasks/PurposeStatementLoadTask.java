/*
 * Reads the stored purpose statement on a worker thread and shows it through a PurposeView on the
 * UI thread, optionally behind a progress dialog.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;
import app.model.ReportOptions;
import app.model2.Period;
import app.schedule.PurposeRepository;
import app.schedule.PurposeView;

import java.lang.ref.WeakReference;

public final class PurposeStatementLoadTask extends AsyncTask<ReportOptions, Void, ReportOptions> {
      public final PurposeView listener;
      public final PurposeRepository service;
      public final boolean showProgress;
      public final WeakReference<Context> contextRef;
      public AlertDialog progressDialog;

      public PurposeStatementLoadTask(Context context, boolean showProgress, PurposeView callback) {
            this.showProgress = showProgress;
            this.listener = callback;
            this.service = new PurposeRepository();
            this.contextRef = new WeakReference<>(context);
      }

      @Override
      public final ReportOptions doInBackground(final ReportOptions... params) {
            ReportOptions result = null;
            Period periodEntity = null;

            // The request parameters are ignored; only the first period row the DAO returns is
            // read.
            periodEntity = this.service.purposeDao.findFirst();
            // A model is returned even when no row exists, with mode and label left at their
            // defaults. The view is therefore updated unless the task was cancelled.
            ReportOptions tempModel = new ReportOptions();
            if (periodEntity != null) {
                  tempModel.mode = periodEntity.index;
                  tempModel.label = periodEntity.label;
            }
            result = isCancelled() ? null : tempModel;
            return result;
      }

      @Override
      public final void onPostExecute(final ReportOptions result) {
            if (result != null) {
                  this.listener.showPurposeStatement(result.mode, result.label);
            }
            if (this.showProgress) {
                  AppUtils.dismissDialogSafely(this.progressDialog);
            }
      }

      @Override
      public final void onPreExecute() {
            // Skipped when the context has been released, which leaves progressDialog null for the
            // dismissal in onPostExecute.
            if (this.showProgress && contextRef.get() != null) {
                  this.progressDialog = AppUtils.createProgressDialog(this.contextRef.get(), -1, false, false);
                  this.progressDialog.show();
            }
      }
}
