/*
 * Writes purpose statements through an AsyncTask. onPreExecute may show a progress dialog on the
 * UI thread. doInBackground builds Period rows and hands them to the repository's purposeDao: a
 * whole list for an import, or one row to insert or update. onPostExecute reports the result's
 * createdAt to the listener and closes the dialog. All state passes through the task's fields, so
 * each instance serves one execute call.
 */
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Saves the purpose statement: mode is the stored statement's id (0 for a new one) and label its
 * text. A first item marked CLEAR_AND_SAVE_ALL_FOR_REPORT (the spreadsheet import) replaces every
 * stored statement with the items given; an EMPTY_FRWD item carries none.
 */
public final class AddPurposeStatementTask extends AsyncTask<ReportOptions, String, ReportOptions> {
      /**
       * A WeakReference does not keep the context from being collected, so every use checks get()
       * for null.
       */
      public final WeakReference<Context> contextRef;
      public final boolean showProgress;
      public final PurposeView listener;
      public final PurposeRepository service;
      /**
       * This is set only in onPreExecute. It stays null when no dialog was shown, and
       * onPostExecute still passes it to dismissDialogSafely.
       */
      public AlertDialog progressDialog;

      public AddPurposeStatementTask(Context context, boolean showProgress, PurposeView listener) {
            this.contextRef = new WeakReference<>(context);
            this.showProgress = showProgress;
            this.listener = listener;
            // Each task builds its own repository, and its purposeDao does every write in
            // doInBackground.
            this.service = new PurposeRepository();
      }

      /**
       * The result's createdAt carries the outcome: the new row id, the updated row count, or for
       * a bulk replace 1 (-1 when an insert failed).
       */
      @Override
      public final ReportOptions doInBackground(final ReportOptions... items) {
            ReportOptions result = null;
            // With no items, result stays null and onPostExecute skips the listener.
            if (items != null && items.length > 0) {
                  result = new ReportOptions();
                  result.reportAction = items[0].reportAction;
                  // One UTC time is used for every period in this run, so all rows of an import
                  // get the same start and end.
                  final Calendar now = DateTimeUtils.getUtcNow();
                  // Only the first item's reportAction chooses bulk mode; the actions of later
                  // items are not read.
                  if ("CLEAR_AND_SAVE_ALL_FOR_REPORT".equals(items[0].reportAction)) {
                        final List<Period> periods = new ArrayList<>();
                        for (ReportOptions item : items) {
                              // For example, three items with one EMPTY_FRWD give a list of two
                              // periods; all EMPTY_FRWD gives an empty list.
                              if (!"EMPTY_FRWD".equals(item.forwardAction)) {
                                    final Period period = new Period();
                                    period.label = item.label;
                                    period.start = now;
                                    period.end = now;
                                    periods.add(period);
                              }
                        }
                        result.createdAt = this.service.purposeDao.countIfValid(periods);
                  } else {
                        final Period period = new Period();
                        // A mode above zero is the id of the row to update; 0 or a negative mode
                        // inserts.
                        final boolean existing = items[0].mode > 0;
                        period.index = items[0].mode;
                        period.label = items[0].label;
                        // An edit keeps the creation time of the stored statement.
                        final Period stored = existing ? this.service.purposeDao.findFirst() : null;
                        // findFirst returns a single stored row, and its start is reused only when
                        // its index equals the edited id. Otherwise the edit's start becomes now.
                        period.start = stored != null && stored.index == items[0].mode ? stored.start : now;
                        period.end = now;
                        // mode and label are echoed into the result, but onPostExecute reads only
                        // createdAt.
                        result.mode = items[0].mode;
                        result.label = items[0].label;
                        result.createdAt = this.service.purposeDao.writeAndReturnId(existing, period);
                  }
            }
            // A cancelled run returns null.
            return isCancelled() ? null : result;
      }

      @Override
      public final void onPostExecute(final ReportOptions result) {
            // listener may be null; the dialog below is closed whether or not a result came back.
            if (result != null && this.listener != null) {
                  this.listener.showAddPurposeStatementResults(result.createdAt);
            }
            if (this.showProgress) {
                  AppUtils.dismissDialogSafely(this.progressDialog);
            }
      }

      @Override
      public final void onPreExecute() {
            // Once the context has been collected, no dialog is shown and progressDialog stays
            // null.
            if (this.showProgress && contextRef.get() != null) {
                  this.progressDialog = AppUtils.createProgressDialog(this.contextRef.get(), -1, false, false);
                  this.progressDialog.show();
            }
      }
}
