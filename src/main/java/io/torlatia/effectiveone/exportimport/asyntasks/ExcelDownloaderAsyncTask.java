/*
 * Exports the local database to an .xlsx workbook built with Apache POI. onPreExecute may open a
 * non-cancelable progress dialog. doInBackground then creates the shared styles, the row budget
 * and the date cutoff and fills the sheets, and onPostExecute opens the system create-document
 * picker. streamDataToFile later writes the kept workbook to the chosen destination and closes it.
 * The sheets must be written in the order shown, because writeTimeblocks fills the id map the task
 * sheets use for time-block labels, and one row budget is spent across the task, project and
 * checklist sheets in turn.
 */
package io.torlatia.effectiveone.exportimport.asyntasks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.converter.DateConverter;
import app.model.TimeblockItem;
import app.model2.ActionRepeat;
import app.model2.ExtendedRecord;
import app.model2.FullJourney;
import app.model2.Leg;
import app.model2.Period;
import app.model2.Plan;
import app.model2.Query;
import app.model2.Summary;
import app.model2.TimeSlot;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the app's data into the workbook ExcelUploaderAsyncTask reads: the same sheets, headers
 * and date cells. The workbook is built in the background, the user then picks where to save it
 * (RC_OPEN_EXPORT_DIR_NATIVE), and AccountSyncActivity hands the picked Uri to streamDataToFile.
 * Without Plus only tasks created in the last 30 days are written, at most 500 task rows.
 */
public class ExcelDownloaderAsyncTask extends AsyncTask<Void, Void, Workbook> {

    public static final String FILE_NAME = "EffectiveOne_data.xlsx";
    /**
     * The row budget for the limited export is shared by the TASKS, PROJECTS and CHECKLISTS sheets
     * in that order, so single tasks use it up first and later sheets may get no rows.
     */
    public static final int FREE_ITEMS_LIMIT = 500;
    /**
     * Only top-level actions are checked against this cutoff, by their start date; sub-tasks and
     * checklist items are not filtered by date.
     */
    public static final int FREE_DAYS_LIMIT = 30;
    /**
     * Request code for the picker launched in onPostExecute; the chosen location returns to the
     * activity's result callback under this code.
     */
    private static final int RC_OPEN_EXPORT_DIR_NATIVE = 20;
    /**
     * An Excel cell number format applied through dateStyle, not a SimpleDateFormat pattern. Excel
     * reads mmm as the abbreviated month name, and the ;@ section covers cells holding text.
     */
    private static final String DATE_FORMAT = "dd-mmm-yyyy;@";
    /**
     * SimpleDateFormat pattern for the done-events text column. It is paired with Locale.ENGLISH,
     * so month names do not follow the device language.
     */
    private static final String DONE_EVENT_FORMAT = "dd-MMM-yyyy HH:mm";
    /**
     * Delimiter inside a reminder's stored time text. String.split treats it as a regular
     * expression, and it contains no metacharacters, so it matches literally.
     */
    private static final String SEPARATOR = "#@708090123";

    /**
     * An entry's position in this array is the column offset writeAction uses: entry k goes to col
     * + k, so REPEATS is at col + 6 and DONE at col + 23, and checklist item pairs start at col +
     * ACTION_COLUMNS.length. Inserting or reordering an entry shifts every later column, so
     * writeAction must change with it.
     */
    private static final String[] ACTION_COLUMNS = {"GOAL NAME", "NOTES", "SCHEDULE",
            "CUSTOM SCHEDULE START DATE(DD-MMM-YYYY)", "CUSTOM SCHEDULE END DATE(DD-MMM-YYYY)",
            "SCHEDULE TIME-BLOCK", "REPEATS", "CUSTOM REPEATS(DD-MMM-YYYY)",
            "REPEAT WEEKLY ON(ENTER WEEK DAY SEPARATED BY | )\nEX : SAT | SUN | MON",
            "REPEAT MONTHLY ON(ENTER MONTH DAY SEPARATED BY |)\nEX : 1 | 2 | 10 | 11 UPTO 31",
            "REPEATS UNTIL SPECIFIED DATE", "REPEATS UNTIL SPECIFIED OCCURRENCES",
            "REPEATS START DATE(DD-MMM-YYYY)", "REPEATS TIME-BLOCK", "REMINDER",
            "CUSTOM REMINDER(DD-MMM-YYYY)", "REMINDER TIME (HOURS IN 24 HOURS FORMAT)",
            "REMINDER TIME (MINUTES IN 24 HOURS FORMAT)",
            "REMIND ON OR BEFORE OR AFTER TIME-BLOCK START TIME", "TIME-BLOCK REMIND DAYS",
            "TIME-BLOCK REMIND HOURS", "TIME-BLOCK REMIND MINUTES", "POSITION", "DONE",
            "ACTION DONE DATE (DD-MMM-YYYY)", "DONE EVENTS DATE (DD-MMM-YYYY HH:MM) – ENTER MULTIPLE "
            + "DATES SEPARATED BY COMMA OR IN NEW LINE."};

    /**
     * Weak references keep the running task from holding a finished activity in memory. get() can
     * return null once the activity is collected, which onPostExecute and showError check.
     */
    private final WeakReference<Context> context;
    private final WeakReference<Activity> parentActivity;
    private final boolean showProgress;
    /**
     * The billing listener passes the Plus flag as text in the first time block's value; anything
     * but "true" gives the limited export.
     */
    private final boolean isPlus;
    /**
     * Set only when showProgress is true; onPostExecute dismisses it before doing anything else.
     */
    private AlertDialog dialog;
    /**
     * Built in doInBackground and kept after it returns, because the file is written only later,
     * in streamDataToFile, once the user has picked a destination.
     */
    private Workbook workbook;
    private CellStyle headerStyle, dateStyle;
    /**
     * Filled by writeTimeblocks with keys String.valueOf(plan.id) and read by timeblockLabel, so
     * it stays null until that method has run.
     */
    private Map<String, Plan> timeblocksById;
    /**
     * Decremented once per row attempt on the three task sheets. It can go below zero after a
     * sheet stops early, which still stops each following sheet at its first check.
     */
    private int remainingItems;
    private Calendar oldestAllowed;

    public ExcelDownloaderAsyncTask(Context context, Boolean showProgress, Activity parentActivity,
                                    List<TimeblockItem> timeblockItems) {
        this.context = new WeakReference<>(context);
        this.parentActivity = new WeakReference<>(parentActivity);
        this.showProgress = showProgress;
        // equals is case-sensitive, so "True" also gives the limited export, and a null or empty
        // list gives false without reading any element.
        this.isPlus = timeblockItems != null && !timeblockItems.isEmpty()
                && "true".equals(timeblockItems.get(0).value);
    }

    @Override
    public void onPreExecute() {
        // setCancelable(false) keeps the dialog up until onPostExecute dismisses it, so the user
        // cannot leave it while the workbook is built.
        if (showProgress && context.get() != null && !parentActivity.get().isDestroyed()) {
            dialog = new MaterialAlertDialogBuilder(context.get())
                    .setTitle(context.get().getString(R.string.download_excel_btn_text))
                    .setMessage(context.get().getString(R.string.loading_text))
                    .setIcon(R.drawable.ic_file_download_appbar_24dp)
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public Workbook doInBackground(Void... voids) {
        try {
            DatabaseManager database = DatabaseManager.getDatabase(context.get(), false, null, null, null);
            workbook = new XSSFWorkbook();
            headerStyle = workbook.createCellStyle();
            Font bold = workbook.createFont();
            bold.setBold(true);
            headerStyle.setFont(bold);
            headerStyle.setWrapText(true);
            dateStyle = workbook.createCellStyle();
            // One date style object is reused by every date cell rather than a new style per cell,
            // which keeps the workbook's style table small.
            dateStyle.setDataFormat(workbook.createDataFormat().getFormat(DATE_FORMAT));
            // Integer.MAX_VALUE makes the budget unreachable in practice, so Plus exports are not
            // cut.
            remainingItems = isPlus ? Integer.MAX_VALUE : FREE_ITEMS_LIMIT;
            oldestAllowed = Calendar.getInstance();
            // The cutoff keeps the current time of day and moves back 30 calendar days across
            // month ends; day 31 of a month, for example, gives day 1 of that month.
            oldestAllowed.add(Calendar.DAY_OF_MONTH, -FREE_DAYS_LIMIT);

            // writeTimeblocks must stay first, because it builds timeblocksById, which
            // writeActions needs for its SCHEDULE TIME-BLOCK and REPEATS TIME-BLOCK labels.
            writeTimeblocks(database.getTimeBlockDao().getAll());
            writeRoles(database.getRoleAssignmentDao().getAllRecords());
            writeGoals(database.getRoleDao().getAllRecords());
            writePurpose(database.getPlannerDao().findFirst());
            writeActions(database.getGoalDao().getAllFullActions());
            writeConfig(database.getConfigDao().getAllLogs());
            return workbook;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    @Override
    public void onPostExecute(Workbook result) {
        // The progress dialog is dismissed before the activity check, so it does not stay up when
        // the result is dropped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Activity activity = parentActivity.get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // A null result means doInBackground caught an exception.
        if (result == null) {
            showError(activity.getString(R.string.error_desc));
            return;
        }
        // The picker suggests the file name; the chosen location comes back to the activity.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The standard MIME type for .xlsx, so the created document is typed as a spreadsheet.
        intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        intent.putExtra(Intent.EXTRA_TITLE, FILE_NAME);
        try {
            // Throws ActivityNotFoundException when no app on the device handles
            // ACTION_CREATE_DOCUMENT; the error dialog is shown in that case.
            activity.startActivityForResult(intent, RC_OPEN_EXPORT_DIR_NATIVE);
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            showError(activity.getString(R.string.error_desc));
        }
    }

    /**
     * Called by reflection with the picked Uri (the file and stream are null then); a file or
     * stream given instead is written the same way. The workbook is closed afterwards.
     */
    public void streamDataToFile(String fileName, File file, FileOutputStream fileOutputStream, Uri uri) {
        Context ctx = context.get();
        OutputStream out = fileOutputStream;
        try {
            // A Uri takes precedence. Otherwise an already opened stream is used, and a File is
            // opened only when no stream was passed.
            if (uri != null) {
                out = ctx.getContentResolver().openOutputStream(uri);
            } else if (out == null && file != null) {
                out = new FileOutputStream(file);
            }
            workbook.write(out);
            out.close();
            // The workbook is closed here after a successful write, and closed again in the catch
            // if writing fails.
            workbook.close();
            Toast.makeText(ctx, ctx.getString(R.string.download_excel_btn_text).concat(" ")
                    .concat(ctx.getString(R.string.successful_text)), Toast.LENGTH_SHORT).show();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log("Writing " + fileName + " failed.");
            // Best-effort cleanup. Each close has its own try, so a failing stream close still
            // lets the workbook close.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
                // already failed; nothing more to release
            }
            try {
                workbook.close();
            } catch (IOException ignored) {
                // already failed; nothing more to release
            }
            showError(ctx.getString(R.string.error_desc));
        }
    }

    /**
     * Shows nothing when the activity is gone or destroyed, since a dialog needs a live window.
     */
    private void showError(String message) {
        Activity activity = parentActivity.get();
        if (activity != null && !activity.isDestroyed()) {
            new MaterialAlertDialogBuilder(activity).setTitle(activity.getString(R.string.error_text))
                    .setMessage(message).setPositiveButton(activity.getString(R.string.ok_label), null)
                    .setIcon(R.drawable.ic_dialog_alert).setCancelable(false).show();
        }
    }

    /**
     * Every sheet reserves row 0 for bold, wrapping headers, so each writer starts its data at row
     * 1. An empty header list still creates row 0, which writeConfig relies on when it calls
     * getRow(0).
     */
    private Sheet createSheet(String name, List<String> headers) {
        Sheet sheet = workbook.createSheet(name);
        Row header = sheet.createRow(0);
        for (int i = 0; i < headers.size(); i++) {
            Cell cell = header.createCell(i);
            cell.setCellValue(headers.get(i));
            cell.setCellStyle(headerStyle);
        }
        return sheet;
    }

    /**
     * Builds a growable ArrayList rather than a fixed-size Arrays.asList view, because
     * actionColumns appends to the returned list.
     */
    private static List<String> columns(String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    /**
     * Null or empty text creates no cell, so the spreadsheet cell stays blank rather than holding
     * an empty string.
     */
    private static void text(Row row, int column, String value) {
        if (value != null && !value.isEmpty()) {
            row.createCell(column).setCellValue(value);
        }
    }

    /**
     * Written as a numeric cell, so Excel sees a number rather than text.
     */
    private static void number(Row row, int column, long value) {
        row.createCell(column).setCellValue(value);
    }

    private static void yesNo(Row row, int column, boolean value) {
        row.createCell(column).setCellValue(value ? "Yes" : "No");
    }

    /**
     * POI stores the instant as an Excel date value, and dateStyle makes it display as a date; a
     * null value leaves the cell blank.
     */
    private void date(Row row, int column, Calendar value) {
        if (value != null) {
            Cell cell = row.createCell(column);
            cell.setCellValue(value.getTime());
            cell.setCellStyle(dateStyle);
        }
    }

    /**
     * Stored dates are either database text ("yyyy-MM-dd HH:mm:ss", UTC) or the medium date the
     * app formats for repeats.
     */
    private static Calendar storedDate(String value) {
        // Returns null for missing text or for text no parser accepts, so the caller's date cell
        // stays blank.
        if (value == null || value.isEmpty()) {
            return null;
        }
        Calendar calendar = DateConverter.toCalendar(value);
        if (calendar == null) {
            try {
                calendar = Calendar.getInstance();
                // The fallback parses with DateFormat.MEDIUM in the device's default locale, so it
                // matches only medium dates formatted under that same locale.
                calendar.setTime(DateFormat.getDateInstance(DateFormat.MEDIUM).parse(value));
            } catch (ParseException e) {
                return null;
            }
        }
        return calendar;
    }

    /**
     * 12-hour text such as "05:00 AM" becomes "05:00"; text already in 24-hour form stays as is.
     */
    private static String toTwentyFourHours(String time) {
        // The all-day marker is stored in place of both times. Returning null leaves the time
        // columns blank and makes timeblockLabel use the bare name.
        if (time == null || time.isEmpty() || "TIME_BLOCK_ALL_DAY".equals(time)) {
            return null;
        }
        try {
            // For example, "05:30 PM" becomes "17:30" and "12:15 AM" becomes "00:15".
            Date parsed = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(time.trim().toUpperCase(Locale.ENGLISH));
            return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            // Text without an AM/PM marker, such as "17:30", fails this pattern and is returned
            // trimmed.
            return time.trim();
        }
    }

    /**
     * The label the sheets use for a time block: "Name (HH:mm-HH:mm)", or the name alone for an
     * all-day block. Unknown ids give null.
     */
    private String timeblockLabel(String timeblockId) {
        // Keys are the String form of Plan.id, so the id must be passed as that exact decimal
        // text.
        Plan plan = timeblockId == null ? null : timeblocksById.get(timeblockId);
        if (plan == null) {
            return null;
        }
        String start = toTwentyFourHours(plan.name);
        String end = toTwentyFourHours(plan.region);
        // plan.name and plan.region hold the start and end times. Code "Work" with "09:00 AM" and
        // "05:00 PM" gives "Work (09:00-17:00)"; an all-day block gives just "Work".
        return start != null && end != null ? plan.code + " (" + start + "-" + end + ")" : plan.code;
    }

    private void writeTimeblocks(List<Plan> timeblocks) {
        Sheet sheet = createSheet("LABELS OR TIME-BLOCKS", columns("LABEL OR TIME-BLOCK NAME", "IS DEFAULT",
                "IS HIT TIME-BLOCK", "TIME-BLOCK START TIME (24 HOURS FORMAT)",
                "TIME-BLOCK END TIME(24 HOURS FORMAT)", "IS ACTIVE", "POSITION"));
        // Recreated on every export, so ids from an earlier run cannot resolve.
        timeblocksById = new HashMap<>();
        int rowNum = 1;
        for (Plan plan : timeblocks) {
            timeblocksById.put(String.valueOf(plan.id), plan);
            Row row = sheet.createRow(rowNum++);
            // A block counts as default only when both stored times are the all-day marker.
            boolean isDefault = "TIME_BLOCK_ALL_DAY".equals(plan.name) && "TIME_BLOCK_ALL_DAY".equals(plan.region);
            text(row, 0, plan.code);
            yesNo(row, 1, isDefault);
            yesNo(row, 2, plan.locked);
            text(row, 3, toTwentyFourHours(plan.name));
            text(row, 4, toTwentyFourHours(plan.region));
            yesNo(row, 5, plan.active);
            number(row, 6, plan.count);
        }
    }

    private void writeRoles(List<Summary> roles) {
        Sheet sheet = createSheet("ROLES", columns("ROLE NAME", "ROLE DESCRIPTION", "IS DEFAULT ROLE",
                "ROLE COMPLETED", "POSITION"));
        int rowNum = 1;
        for (Summary role : roles) {
            Row row = sheet.createRow(rowNum++);
            text(row, 0, role.name);
            text(row, 1, role.code);
            // The literal "DEFAULT" in region marks the default role, and level 1 marks the role
            // as completed.
            yesNo(row, 2, "DEFAULT".equals(role.region));
            yesNo(row, 3, role.level == 1);
            number(row, 4, role.count);
        }
    }

    private void writeGoals(List<ExtendedRecord> goals) {
        Sheet sheet = createSheet("GOALS", columns("GOAL NAME", "ROLE NAME", "GOAL TYPE",
                "GOAL START DATE(DD-MMM-YYYY)", "SPECIFIC(WHAT?)", "MEASURABLE(HOW MUCH/MANY?)",
                "ACHIEVABLE(HOW?)", "RELEVANT(WHY?)", "TIME-BOUND(WHEN?)", "POSITION", "GOAL COMPLETED",
                "MARK AS FAVOURITE"));
        int rowNum = 1;
        for (ExtendedRecord goal : goals) {
            Row row = sheet.createRow(rowNum++);
            text(row, 0, goal.name);
            text(row, 1, goal.nickname);
            text(row, 2, goal.code);
            date(row, 3, goal.startDate);
            text(row, 4, goal.type);
            text(row, 5, goal.owner);
            text(row, 6, goal.region);
            text(row, 7, goal.status);
            text(row, 8, goal.label);
            number(row, 9, goal.rank);
            // version 1 is written as completed and weight 1 as favourite; any other value gives
            // No.
            yesNo(row, 10, goal.version == 1);
            yesNo(row, 11, goal.weight == 1);
        }
    }

    private void writePurpose(Period purpose) {
        Sheet sheet = createSheet("PURPOSE", columns("PURPOSE STATEMENT"));
        // Only the first planner record is read. When it has no text, the sheet keeps just its
        // header.
        if (purpose != null && purpose.label != null && !purpose.label.isEmpty()) {
            text(sheet.createRow(1), 0, purpose.label);
        }
    }

    private void writeConfig(List<Query> configs) {
        // Config headers are not fixed. Each record adds its own header cell from origin in row 0
        // and its value from keyword in row 1, in list order. An empty list leaves both rows
        // without cells.
        Sheet sheet = createSheet("CONFIG", new ArrayList<>());
        Row header = sheet.getRow(0);
        Row values = sheet.createRow(1);
        int column = 0;
        for (Query config : configs) {
            Cell cell = header.createCell(column);
            cell.setCellValue(config.origin);
            cell.setCellStyle(headerStyle);
            text(values, column++, config.keyword);
        }
    }

    /**
     * Top-level single tasks, checklists and projects go to their own sheets. A checklist's items
     * become its CHECKLIST ITEM columns; a project's sub-tasks follow it as rows that name their
     * parent in SUB TASK OF PROJECT.
     */
    private void writeActions(List<FullJourney> actions) {
        Map<Long, List<FullJourney>> children = new HashMap<>();
        List<FullJourney> singles = new ArrayList<>(), checklists = new ArrayList<>(), projects = new ArrayList<>();
        for (FullJourney action : actions) {
            // A positive distance marks a child and holds its parent's id. Children are grouped
            // before any filtering, so a child is written only if its parent passes the date
            // filter and the row budget.
            if (action.distance > 0) {
                if (!children.containsKey(action.distance)) {
                    children.put(action.distance, new ArrayList<>());
                }
                children.get(action.distance).add(action);
            } else if (isPlus || action.startDate == null || !action.startDate.before(oldestAllowed)) {
                // Any code other than checklist or project, including null, lands in singles.
                if ("TASK_TYPE_CHECKLIST".equals(action.code)) {
                    checklists.add(action);
                } else if ("TASK_TYPE_PROJECT".equals(action.code)) {
                    projects.add(action);
                } else {
                    singles.add(action);
                }
            }
        }
        // The largest child group of any parent, project sub-task lists included, sets how many
        // CHECKLIST ITEM column pairs the PROJECTS and CHECKLISTS sheets get, so every checklist's
        // items fit.
        int maxItems = 0;
        for (List<FullJourney> items : children.values()) {
            maxItems = Math.max(maxItems, items.size());
        }

        Sheet sheet = createSheet("TASKS", actionColumns("TASK NAME", false, 0));
        int rowNum = 1;
        for (FullJourney action : singles) {
            // Post-decrement: with a budget of 500, rows are written while the checked value runs
            // from 500 down to 1. The 501st check sees 0 and stops the sheet.
            if (remainingItems-- <= 0) {
                break;
            }
            writeAction(sheet.createRow(rowNum++), action, null, false, null);
        }

        sheet = createSheet("PROJECTS", actionColumns("TASK NAME", true, maxItems));
        // The project tree is flattened first, so each sub-task row also spends one unit of the
        // budget.
        List<Object[]> projectRows = new ArrayList<>();
        for (FullJourney project : projects) {
            addProjectRows(projectRows, project, null, children);
        }
        rowNum = 1;
        for (Object[] projectRow : projectRows) {
            if (remainingItems-- <= 0) {
                break;
            }
            FullJourney action = (FullJourney) projectRow[0];
            // A checklist nested in a project carries its items as columns; every other row gets
            // none.
            List<FullJourney> items = "TASK_TYPE_CHECKLIST".equals(action.code) ? children.get(action.id) : null;
            writeAction(sheet.createRow(rowNum++), action, (String) projectRow[1], true, items);
        }

        sheet = createSheet("CHECKLISTS", actionColumns("CHECKLIST NAME", false, maxItems));
        rowNum = 1;
        for (FullJourney checklist : checklists) {
            if (remainingItems-- <= 0) {
                break;
            }
            writeAction(sheet.createRow(rowNum++), checklist, null, false, children.get(checklist.id));
        }
    }

    /**
     * Depth-first: a parent's row comes before its children's, and only projects recurse. Project
     * P with sub-task A and checklist C yields P, then A and C, each naming P as parent; C's own
     * items do not become rows.
     */
    private static void addProjectRows(List<Object[]> rows, FullJourney action, String parentName,
                                       Map<Long, List<FullJourney>> children) {
        rows.add(new Object[]{action, parentName});
        if ("TASK_TYPE_PROJECT".equals(action.code) && children.containsKey(action.id)) {
            for (FullJourney child : children.get(action.id)) {
                addProjectRows(rows, child, action.name, children);
            }
        }
    }

    /**
     * A project sheet with two checklist items per row gets 1 + 2 + 26 + 4 = 33 headers; a task
     * sheet with none gets 1 + 26 = 27.
     */
    private static List<String> actionColumns(String nameColumn, boolean isProject, int checklistItems) {
        List<String> headers = columns(nameColumn);
        if (isProject) {
            headers.add("SUB TASK OF PROJECT");
            headers.add("TASK TYPE");
        }
        for (String column : ACTION_COLUMNS) {
            headers.add(column);
        }
        for (int item = 1; item <= checklistItems; item++) {
            headers.add("CHECKLIST ITEM " + item);
            headers.add("IS CHECKLIST ITEM " + item + " DONE");
        }
        return headers;
    }

    private void writeAction(Row row, FullJourney action, String parentName, boolean isProject,
                             List<FullJourney> checklistItems) {
        // col ends at 1 for tasks and checklists and at 3 for projects. Every later cell is
        // addressed as col plus its ACTION_COLUMNS index.
        int col = 0;
        text(row, col++, action.name);
        if (isProject) {
            text(row, col++, parentName);
            text(row, col++, action.code);
        }
        text(row, col, action.subheadline);
        text(row, col + 1, action.description);
        ActionRepeat repeat = action.actionRepeats == null || action.actionRepeats.isEmpty()
                ? null : action.actionRepeats.get(0);
        // A custom schedule is written only when the action has no repeat; with a repeat, the
        // schedule columns stay blank.
        if (repeat == null && action.arrivalDate != null) {
            text(row, col + 2, "SCHEDULE_TYPE_CUSTOM_DAY");
            date(row, col + 3, action.arrivalDate);
            date(row, col + 4, action.modifiedDate);
            // Here notes holds the time-block id, which is resolved to its label through
            // timeblocksById.
            text(row, col + 5, timeblockLabel(action.notes));
        }
        if (repeat != null) {
            String type = repeat.repeatType;
            text(row, col + 6, type);
            if ("REPEATS_ON_DATE".equalsIgnoreCase(type)) {
                // For an on-date repeat, repeatDays holds date text rather than day names.
                date(row, col + 7, storedDate(repeat.repeatDays));
            } else if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(type) && repeat.repeatDays != null) {
                // Stored lists are comma-separated; "SAT,SUN" becomes "SAT | SUN" to match the
                // header's example.
                text(row, col + 8, repeat.repeatDays.replace(",", " | "));
            } else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(type) && repeat.repeatDays != null) {
                text(row, col + 9, repeat.repeatDays.replace(",", " | "));
            }
            if ("REPEATS_UNTIL_DATE".equals(repeat.untilType)) {
                date(row, col + 10, storedDate(repeat.untilValue));
            } else if ("REPEATS_UNTIL_EVENT".equals(repeat.untilType)
                    && !"REPEATS_EVERY_DAY_UNTIL_DONE".equalsIgnoreCase(type)) {
                // The occurrence count is skipped for REPEATS_EVERY_DAY_UNTIL_DONE even when
                // untilType is the event type.
                text(row, col + 11, repeat.untilValue);
            }
            date(row, col + 12, repeat.startDate);
            text(row, col + 13, timeblockLabel(repeat.timeBlockId));
        }
        Leg reminder = action.detailedSegments == null || action.detailedSegments.isEmpty()
                ? null : action.detailedSegments.get(0);
        if (reminder != null) {
            text(row, col + 14, reminder.fromCode);
            String time = reminder.carrier;
            // The text is split twice. Only a value with exactly four parts counts as a time-block
            // reminder; anything else falls to the date-and-time branch.
            if (time != null && time.contains(SEPARATOR) && time.split(SEPARATOR).length == 4) {
                // days, hours, minutes and the before/on/after mode of a time-block reminder
                String[] parts = time.split(SEPARATOR);
                // The sheet puts the mode first, so stored part 3 goes to col + 18, ahead of parts
                // 0 to 2.
                text(row, col + 18, parts[3]);
                text(row, col + 19, parts[0]);
                text(row, col + 20, parts[1]);
                text(row, col + 21, parts[2]);
            } else {
                if ("REMINDER_TYPE_ON_DATE".equalsIgnoreCase(reminder.fromCode)) {
                    // toCode carries the custom reminder's date text for on-date reminders.
                    date(row, col + 15, storedDate(reminder.toCode));
                }
                Calendar reminderTime = reminderTime(time);
                if (reminderTime != null) {
                    // Hours are written as 0 to 23 through HOUR_OF_DAY, whichever pattern matched.
                    number(row, col + 16, reminderTime.get(Calendar.HOUR_OF_DAY));
                    number(row, col + 17, reminderTime.get(Calendar.MINUTE));
                }
            }
        }
        // status goes under POSITION, count 1 under DONE and deadline under ACTION DONE DATE.
        number(row, col + 22, action.status);
        yesNo(row, col + 23, action.count == 1);
        date(row, col + 24, action.deadline);
        if (action.tagList != null && !action.tagList.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat(DONE_EVENT_FORMAT, Locale.ENGLISH);
            StringBuilder doneEvents = new StringBuilder();
            for (TimeSlot done : action.tagList) {
                if (done.day != null) {
                    // Events without a day are skipped. Two events give two dd-MMM-yyyy HH:mm
                    // values joined by a comma with no space.
                    doneEvents.append(doneEvents.length() > 0 ? "," : "").append(format.format(done.day.getTime()));
                }
            }
            text(row, col + 25, doneEvents.toString());
        }
        if (checklistItems != null) {
            // Item pairs start right after the last action column. maxItems guarantees that a
            // header exists for every pair.
            int itemCol = col + ACTION_COLUMNS.length;
            for (FullJourney item : checklistItems) {
                text(row, itemCol++, item.name);
                yesNo(row, itemCol++, item.count == 1);
            }
        }
    }

    /**
     * Reminder times are kept as "HH:mm" or "hh:mm a".
     */
    private static Calendar reminderTime(String time) {
        if (time == null || time.isEmpty()) {
            return null;
        }
        // The 12-hour pattern is tried first. "17:30" fails it for lack of a marker and then
        // parses as 24-hour text.
        for (String pattern : new String[]{"hh:mm a", "HH:mm"}) {
            try {
                Calendar calendar = Calendar.getInstance();
                // Calendar and SimpleDateFormat both use the default time zone, so HOUR_OF_DAY
                // reads back the parsed hour. Only hour and minute are used by the caller.
                calendar.setTime(new SimpleDateFormat(pattern, Locale.ENGLISH).parse(time.trim().toUpperCase(Locale.ENGLISH)));
                return calendar;
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        // Returns null when neither pattern matches, which leaves the hour and minute cells blank.
        return null;
    }
}
