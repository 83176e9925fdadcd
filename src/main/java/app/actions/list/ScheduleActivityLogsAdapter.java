/*
 * Lists EventRecord entries as activity-log rows in a RecyclerView. An all-day record is drawn as
 * a placeholder. Every other record shows the account image from preferences, an icon and an HTML
 * description looked up from the record title through ActivityLogTypes, and its start time.
 * Tapping a row passes the record to ScheduleItemClickListener. As a PurposeView, the adapter also
 * receives the results of purpose-statement tasks: showPurposeStatement opens an edit dialog,
 * saving runs AddPurposeStatementTask, and a positive result from that task refreshes the schedule
 * day through listener.
 */
package app.actions.list;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ScheduleFragment;

import app.bootstrap.AppUtils;
import app.bootstrap.CircleCropTransformation;
import app.bootstrap.DateTimeUtils;
import app.calendar.CalendarActions;
import app.model.ActivityLogTypes;
import app.model.EventRecord;
import app.model.ReportOptions;
import app.schedule.PurposeView;
import app.tasks.AddPurposeStatementTask;

import java.util.Calendar;
import java.util.List;

public final class ScheduleActivityLogsAdapter extends RecyclerView.Adapter<ScheduleActivityLogsAdapter.ActivityLogViewHolder> implements PurposeView {

    /**
     * Read again on every bind for "accountImagePath", so a changed image path shows on the next
     * rebind.
     */
    public final SharedPreferences prefs;
    public Context context;
    /**
     * May be null: getItemCount and getScheduleDate both treat null as empty.
     */
    public List<EventRecord> items;
    public CalendarActions listener;
    public final ScheduleFragment fragment;

    public ScheduleActivityLogsAdapter(final ScheduleFragment fragment, Context context, List<EventRecord> items, CalendarActions listener) {
        this.context = context;
        this.fragment = fragment;
        this.items = items;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ActivityLogViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.schedule_activity_logs_recycler_view_items, parent, false);
        return new ActivityLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ActivityLogViewHolder holder, final int position) {
        final EventRecord anItem = items.get(position);

        // An all-day record acts as the placeholder row. All content views are hidden and the
        // click listener is cleared, because a recycled holder may still carry the listener from
        // an earlier record.
        if (anItem.allDay) {
            holder.noLogsView.setVisibility(View.VISIBLE);
            holder.accountImage.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);
            holder.typeImage.setVisibility(View.GONE);
            holder.logText.setVisibility(View.GONE);
            holder.parentText.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        } else {
            // Every view is made visible again because this holder may have been hidden by an
            // earlier all-day bind.
            holder.noLogsView.setVisibility(View.GONE);
            holder.accountImage.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.typeImage.setVisibility(View.VISIBLE);
            holder.logText.setVisibility(View.VISIBLE);
            holder.parentText.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);

            final String accountImagePath = prefs.getString("accountImagePath", null);
            holder.accountImage.setTag(R.id.ROLE_IMAGE_PATH, accountImagePath);

            // A path that is only whitespace counts as missing and takes the default-image branch.
            if (accountImagePath != null && !accountImagePath.trim().isEmpty()) {
                // Each call below configures this same request object; into() starts the load and
                // draws a circle-cropped image into the view.
                final com.bumptech.glide.DrawableTypeRequest<String> builder = com.bumptech.glide.Glide.with(context).load(accountImagePath);

                builder.centerCrop();
                builder.transform(new CircleCropTransformation(context));
                builder.crossFade();
                builder.priority(com.bumptech.glide.Priority.HIGH);
                builder.animate(R.anim.fab_open);
                builder.into(holder.accountImage);
            } else {
                // This clears the tag set just above, which may hold a blank path.
                holder.accountImage.setTag(R.id.ROLE_IMAGE_PATH, null);
                holder.accountImage.setImageResource(R.drawable.ic_default_account_image);
            }

            // Zero means no icon was found, including when the lookup throws NotFoundException,
            // and leads to the dash drawable.
            int typeImageResId = 0;
            try {
                typeImageResId = ActivityLogTypes.getIconResId(ActivityLogTypes.fromName(anItem.title));
            } catch (Resources.NotFoundException e) {
            }

            if (typeImageResId != 0) {
                holder.typeImage.setImageResource(typeImageResId);
            } else {
                holder.typeImage.setImageResource(R.drawable.ic_dash);
            }

            String logText;

            try {
                // Placeholders {0}, {1} and {2} take location, url and status. A null field leaves
                // its placeholder in the text as written.
                logText = context.getResources().getString(ActivityLogTypes.getDescriptionResId(ActivityLogTypes.fromName(anItem.title)));

                if (anItem.location != null) {
                    logText = logText.replace("{0}", anItem.location);
                }

                if (anItem.url != null) {
                    logText = logText.replace("{1}", anItem.url);
                }

                if (anItem.status != null) {
                    // The separator token in the status is swapped for the localized separator
                    // only when status is non-null.
                    logText = logText.replace("{2}", anItem.status).replace("#@708090123", context.getResources().getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR));
                }
            } catch (Resources.NotFoundException e) {
                // A missing description resource turns the whole entry into "-".
                logText = "-";
            }

            // The legacy HTML mode means markup in the description resources or in substituted
            // field values is interpreted, not shown literally.
            holder.logText.setText(androidx.core.text.HtmlCompat.fromHtml(logText, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY));

            // HOUR_OF_DAY gives the 24-hour hour from 0 to 23, so the row shows a 24-hour start
            // time built from the padded hour and minute.
            final String hourOfDay = DateTimeUtils.padTwoDigits(anItem.startDate.get(Calendar.HOUR_OF_DAY));
            final String minuteOfHour = DateTimeUtils.padTwoDigits(anItem.startDate.get(Calendar.MINUTE));
            final String formattedTime = hourOfDay + ":" + minuteOfHour;

            holder.timeText.setText(formattedTime);
            holder.parentText.setText(anItem.url);
            // Each bind makes a new listener that captures the current record, replacing the one
            // from the previous bind.
            holder.itemView.setOnClickListener(new ScheduleItemClickListener(this, anItem));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void showAddPurposeStatementResults(long statementCode) {
        // Only a positive code triggers the refresh; zero or negative codes leave the list
        // unchanged.
        if (statementCode > 0) {
            listener.onDayClicked(getScheduleDate());
        }
    }

    @Override
    public void showPurposeStatement(int statementCode, String statement) {
        // The dialog is shown only while the activity is alive, but it is filled and wired below
        // in either case.
        final Dialog dialog = AppUtils.createProgressDialog(context, R.layout.purpose_activity, false, true);

        if (!fragment.getActivity().isDestroyed()) {
            dialog.show();
        }

        final EditText purposeBody = dialog.findViewById(R.id.purposeBody);
        // The code is kept in the tag so the save handler can read it back as the report mode.
        purposeBody.setTag(statementCode);
        purposeBody.setText(statement);
        // This puts the cursor at the end of the loaded statement.
        purposeBody.setSelection(purposeBody.getText() != null ? purposeBody.getText().length() : 0);

        final InputMethodManager inputMethodManager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final FloatingActionButton saveButton = dialog.findViewById(R.id.saveAndCloseBtn);

        saveButton.setOnClickListener(v -> {
            // A blank or whitespace-only body skips the save, but the keyboard is still hidden and
            // the dialog dismissed.
            if (purposeBody != null && purposeBody.getText() != null && !purposeBody.getText().toString().trim().isEmpty()) {
                int mode = 0;

                // The mode stays 0 if the tag is missing or is not an Integer.
                if (purposeBody.getTag() != null && purposeBody.getTag() instanceof Integer) {
                    mode = (Integer) purposeBody.getTag();
                }

                // Passing this adapter as the PurposeView routes the task's result back to
                // showAddPurposeStatementResults.
                final AsyncTask<ReportOptions, String, ReportOptions> addPurposeStatementTask = new AddPurposeStatementTask(context, true, ScheduleActivityLogsAdapter.this);
                final ReportOptions options = new ReportOptions();
                options.mode = mode;
                options.label = purposeBody.getText().toString();
                // Runs on the shared thread pool instead of AsyncTask's default serial executor.
                addPurposeStatementTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, options);
            }

            inputMethodManager.hideSoftInputFromWindow(purposeBody.getWindowToken(), 0);

            AppUtils.dismissDialogSafely(dialog);
        });
    }

    /**
     * Returns the start of the last record, or the current time when the list is null or empty, or
     * when the last record is null or all-day. Example: records starting at 09:00 and 14:30 give
     * the 14:30 record's own Calendar object, not a copy.
     */
    public final Calendar getScheduleDate() {
        Calendar scheduleDate;
        if (items == null || items.size() <= 0) {
            scheduleDate = DateTimeUtils.getNow();
        } else {
            EventRecord lastItem = items.get(items.size() - 1);
            scheduleDate = (lastItem == null || lastItem.allDay) ? DateTimeUtils.getNow() : lastItem.startDate;
        }

        return scheduleDate;
    }

    public final class ActivityLogViewHolder extends RecyclerView.ViewHolder {
        public final MaterialTextView logText;
        public final MaterialTextView timeText;
        public final MaterialTextView parentText;
        public final AppCompatImageView accountImage;
        public final AppCompatImageView typeImage;
        public final MaterialTextView noLogsView;
        public final View divider;

        public ActivityLogViewHolder(final View view) {
            super(view);
            logText = view.findViewById(R.id.activity_log_text);
            timeText = view.findViewById(R.id.activity_log_time);
            MaterialCardView card = view.findViewById(R.id.activity_logs_card);
            parentText = view.findViewById(R.id.parent_text);
            accountImage = view.findViewById(R.id.account_image);
            typeImage = view.findViewById(R.id.activity_type_image);
            // Shown only on the placeholder rows for all-day records.
            noLogsView = view.findViewById(R.id.no_logs_View);
            divider = view.findViewById(R.id.line1);
        }
    }
}
