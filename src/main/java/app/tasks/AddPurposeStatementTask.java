package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import androidx.appcompat.app.AlertDialog;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.model.ReportOptions;
import app.model2.Period;
import app.schedule.PurposeRepository;
import app.schedule.PurposeView;
import java.lang.ref.WeakReference;

/**
 * Stores the purpose statement: params[0].mode is the stored statement's id (0 for none yet) and
 * params[0].label its text. The listener gets the insert's new id, or for an update the number of
 * rows changed.
 */
public final class AddPurposeStatementTask extends AsyncTask<ReportOptions, Void, Long> {
      public final PurposeView listener;
      public final PurposeRepository service;
      public final boolean showProgress;
      public final WeakReference<Context> contextRef;
      public AlertDialog progressDialog;

      public AddPurposeStatementTask(Context context, boolean showProgress, PurposeView callback) {
            this.showProgress = showProgress;
            this.listener = callback;
            this.service = new PurposeRepository();
            this.contextRef = new WeakReference<>(context);
      }

      @Override
      public final Long doInBackground(final ReportOptions... params) {
            Period purpose = new Period();
            purpose.index = params[0].mode;
            purpose.label = params[0].label;
            purpose.end = DateTimeUtils.getNow();
            // An id above 0 is the statement loaded earlier, which is updated in place
            boolean isUpdate = params[0].mode > 0;
            if (!isUpdate) {
                  purpose.start = purpose.end;
            }
            long result = this.service.purposeDao.writeAndReturnId(isUpdate, purpose);
            return isCancelled() ? null : result;
      }

      @Override
      public final void onPostExecute(final Long result) {
            if (result != null) {
                  this.listener.showAddPurposeStatementResults(result);
            }
            if (this.showProgress) {
                  AppUtils.dismissDialogSafely(this.progressDialog);
            }
      }

      @Override
      public final void onPreExecute() {
            if (this.showProgress && contextRef.get() != null) {
                  this.progressDialog = AppUtils.createProgressDialog(this.contextRef.get(), -1, false, false);
                  this.progressDialog.show();
            }
      }
}
