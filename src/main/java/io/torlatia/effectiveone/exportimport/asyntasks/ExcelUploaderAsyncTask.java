/*
 * Imports a spreadsheet backup on a background thread. Apache POI opens an .xls or .xlsx stream,
 * eight named sheets must be present, each sheet's header row is mapped from upper-cased title to
 * column index, and the rows become timeblock, role, goal, purpose and task models. Row problems
 * are gathered into message strings and per-sheet partially-processed flags, which drop bad rows,
 * raise error dialogs and choose each sheet's status icon. Each list goes to its own save task,
 * whose result callback updates a progress dialog and counts down a latch of seven. doInBackground
 * waits on that latch for up to ten minutes, and force close cancels every task in allThreads.
 */
package io.torlatia.effectiveone.exportimport.asyntasks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.actions.list.ListItem;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;

import app.calendar.SelectionListener;

import app.model.Attachment;
import app.model.BackupArchive;
import app.model.EventSchedule;
import app.model.GoalItem;
import app.model.ReportFilter;
import app.model.ReportOptions;
import app.model.RoleItem;
import app.model.SyncRecord;
import app.model.Task2;
import app.model.TimeblockItem;

import app.model2.Trip;

import app.parser.DateParser;

import app.schedule.ActionCallbacks;
import app.schedule.GoalView;
import app.schedule.PurposeView;
import app.schedule.RoleView;
import app.schedule.TimeblockView;

import app.sync.SyncPayload;

import app.tasks.ActionSaveTask;
import app.tasks.AddPurposeStatementTask;
import app.tasks.GoalSaveTask;
import app.tasks.SaveRoleTask;
import app.tasks.TimeblockSaveTask;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.StringUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelUploaderAsyncTask extends AsyncTask<Void, String, AtomicBoolean>
        implements PurposeView, RoleView, GoalView, ActionCallbacks,
        TimeblockView {

    private final WeakReference<Context> context;
    private final InputStream inputStream;
    /**
     * Built in onPreExecute only when showProgress is true and a context is present.
     * doInBackground later relabels its positive button from force close to close and gives it a
     * listener that releases the workbook.
     */
    public AlertDialog dialog;
    private final boolean showProgress;
    /**
     * Starts true and is only ever set to false, inside displayErrorPopupWindow. doInBackground
     * returns it and onPostExecute reports success only while it is still true. Any error dialog
     * during the run, even one for a single bad row on one sheet, therefore removes the success
     * toast and the RESULT_OK result.
     */
    public volatile AtomicBoolean isSuccess = new AtomicBoolean(true);
    private LayoutInflater inflater;
    private AssetManager assetManager;
    private final WeakReference<Activity> parentActivity;
    private final String fileType;
    /**
     * Its onReset is called when the progress dialog is dismissed without a force close being in
     * progress.
     */
    private final WeakReference<SelectionListener>
            alarmRegisterStatusListner;
    /**
     * One map per data sheet, from upper-cased header text to zero-based column index. Each is
     * filled once from row 0 in doInBackground and read by extractCellValue for every cell lookup.
     * A header absent from its map makes that column read as null for every row.
     */
    private final Map<String, Integer> purposeSheetColumnNamesAndIndexMap = new HashMap<>();
    private final Map<String, Integer> rolesSheetColumnNamesAndIndexMap = new HashMap<>();
    private final Map<String, Integer> goalsSheetColumnNamesAndIndexMap = new HashMap<>();
    private final Map<String, Integer> singleActionSheetColumnNamesAndIndexMap = new HashMap<>();
    private final Map<String,
            Integer> projectSheetColumnNamesAndIndexMap = new HashMap<>();
    private final Map<String, Integer> checklistSheetColumnNamesAndIndexMap = new HashMap<>();
    /**
     * Reverse of the other header maps, column index to upper-cased header title, because config
     * rows are walked cell by cell and each value is filed under the title of its column.
     */
    private final Map<Integer, String> configSheetColumnNamesAndIndexMap = new HashMap<>();
    /**
     * Config header title to every value found below it, in row order, as the text DataFormatter
     * displays.
     */
    private final Map<String, List<String>> configNameAndValuesMap = new HashMap<>();
    private final Map<String, Integer> timeblockSheetColumnNamesAndIndexMap = new HashMap<>();
    /**
     * Counts the required sheets found, CONFIG excluded. Every missing sheet throws, so it is
     * always seven when doInBackground reaches the point where it sizes countDownLatch.
     */
    private int noOfReadableSheets = 0;
    private LinearLayout progressBarContainer = null;
    private Workbook workbook;
    private Sheet purposeSheet, goalsSheet, rolesSheet, singleActionSheet, projectsSheet, checkListsSheet,
            configSheet, timeblockSheet;
    private View roleSheetView, goalSheetView, purposeSheetView, singleActionSheetView, projectSheetView,
            checklistSheetView, timeblockSheetView;
    /**
     * Sized to the seven readable sheets. A sheet spends its count either through an immediate
     * countDown in doInBackground when its parsed list is null, or through countDown in the
     * matching save-result callback. doInBackground waits until all counts are spent or ten
     * minutes pass.
     */
    private CountDownLatch countDownLatch;
    /**
     * Set by the parsing methods when any row of that sheet failed a check or a sheet-level rule
     * was broken. While a flag is set, the success callbacks skip their done-icon update, so that
     * sheet's status row keeps the red alert icon even after its valid rows are saved.
     */
    private boolean areRolesPartiallyProccessed = false,
            areGoalsPartiallyProccessed = false, areSingleActionsPartiallyProccessed = false,
            areProjectsPartiallyProccessed = false, areCheckListsPartiallyProccessed = false,
            areTimeblocksPartiallyProccessed = false;
    /**
     * Save tasks that later save tasks depend on. saveGoals attaches roleThread to the first goal,
     * and saveActions attaches goalThread and timeblockThread to the first action, so these fields
     * must be assigned before those calls are made.
     */
    private AsyncTask roleThread, goalThread, timeblockThread;
    /**
     * Every task started for this upload, this one included. Force close and the ten-minute
     * timeout both cancel them all with interruption.
     */
    private final List<AsyncTask> allThreads = new ArrayList<>();
    /**
     * Set by the force-close confirmation and also just before each missing-sheet exception. The
     * dismiss listener reads it to choose between cancelling this task and calling onReset on the
     * listener.
     */
    private boolean isForceClose = false;

    /**
     * The context, activity and listener are kept through WeakReference, and every later use calls
     * get() on them directly, so the caller must keep all three alive for the whole upload.
     * fileType selects the POI workbook class, and only "xls" or "xlsx" (any case) are recognised.
     */
    public ExcelUploaderAsyncTask(Context context, Boolean showProgress, Activity parentActivity,
                                  InputStream inputStream, String fileType, SelectionListener
                                          alarmRegisterStatusListner) {
        this.showProgress = showProgress;
        this.context = new WeakReference<>(context);
        this.parentActivity = new WeakReference<>(parentActivity);
        this.inputStream = inputStream;
        this.fileType = fileType;
        this.alarmRegisterStatusListner = new WeakReference<>(alarmRegisterStatusListner);
    }

    /**
     * A row counts as empty when it is null, has no cells, or every cell from the first to the
     * last is missing, blank, a formula, or renders as an empty string. Task, goal, role,
     * timeblock and purpose parsing all skip such rows without raising any error.
     */
    private boolean checkIfRowIsEmpty(Row row) {
        if (row == null) {
            return true;
        }
        // getLastCellNum is one past the last cell index and is -1 for a row with no cells, so a
        // non-positive value means there is nothing to scan.
        if (row.getLastCellNum() <= 0) {
            return true;
        }
        // Formula cells never count as content here, so a row that holds only formulas is treated
        // as empty and skipped. Any other cell with non-empty text ends the scan early with false.
        for (int cellNum = row.getFirstCellNum(); cellNum < row.getLastCellNum(); cellNum++) {
            org.apache.poi.ss.usermodel.Cell cell = row.getCell(cellNum);
            if (cell != null && cell.getCellType() != CellType.FORMULA && cell
                    .getCellType() != CellType.BLANK && cell.toString() != null && !cell.toString
                    ().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a modal error dialog. It builds a dialog, so code in doInBackground posts it through
     * runOnUiThread. A null title or message falls back to the generic error strings. It clears
     * isSuccess first, which is what turns a finished upload into an unsuccessful one.
     */
    private void displayErrorPopupWindow(String title, String errorMsg) {
        isSuccess.set(false);
        String error = errorMsg == null ? context.get().getString(R.string.error_desc)
                : errorMsg;
        String errorTitle = title == null ? context.get().getString(R.string.error_text)
                : title;

        // When the activity is already destroyed no dialog is built, but isSuccess has still been
        // cleared, so the run ends without the success result either way.
        if (!parentActivity.get().isDestroyed()) {
            // The OK listener is empty. The dialog cannot be cancelled by back or outside touches,
            // so pressing OK is the only way to close it.
            new MaterialAlertDialogBuilder(context.get()).setTitle(errorTitle).setMessage(error)
                    .setPositiveButton(context.get().getString(R.string.ok_label), new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).setIcon(R.drawable.ic_dialog_alert).setCancelable(false).show();
        }
    }

    /**
     * Returns null when the header is not in the sheet's map or the row is null. Otherwise it
     * returns the cell's displayed text from readValueFromCell, which is an empty string for a
     * missing cell, so callers test both null and isEmpty. Example: with TASK NAME mapped to
     * column 2, a row whose column 2 shows 7 returns "7".
     */
    private String extractCellValue(String cellName, Map<String, Integer>
            columnNamesAndIndexMap, Row row) {
        //Check Whether headerName exists or not
        if (columnNamesAndIndexMap.containsKey(cellName) && row != null) {
            int columnIndex = columnNamesAndIndexMap.get(cellName);
            // The stored index may not exceed the number of mapped headers. A larger one raises an
            // out-of-range popup naming the sheet and the header, and the method yields null.
            // Example: headers in columns 0 to 4 give a map size of 5, so every one of their
            // indexes passes.
            if (columnIndex <= columnNamesAndIndexMap.size()) {
                return readValueFromCell(row.getCell(columnIndex));
            } else {
                displayErrorPopupWindow(context.get().getString(R.string
                        .error_in_sheet).concat(row.getSheet().getSheetName()), context.get()
                        .getString(R.string.index_out_of_range).concat(" for ").concat(cellName));
            }
        }
        return null;
    }

    /**
     * Returns the number-format pattern of a date-formatted cell, with every ";@" removed. It
     * returns null when the header is unknown, the row is null or the cell is not date-formatted,
     * and it raises the same out-of-range popup as extractCellValue.
     */
    private String extractDateFormat(String cellName, Map<String, Integer>
            columnNamesAndIndexMap, Row row) {
        String dateFormat = null;
        if (columnNamesAndIndexMap.containsKey(cellName) && row != null) {
            int columnIndex = columnNamesAndIndexMap.get(cellName);
            if (columnIndex <= columnNamesAndIndexMap.size()) {
                if (DateUtil.isCellDateFormatted(row.getCell(columnIndex))) {
                    dateFormat = row.getCell(columnIndex).getCellStyle().getDataFormatString();
                    dateFormat = dateFormat != null ? dateFormat.replaceAll(";@",
                            "") : dateFormat;
                }
            } else {
                displayErrorPopupWindow(context.get().getString(R.string
                        .error_in_sheet).concat(row.getSheet().getSheetName()), context.get()
                        .getString(R.string.index_out_of_range).concat(" for ").concat(cellName));
            }
        }
        return dateFormat;
    }

    /**
     * Finds the start time used for timeblock-relative reminders. The row's schedule time block is
     * preferred. Without one, the first repeat's time block is used instead; lists built in this
     * class hold a single repeat.
     */
    private String getTimeblockStartTime(List<TimeblockItem> timeblocks, String
            scheduleTimeBlock, List<EventSchedule> repeats) {
        String timeBlock = scheduleTimeBlock;
        if (timeBlock == null && repeats != null && repeats.size() > 0) {
            EventSchedule stSchedule = repeats.get(0);
            timeBlock = stSchedule.timeblock;
        }
        String timeblock = null;
        if (timeBlock != null && timeblocks != null && !timeblocks.isEmpty()) {
            // Each known timeblock's label is rebuilt with AppUtils.appendTimeBlock from its name
            // and its times converted to 24-hour form. The first label that equals the requested
            // one wins, and its stored startTime, which populateTimeblocks keeps in 12-hour form,
            // is returned. A timeblock whose times fail conversion is skipped, and no match gives
            // null.
            for (TimeblockItem myTimeblock : timeblocks) {
                try {
                    String startTime = AppUtils.appendTimeBlock(myTimeblock.name,
                            DateTimeUtils.toTwentyFourHourTime(myTimeblock.startTime),
                            DateTimeUtils.toTwentyFourHourTime(myTimeblock.endTime), false);
                    if (timeBlock.equals(startTime)) {
                        timeblock = myTimeblock.startTime;
                        break;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return timeblock;
    }

    /**
     * Case-insensitive match against the first seven entries of DateTimeUtils.LONG_WEEK_DAYS. The
     * loop does not stop at a hit, so the result only says whether any entry matched.
     */
    private boolean isLongWeekDay(String weekday) {
        boolean isWeekday = false;
        String[] weekDaysLong = DateTimeUtils.LONG_WEEK_DAYS;
        for (int i = 0; i < 7; i++) {
            if (weekDaysLong[i].equalsIgnoreCase(weekday)) {
                isWeekday = true;
            }
        }
        return isWeekday;
    }

    /**
     * Same check against the first seven entries of DateTimeUtils.WEEKDAY_SHORT_NAMES; the local
     * array name says long but it holds the short names.
     */
    private boolean isShortWeekDay(String weekday) {
        boolean isWeekday = false;
        String[] weekDaysLong = DateTimeUtils.WEEKDAY_SHORT_NAMES;
        for (int i = 0; i < 7; i++) {
            if (weekDaysLong[i].equalsIgnoreCase(weekday)) {
                isWeekday = true;
            }
        }
        return isWeekday;
    }

    /**
     * Integer.parseInt rules apply: "12" and "-3" pass, while " 12", "12.0", "" or a value beyond
     * int range fail. Each failure is recorded to Crashlytics, so the monthly-day and occurrence
     * checks send one report per bad value.
     */
    private boolean isvalidNumber(String str) {
        boolean isValid = true;
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException exe) {
            FirebaseCrashlytics.getInstance().recordException(exe);
            exe.printStackTrace();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Builds the task list for one of the three task sheets. A null sheet gives null, which
     * doInBackground treats as a sheet with no rows and settles its latch count directly. Row 0 is
     * the header. On the project sheet, rows that name a parent in SUB TASK OF PROJECT are held
     * back for a second pass and end up only inside subActions, so the returned list holds
     * top-level items only.
     */
    private List<Task2> populateActionDto(final String taskType, final Sheet actionSheet, final View
            actionSheetView, final Map<String, Integer> actionSheetColumnNamesAndIndexMap,
                                          List<TimeblockItem> timeblocks) {
        List<Task2> actions = null;
        // Shared by every row of the sheet. populateActionDtoFromSheet appends one line per
        // problem to the matching field, and each field that ends up non-empty becomes one popup
        // at the end of this method.
        ReportFilter uploadErrorFields = new ReportFilter();
        if (actionSheet != null) {
            actions = new ArrayList<>();
            // getLastRowNum is zero-based, so adding one gives the number of row indexes to visit,
            // header included. Rows after blank gaps are still reached, because missing rows come
            // back null and are treated as empty.
            final int rowCount = actionSheet.getLastRowNum() + 1;
            if (rowCount > 0) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) actionSheetView.findViewById(R.id.progressBarName))
                                .setText(
                                        actionSheet.getSheetName().concat(" ").concat(context
                                                .get().getString(R
                                                .string.sheet_validating)));
                    }
                });
            }
            for (int rowItr = 0; rowItr < rowCount; rowItr++) {
                //ignore first row
                if (rowItr == 0) {
                    continue;
                }
                Row eachActionRow = actionSheet.getRow(rowItr);
                Task2 action = null;
                // Blank rows are skipped without any error. On the project sheet, a row with a
                // parent is deferred to the second pass so that every possible parent has been
                // built before linking starts.
                if (!checkIfRowIsEmpty(eachActionRow)) {
                    String subTaskOf = extractCellValue("SUB TASK OF PROJECT",
                            actionSheetColumnNamesAndIndexMap,
                            eachActionRow);
                    // Only project rows can be sub-tasks. On the task and checklist sheets this is
                    // always false, even when the sheet has a SUB TASK OF PROJECT column.
                    boolean isSubTask = ("TASK_TYPE_PROJECT".equals(taskType)) &&
                            (subTaskOf != null) && !subTaskOf.isEmpty();
                    if (!isSubTask) {
                        action = populateActionDtoFromSheet(taskType, actionSheetColumnNamesAndIndexMap,
                                eachActionRow, uploadErrorFields, timeblocks);
                    }
                }
                if (action != null) {
                    actions.add(action);
                }
            }
            //Populate sub projects/tasks
            if ("TASK_TYPE_PROJECT".equals(taskType)) {
                // Second pass over the same rows that parses only rows with a parent. Errors from
                // these rows are added to the same uploadErrorFields and can set
                // areProjectsPartiallyProccessed.
                List<Task2> subTasks = new ArrayList<>();
                for (int rowItr = 0; rowItr < rowCount; rowItr++) {
                    //ignore first row
                    if (rowItr == 0) {
                        continue;
                    }
                    Row eachActionRow = actionSheet.getRow(rowItr);
                    Task2 action = null;
                    if (!checkIfRowIsEmpty(eachActionRow)) {
                        String subTaskOf = extractCellValue("SUB TASK OF PROJECT",
                                actionSheetColumnNamesAndIndexMap,
                                eachActionRow);
                        boolean isSubTask = ("TASK_TYPE_PROJECT".equals(taskType)) &&
                                (subTaskOf != null) && !subTaskOf.isEmpty();
                        if (isSubTask) {
                            action = populateActionDtoFromSheet(taskType, actionSheetColumnNamesAndIndexMap,
                                    eachActionRow, uploadErrorFields, timeblocks);
                        }
                    }
                    if (action != null) {
                        subTasks.add(action);
                    }
                }
                // Links sub-tasks to parents by name, with exact, case-sensitive equality. A
                // pooled row whose SUB TASK OF PROJECT equals a top-level project's name goes
                // under that project. A pooled item that does not match but is itself a project
                // collects the rows that name it as parent. A done parent marks each attached
                // child done.
                // A matching pooled project collects its own rows as well.
                for (Task2 action : actions) {
                    // Collects everything attached during this top-level item's scan so that it
                    // can be removed from the pool afterwards; once removed, a later top-level
                    // item with the same name cannot claim it again. Pooled items that are never
                    // attached are dropped, because only actions is returned. With no top-level
                    // rows at all, every sub-task row is lost.
                    List<Task2> matchingSubActions = new ArrayList<>();
                    ListIterator<Task2> listIterator = subTasks.listIterator();
                    while (listIterator.hasNext()) {
                        Task2 subTask = listIterator.next();
                        if ("TASK_TYPE_PROJECT".equals(action.type) &&
                                action.name.equals(subTask.parentName)) {
                            if (action.subActions == null)
                                action.subActions = new ArrayList<>();
                            if (action.done)
                                subTask.done = true;
                            action.subActions.add(subTask);
                            matchingSubActions.add(subTask);
                        }
                        // Runs for every pooled project, whether or not it matched the current
                        // top-level item, so nested children are attached in the same pass.
                        // Example: top-level project Home, pooled project Paint with parent Home,
                        // and pooled task Brush with parent Paint. Scanning Home attaches Paint
                        // and then Paint's own scan attaches Brush. If Home is done, both become
                        // done, since Paint.done is set before Brush is checked.
                        if ("TASK_TYPE_PROJECT".equals(subTask.type)) {
                            ListIterator<Task2> myListIterator = subTasks.listIterator();
                            while (myListIterator.hasNext()) {
                                Task2 myAction = myListIterator.next();
                                if ("TASK_TYPE_PROJECT".equals(subTask.type) &&
                                        subTask.name.equals(myAction.parentName)) {
                                    if (subTask.subActions == null)
                                        subTask.subActions = new ArrayList<>();
                                    if (subTask.done)
                                        myAction.done = true;
                                    subTask.subActions.add(myAction);
                                    matchingSubActions.add(myAction);
                                }
                            }
                        }
                    }
                    // Removal waits until both iterators have finished, because changing subTasks
                    // during a ListIterator walk would throw ConcurrentModificationException.
                    if (!matchingSubActions.isEmpty()) {
                        subTasks.removeAll(matchingSubActions);
                    }
                }
            }
            // Final status text for this sheet. If any row failed (the flag for this sheet's
            // type), the progress bar is hidden and the red alert icon is shown. Otherwise only
            // the label changes to validation completed, and the icon waits for the save result.
            if ((areSingleActionsPartiallyProccessed && "TASK_TYPE_SINGLE_TASK".equals(taskType)) ||
                    (areProjectsPartiallyProccessed && "TASK_TYPE_PROJECT".equals(taskType)) ||
                    (areCheckListsPartiallyProccessed && "TASK_TYPE_CHECKLIST".equals(taskType))) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        MaterialTextView textView = actionSheetView.findViewById(R.id.progressBarName);
                        ContentLoadingProgressBar progressBar = actionSheetView.findViewById(R.id.progressBar);
                        View initialStatusView = (View) actionSheetView.findViewById(R
                                .id.initialStatus);
                        View finalStatusView = (View) actionSheetView.findViewById(R
                                .id.finalStatus);
                        progressBar.setVisibility(View.GONE);
                        initialStatusView.setVisibility(View.VISIBLE);
                        finalStatusView.setVisibility(View.VISIBLE);
                        finalStatusView.setBackgroundResource(R.drawable.ic_alert_icon_red);
                        textView.setText(actionSheet.getSheetName()
                                .concat(" ").concat(context.get().getString(R.string.sheet_validation_error)));
                    }
                });
            } else {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) actionSheetView.findViewById(R.id.progressBarName))
                                .setText(
                                        actionSheet.getSheetName().concat(" ").concat(context
                                                .get().getString(R
                                                .string.sheet_validating_completed)));
                    }
                });
            }
            // One popup per non-empty error category, each titled with the sheet name and listing
            // every line collected for that category. They are posted to the UI thread because
            // this runs inside doInBackground, so several categories stack several dialogs, and
            // each one clears isSuccess.
            if (!uploadErrorFields.scheduleStartMissing.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.scheduleStartMissing);
                    }
                });
            }
            // Custom schedule dates that DateParser rejected. scheduleStartMissing above covers a
            // custom schedule whose start date cell is blank.
            if (!uploadErrorFields.scheduleStartInvalid.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.scheduleStartInvalid);
                    }
                });
            }
            if (!uploadErrorFields.scheduleEndInvalid.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.scheduleEndInvalid);
                    }
                });
            }
            // REPEATS_ON_DATE rows whose CUSTOM REPEATS date is blank or rejected by DateParser.
            if (!uploadErrorFields.repeatDateMissing.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.repeatDateMissing);
                    }
                });
            }
            if (!uploadErrorFields.repeatDateInvalid.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.repeatDateInvalid);
                    }
                });
            }
            // Weekly and monthly day lists that are blank or hold a piece that is not a weekday
            // name or a day number from 1 to 31.
            if (!uploadErrorFields.weeklyDaysMissing.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.weeklyDaysMissing);
                    }
                });
            }
            if (!uploadErrorFields.weeklyDaysInvalid.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.weeklyDaysInvalid);
                    }
                });
            }
            if (!uploadErrorFields.monthlyDaysMissing.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.monthlyDaysMissing);
                    }
                });
            }
            if (!uploadErrorFields.monthlyDaysInvalid.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.monthlyDaysInvalid);
                    }
                });
            }
            // Until settings: a rejected REPEATS UNTIL SPECIFIED DATE, or an occurrence count that
            // is not an integer.
            if (!uploadErrorFields.untilDateInvalid.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.untilDateInvalid);
                    }
                });
            }
            if (!uploadErrorFields.untilOccurrencesInvalid.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.untilOccurrencesInvalid);
                    }
                });
            }
            // Absolute reminders missing a custom date, an hour or a minute.
            if (!uploadErrorFields.reminderDateMissing.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.reminderDateMissing);
                    }
                });
            }
            if (!uploadErrorFields.reminderHoursMissing.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.reminderHoursMissing);
                    }
                });
            }
            if (!uploadErrorFields.reminderMinutesMissing.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.reminderMinutesMissing);
                    }
                });
            }
            // Rows that give a remind-before-or-after value but resolve to no timeblock start
            // time.
            if (!uploadErrorFields.timeblockMissing.isEmpty()) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(actionSheet.getSheetName()),
                                uploadErrorFields.timeblockMissing);
                    }
                });
            }
        }
        return actions;
    }

    /**
     * Parses one row into a Task2. It returns null for a blank name, with no error, and for a row
     * that failed any check. doProcess turns false on each failure but parsing carries on, so one
     * row can add lines to several error categories. A failed row also sets the
     * partially-processed flag for taskType.
     */
    private Task2 populateActionDtoFromSheet(String taskType,
                                             Map<String, Integer>
                                                     actionSheetColumnNamesAndIndexMap, Row row,
                                             ReportFilter uploadErrorFields,
                                             List<TimeblockItem> timeblocks) {

        boolean doProcess = true;
        // Non-project rows get an empty parent name. Project rows take SUB TASK OF PROJECT as
        // read, which is null when that header is missing from the sheet.
        String taskName = null, actionOfProject = "";
        if ("TASK_TYPE_SINGLE_TASK".equals(taskType)) {
            taskName = extractCellValue("TASK NAME", actionSheetColumnNamesAndIndexMap,
                    row);
        } else if ("TASK_TYPE_CHECKLIST".equals(taskType)) {
            taskName = extractCellValue("CHECKLIST NAME",
                    actionSheetColumnNamesAndIndexMap,
                    row);
        } else {
            if ("TASK_TYPE_PROJECT".equals(taskType)) {
                taskName = extractCellValue("TASK NAME", actionSheetColumnNamesAndIndexMap,
                        row);
                actionOfProject = extractCellValue("SUB TASK OF PROJECT",
                        actionSheetColumnNamesAndIndexMap,
                        row);
            }
        }

        // A missing or blank name skips the row silently: no message is added and no flag is set.
        if ((taskName == null) || taskName.isEmpty()) {
            return null;
        } else {
            Task2 action = new Task2();
            action.name = taskName;
            action.goalName = extractCellValue("GOAL NAME", actionSheetColumnNamesAndIndexMap,
                    row);
            // Only the goal and parent names are taken from the sheet here; the numeric ids start
            // as 0 and -1.
            action.goalId = 0;
            // Project rows carry their own TASK TYPE, so the project sheet can also hold
            // checklists or single tasks. The other sheets use the sheet's own type.
            if ("TASK_TYPE_PROJECT".equals(taskType)) {
                String type = extractCellValue("TASK TYPE", actionSheetColumnNamesAndIndexMap,
                        row);
                action.type = type;
            } else {
                action.type = taskType;
            }
            String actionNotes = extractCellValue("NOTES", actionSheetColumnNamesAndIndexMap,
                    row);
            action.notes = actionNotes;
            action.parentId = -1;
            action.parentName = actionOfProject;
            action.syncStatus = 0;

            // Done events are kept as the raw cell text, several dates separated by commas or new
            // lines as the header describes, with no parsing here.
            String scheduleDate = extractCellValue("SCHEDULE", actionSheetColumnNamesAndIndexMap, row);
            String customScheduleStartDate = extractCellValue("CUSTOM SCHEDULE START DATE" +
                    "(DD-MMM-YYYY)", actionSheetColumnNamesAndIndexMap, row);
            String customScheduleEndDate = extractCellValue("CUSTOM SCHEDULE END DATE(DD-MMM-YYYY)",
                    actionSheetColumnNamesAndIndexMap, row);
            String doneEvents = extractCellValue("DONE EVENTS DATE (DD-MMM-YYYY HH:MM) – " +
                    "ENTER MULTIPLE DATES SEPARATED BY COMMA OR IN NEW LINE.",
                    actionSheetColumnNamesAndIndexMap, row);
            Calendar scheduleStartDate = null;
            Calendar scheduleEndDate = null;
            String scheduleTimeBlockName = null;
            // SCHEDULE is optional. SCHEDULE_TYPE_CUSTOM_DAY (any case) takes its dates from the
            // custom columns; any other keyword is turned into a calendar by
            // DateTimeUtils.getScheduleCalendar and leaves scheduleEnd null.
            if ((scheduleDate != null) && !scheduleDate.isEmpty()) {
                if ("SCHEDULE_TYPE_CUSTOM_DAY".equalsIgnoreCase(scheduleDate)) {
                    if ((customScheduleStartDate != null) && !customScheduleStartDate.isEmpty()) {
                        try {
                            // Unboxing the mapped index cannot fail here, because a non-empty
                            // value came from extractCellValue, which only returns text when the
                            // header is mapped. The same holds for every later DateParser.parse
                            // call that passes the cell.
                            scheduleStartDate = DateParser.parse(customScheduleStartDate, row.getCell(actionSheetColumnNamesAndIndexMap.get("CUSTOM SCHEDULE START DATE" +
                                    "(DD-MMM-YYYY)")));
                        } catch (ParseException exe) {
                            FirebaseCrashlytics.getInstance().recordException(exe);
                            exe.printStackTrace();
                            uploadErrorFields.scheduleStartInvalid = uploadErrorFields.scheduleStartInvalid
                                    .concat("CUSTOM SCHEDULE START DATE(DD-MMM-YYYY)")
                                    .concat("-").concat(customScheduleStartDate).concat(" ")
                                    .concat(context.get().getString(R.string.date_format_is_invalid)).concat(" for ")
                                    .concat(action.name).concat("\n");
                            doProcess = false;
                        }

                        // The end date is read only when a start date exists, and it is optional.
                        // A rejected end date fails the row, just as a rejected start date does.
                        if ((customScheduleEndDate != null) && !customScheduleEndDate.isEmpty()) {
                            try {
                                scheduleEndDate = DateParser.parse(customScheduleEndDate, row.getCell(actionSheetColumnNamesAndIndexMap.get("CUSTOM SCHEDULE END DATE(DD-MMM-YYYY)")));
                            } catch (ParseException exe) {
                                FirebaseCrashlytics.getInstance().recordException(exe);
                                exe.printStackTrace();
                                uploadErrorFields.scheduleEndInvalid = uploadErrorFields.scheduleEndInvalid
                                        .concat("CUSTOM SCHEDULE END DATE(DD-MMM-YYYY)")
                                        .concat("-").concat(customScheduleEndDate).concat(" ")
                                        .concat(context.get().getString(R.string.date_format_is_invalid)).concat(" for ")
                                        .concat(action.name).concat("\n");
                                doProcess = false;
                            }
                        }
                    } else {
                        // A custom schedule without a start date fails the row, and the end date
                        // is then not even looked at.
                        uploadErrorFields.scheduleStartMissing = uploadErrorFields.scheduleStartMissing
                                .concat("CUSTOM SCHEDULE START DATE(DD-MMM-YYYY)")
                                .concat(" ").concat(context.get().getString(R.string.is_missing_text)).concat(" for ")
                                .concat(action.name).concat("\n");
                        doProcess = false;
                    }
                } else {
                    // A plain schedule keyword gives only a start calendar; scheduleEndDate stays
                    // null.
                    scheduleStartDate = DateTimeUtils.getScheduleCalendar(scheduleDate);
                }
                // The schedule time block is read only when SCHEDULE is set. The cell text goes
                // through AppUtils.normalizeTimeBlock, so the stored form is whatever that helper
                // returns.
                String scheduleTimeBlock = extractCellValue("SCHEDULE TIME-BLOCK",
                        actionSheetColumnNamesAndIndexMap, row);
                if ((scheduleTimeBlock != null) && !scheduleTimeBlock.isEmpty()) {
                    scheduleTimeBlockName =
                            AppUtils.normalizeTimeBlock(scheduleTimeBlock);
                } else if ((timeblocks != null) && !timeblocks.isEmpty()) {
                    // Without a given time block, the all-day timeblock is used;
                    // populateTimeblocks gives the all-day markers only to the default row. If
                    // several timeblocks match, the last one in the list wins.
                    for (TimeblockItem timeblock : timeblocks) {
                        if ("TIME_BLOCK_ALL_DAY".equals(timeblock.startTime) && "TIME_BLOCK_ALL_DAY".equals(timeblock.endTime)) {
                            scheduleTimeBlockName = timeblock.name;
                        }
                    }
                }
            }

            String repeatType = extractCellValue("REPEATS", actionSheetColumnNamesAndIndexMap,
                    row);
            String customRepeatDate = extractCellValue("CUSTOM REPEATS(DD-MMM-YYYY)",
                    actionSheetColumnNamesAndIndexMap, row);
            String weeklyRepeatDays = extractCellValue("REPEAT WEEKLY ON(ENTER WEEK DAY " +
                            "SEPARATED BY | )\nEX : SAT | SUN | MON",
                    actionSheetColumnNamesAndIndexMap, row);
            String monthlyRepeatDays = extractCellValue("REPEAT MONTHLY ON(ENTER MONTH DAY SEPARATED " +
                            "BY |)\nEX : 1 | 2 | 10 | 11 UPTO 31",
                    actionSheetColumnNamesAndIndexMap, row);

            String untilType = extractCellValue("REPEATS UNTIL SPECIFIED DATE",
                    actionSheetColumnNamesAndIndexMap, row);
            String untilEvents = extractCellValue("REPEATS UNTIL SPECIFIED OCCURRENCES",
                    actionSheetColumnNamesAndIndexMap, row);

            String repeatStartDate = extractCellValue("REPEATS START DATE(DD-MMM-YYYY)",
                    actionSheetColumnNamesAndIndexMap, row);

            // Schedule fields are stored only for rows with no REPEATS value. For repeating rows
            // the schedule parsed above is discarded, although any error it produced still fails
            // the row.
            if ((repeatType == null) || repeatType.isEmpty()) {
                action.scheduleStart = scheduleStartDate;
                action.scheduleEnd = scheduleEndDate;
                action.timeBlockId = scheduleTimeBlockName;
            }

            List<EventSchedule> repeats = null;
            if ((repeatType != null) && !repeatType.isEmpty()) {
                repeats = new ArrayList<>();
                // One EventSchedule per row. repeatType is stored as typed, and a value that
                // matches none of the keywords below gets no day list or until settings, only its
                // time block and start date.
                EventSchedule repeatevent = new EventSchedule();
                repeatevent.repeatType = repeatType;
                // REPEATS_ON_DATE (any case) needs CUSTOM REPEATS. The parsed date is stored in
                // repeatOn as formatted by DateTimeUtils.formatDate.
                if ("REPEATS_ON_DATE".equalsIgnoreCase(repeatType)) {
                    if ((customRepeatDate != null) && !customRepeatDate.isEmpty()) {
                        try {
                            repeatevent.repeatOn = DateTimeUtils.formatDate(DateParser
                                    .parse(customRepeatDate, row.getCell(actionSheetColumnNamesAndIndexMap.get("CUSTOM REPEATS(DD-MMM-YYYY)"))));
                        } catch (ParseException exe) {
                            FirebaseCrashlytics.getInstance().recordException(exe);
                            exe.printStackTrace();
                            uploadErrorFields.repeatDateInvalid = uploadErrorFields.repeatDateInvalid
                                    .concat("CUSTOM REPEATS(DD-MMM-YYYY)")
                                    .concat("-").concat(customRepeatDate)
                                    .concat(" ").concat(context.get().getString(R.string.date_format_is_invalid)).concat(" for ")
                                    .concat(action.name).concat("\n");
                            doProcess = false;
                        }
                    } else {
                        uploadErrorFields.repeatDateMissing = uploadErrorFields.repeatDateMissing
                                .concat("CUSTOM REPEATS(DD-MMM-YYYY)")
                                .concat(" ").concat(context.get().getString(R.string.is_missing_text)).concat(" for ")
                                .concat(action.name).concat("\n");
                        doProcess = false;
                    }
                } else {
                    // Fixed day lists: a weekend repeat becomes "Sat,Sun" and a weekday repeat
                    // becomes "Mon,Tue,Wed,Thu,Fri". Neither sets until values.
                    if ("REPEATS_EVERY_WEEK_END".equalsIgnoreCase(repeatType)) {
                        repeatevent.repeatOn = "Sat".concat(",").concat("Sun");
                    } else {
                        if ("REPEATS_EVERY_WEEK_DAY".equalsIgnoreCase(repeatType)) {
                            repeatevent.repeatOn = "Mon".concat(",").concat("Tue")
                                    .concat(",").concat("Wed").concat(",").concat("Thu")
                                    .concat(",").concat("Fri");
                        } else {
                            if ("REPEATS_EVERY_DAY_UNTIL_DONE".equalsIgnoreCase(repeatType)) {
                                // Repeat until done is stored as an occurrence limit with the
                                // value "1".
                                repeatevent.untilType = "REPEATS_UNTIL_EVENT";
                                repeatevent.untilValue = "1";
                            } else {
                                // Every-day repeats with an end. With both until columns blank,
                                // the repeat runs forever and the value is the localized
                                // REPEATS_FOREVER text. Otherwise a date gives REPEATS_UNTIL_DATE
                                // with the formatted date, and a rejected date fails the row with
                                // an empty value.
                                if ("REPEATS_EVERY_DAY_UNTIL".equalsIgnoreCase(repeatType)) {
                                    String repeatType1 = null, value = null;
                                    if (((untilType == null) || untilType.isEmpty()) && ((untilEvents == null)
                                            || untilEvents.isEmpty())) {
                                        repeatType1 = "REPEATS_FOREVER";
                                        value = EffectiveOne.getAppContext().getString(R.string.REPEATS_FOREVER);
                                    } else {
                                        if ((untilType != null) && !untilType.isEmpty()) {
                                            repeatType1 = "REPEATS_UNTIL_DATE";
                                            try {
                                                value = DateTimeUtils.formatDate(DateParser.parse(untilType,
                                                        row.getCell(actionSheetColumnNamesAndIndexMap.get("REPEATS UNTIL SPECIFIED DATE"))));
                                            } catch (ParseException exe) {
                                                FirebaseCrashlytics.getInstance().recordException(exe);
                                                exe.printStackTrace();
                                                uploadErrorFields.setUntilDateInvalid(uploadErrorFields.getUntilDateInvalid()
                                                        .concat("REPEATS UNTIL SPECIFIED DATE")
                                                        .concat("-").concat(untilType)
                                                        .concat(" ").concat(context.get().getString(R.string.date_format_is_invalid)).concat(" for ")
                                                        .concat(action.getName()).concat("\n"));
                                                value = "";
                                                doProcess = false;
                                            }
                                        } else {
                                            // With no date, untilEvents must be non-empty here,
                                            // since the both-blank case was handled above, so the
                                            // block below always replaces the null type.
                                            value = "";
                                        }
                                        // Occurrences take priority over a date. With a date and
                                        // "5", the type becomes REPEATS_UNTIL_EVENT and the value
                                        // "5". A non-integer still switches the type to
                                        // REPEATS_UNTIL_EVENT but keeps the earlier value (the
                                        // formatted date or ""), and the row fails.
                                        if ((untilEvents != null) && !untilEvents.isEmpty()) {
                                            if (isvalidNumber(untilEvents)) {
                                                repeatType1 = "REPEATS_UNTIL_EVENT";
                                                value = untilEvents;
                                            } else {
                                                uploadErrorFields.setUntilOccurrencesInvalid(uploadErrorFields.getUntilOccurrencesInvalid()
                                                        .concat("REPEATS UNTIL SPECIFIED DATE")
                                                        .concat("-").concat(untilEvents)
                                                        .concat(" ").concat(context.get().getString(R.string.is_invalid)).concat(" for ")
                                                        .concat(action.getName()).concat("\n"));
                                                repeatType1 = "REPEATS_UNTIL_EVENT";
                                                doProcess = false;
                                            }
                                        }
                                    }
                                    repeatevent.untilType = repeatType1;
                                    repeatevent.untilValue = value;
                                } else {
                                    // Weekly repeats need REPEAT WEEKLY ON. A blank cell fails the
                                    // row and leaves the until values unset.
                                    if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(repeatType)) {
                                        String repeatType1 = null, value = null;
                                        if ((weeklyRepeatDays != null) && !weeklyRepeatDays.isEmpty()) {
                                            // split drops trailing empty strings, so "SAT|SUN|"
                                            // gives two pieces. A cell holding only separators,
                                            // such as "||", gives an empty array and ends up as an
                                            // empty repeatOn with no error.
                                            String[] weeklyRepeatOnDays = weeklyRepeatDays.split("\\|");
                                            boolean validDays = true;
                                            if (weeklyRepeatOnDays.length > 0) {
                                                for (int dayItr = 0; dayItr < weeklyRepeatOnDays.length;
                                                     dayItr++) {
                                                    // Blank pieces are removed from the array by value,
                                                    // and the index steps back so the piece that shifted
                                                    // into this slot is checked too. Short names keep
                                                    // the casing typed, long names become short through
                                                    // DateTimeUtils.toShortWeekDay, and anything else
                                                    // fails. Example: "sat | Monday" gives "sat" and
                                                    // Monday's short form, joined by a comma.
                                                    if (weeklyRepeatOnDays[dayItr].trim().isEmpty()) {
                                                        weeklyRepeatOnDays = ArrayUtils.removeAll(weeklyRepeatOnDays, weeklyRepeatOnDays[dayItr]);
                                                        dayItr--;
                                                    } else {
                                                        weeklyRepeatOnDays[dayItr] = weeklyRepeatOnDays[dayItr].trim();
                                                        if (!isShortWeekDay(weeklyRepeatOnDays[dayItr].trim())) {
                                                            if (isLongWeekDay(weeklyRepeatOnDays[dayItr].trim())) {
                                                                weeklyRepeatOnDays[dayItr] = DateTimeUtils
                                                                        .toShortWeekDay(weeklyRepeatOnDays[dayItr]
                                                                                .trim());
                                                            } else {
                                                                validDays = false;
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            if (validDays) {
                                                repeatevent.repeatOn = StringUtil.join(weeklyRepeatOnDays, ",");
                                            } else {
                                                uploadErrorFields.setWeeklyDaysInvalid(uploadErrorFields.getWeeklyDaysInvalid()
                                                        .concat("REPEAT WEEKLY ON(ENTER WEEK DAY SEPARATED BY | )\nEX : SAT | SUN | MON")
                                                        .concat("-").concat(weeklyRepeatDays)
                                                        .concat(" ").concat(context.get().getString(R.string.is_invalid)).concat(" for ")
                                                        .concat(action.getName()).concat("\n"));
                                                doProcess = false;
                                            }

                                            // Same until rules as the every-day case. The only
                                            // difference is that with no date the type starts as
                                            // an empty string instead of null, and the occurrence
                                            // block still always overwrites it.
                                            if (((untilType == null) || untilType.isEmpty()) && ((untilEvents == null)
                                                    || untilEvents.isEmpty())) {
                                                repeatType1 = "REPEATS_FOREVER";
                                                value = EffectiveOne.getAppContext().getString(R.string
                                                        .REPEATS_FOREVER);
                                            } else {
                                                if ((untilType != null) && !untilType.isEmpty()) {
                                                    repeatType1 = "REPEATS_UNTIL_DATE";
                                                    try {
                                                        value = DateTimeUtils.formatDate(DateParser.parse(untilType,
                                                                row.getCell(actionSheetColumnNamesAndIndexMap.get("REPEATS UNTIL SPECIFIED DATE"))));
                                                    } catch (ParseException exe) {
                                                        FirebaseCrashlytics.getInstance().recordException(exe);
                                                        exe.printStackTrace();
                                                        uploadErrorFields.setUntilDateInvalid(uploadErrorFields.getUntilDateInvalid()
                                                                .concat("REPEATS UNTIL SPECIFIED DATE")
                                                                .concat("-").concat(untilType)
                                                                .concat(" ").concat(context.get().getString(R.string.date_format_is_invalid)).concat(" for ")
                                                                .concat(action.getName()).concat("\n"));
                                                        value = "";
                                                        doProcess = false;
                                                    }
                                                } else {
                                                    value = "";
                                                    repeatType1 = "";
                                                }
                                                if ((untilEvents != null) && !untilEvents.isEmpty()) {
                                                    if (isvalidNumber(untilEvents)) {
                                                        repeatType1 = "REPEATS_UNTIL_EVENT";
                                                        value = untilEvents;
                                                    } else {
                                                        uploadErrorFields.setUntilOccurrencesInvalid(uploadErrorFields.getUntilOccurrencesInvalid()
                                                                .concat("REPEATS UNTIL SPECIFIED DATE")
                                                                .concat("-").concat(untilEvents)
                                                                .concat(" ").concat(context.get().getString(R.string.is_invalid)).concat(" for ")
                                                                .concat(action.getName()).concat("\n"));
                                                        repeatType1 = "REPEATS_UNTIL_EVENT";
                                                        doProcess = false;
                                                    }
                                                }
                                            }
                                            repeatevent.untilType = repeatType1;
                                            repeatevent.untilValue = value;
                                        } else {
                                            uploadErrorFields.weeklyDaysMissing = uploadErrorFields.weeklyDaysMissing
                                                    .concat("REPEAT WEEKLY ON(ENTER WEEK DAY SEPARATED BY | )\nEX : SAT | SUN | MON")
                                                    .concat(" ").concat(context.get().getString(R.string.is_missing_text)).concat(" for ")
                                                    .concat(action.name).concat("\n");
                                            doProcess = false;
                                        }
                                    } else {
                                        // Monthly repeats need REPEAT MONTHLY ON. A blank cell
                                        // fails the row and leaves the until values unset.
                                        if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(repeatType)) {
                                            String repeatType1 = null, value = null;
                                            if ((monthlyRepeatDays != null) && !monthlyRepeatDays.isEmpty()) {
                                                // Double quotes are stripped before splitting on
                                                // "|". Pieces are trimmed only for the check, so the
                                                // stored list keeps their spaces: "1 | 15" is stored
                                                // as "1 , 15".
                                                String[] monthlyRepeatOnDays = monthlyRepeatDays.replaceAll("\\\"", "")
                                                        .split("\\|");
                                                boolean validDays = true;
                                                if (monthlyRepeatOnDays.length > 0) {
                                                    for (int dayItr = 0; dayItr < monthlyRepeatOnDays.length;
                                                         dayItr++) {
                                                        if (monthlyRepeatOnDays[dayItr].trim().isEmpty()) {
                                                            monthlyRepeatOnDays = ArrayUtils.removeAll(monthlyRepeatOnDays, monthlyRepeatOnDays[dayItr]);
                                                        } else {
                                                            // Each piece must be an int from 1 to 31.
                                                            // isvalidNumber runs first, and && short-circuits,
                                                            // so parseInt is only reached for text that already
                                                            // parsed. Example: "0" and "32" fail the range
                                                            // check, while "x" fails the number check and is
                                                            // also logged to Crashlytics.
                                                            if (!(isvalidNumber(monthlyRepeatOnDays[dayItr].trim()) &&
                                                                    (Integer.parseInt(monthlyRepeatOnDays[dayItr].trim()) <= 31)
                                                                    && (Integer.parseInt(monthlyRepeatOnDays[dayItr].trim()) > 0))) {
                                                                validDays = false;
                                                            }
                                                        }
                                                    }
                                                }
                                                if (validDays) {
                                                    repeatevent.repeatOn = StringUtil.join(monthlyRepeatOnDays, ",");
                                                } else {
                                                    uploadErrorFields.setMonthlyDaysInvalid(uploadErrorFields.getMonthlyDaysInvalid()
                                                            .concat("REPEAT MONTHLY ON(ENTER MONTH DAY SEPARATED BY |)\nEX : 1 | 2 | 10 | 11 UPTO 31")
                                                            .concat("-").concat(monthlyRepeatDays)
                                                            .concat(" ").concat(context.get().getString(R.string.is_invalid)).concat(" for ")
                                                            .concat(action.getName()).concat("\n"));
                                                    doProcess = false;
                                                }
                                                if (((untilType == null) || untilType.isEmpty()) && ((untilEvents == null)
                                                        || untilEvents.isEmpty())) {
                                                    repeatType1 = "REPEATS_FOREVER";
                                                    value = EffectiveOne.getAppContext().getString(R.string
                                                            .REPEATS_FOREVER);
                                                } else {
                                                    if ((untilType != null) && !untilType.isEmpty()) {
                                                        repeatType1 = "REPEATS_UNTIL_DATE";
                                                        try {
                                                            value = DateTimeUtils.formatDate(DateParser.parse(untilType,
                                                                    row.getCell(actionSheetColumnNamesAndIndexMap.get("REPEATS UNTIL SPECIFIED DATE"))));
                                                        } catch (ParseException exe) {
                                                            FirebaseCrashlytics.getInstance().recordException(exe);
                                                            exe.printStackTrace();
                                                            uploadErrorFields.setUntilDateInvalid(uploadErrorFields.getUntilDateInvalid()
                                                                    .concat("REPEATS UNTIL SPECIFIED DATE")
                                                                    .concat("-").concat(untilType)
                                                                    .concat(" ").concat(context.get().getString(R.string.date_format_is_invalid)).concat(" for ")
                                                                    .concat(action.getName()).concat("\n"));
                                                            value = "";
                                                            doProcess = false;
                                                        }
                                                    } else {
                                                        value = "";
                                                        repeatType1 = "";
                                                    }
                                                    if ((untilEvents != null) && !untilEvents.isEmpty()) {
                                                        if (isvalidNumber(untilEvents)) {
                                                            repeatType1 = "REPEATS_UNTIL_EVENT";
                                                            value = untilEvents;
                                                        } else {
                                                            uploadErrorFields.setUntilOccurrencesInvalid(uploadErrorFields.getUntilOccurrencesInvalid()
                                                                    .concat("REPEATS UNTIL SPECIFIED DATE")
                                                                    .concat("-").concat(untilEvents)
                                                                    .concat(" ").concat(context.get().getString(R.string.is_invalid)).concat(" for ")
                                                                    .concat(action.getName()).concat("\n"));
                                                            repeatType1 = "REPEATS_UNTIL_EVENT";
                                                            doProcess = false;
                                                        }
                                                    }
                                                }
                                                repeatevent.untilType = repeatType1;
                                                repeatevent.untilValue = value;
                                            } else {
                                                uploadErrorFields.monthlyDaysMissing = uploadErrorFields.monthlyDaysMissing
                                                        .concat("REPEAT MONTHLY ON(ENTER MONTH DAY SEPARATED BY |)\nEX : 1 | 2 | 10 | 11 UPTO 31")
                                                        .concat(" ").concat(context.get().getString(R.string.is_missing_text)).concat(" for ")
                                                        .concat(action.name).concat("\n");
                                                doProcess = false;
                                            }
                                        } else {
                                            // A plain every-day repeat runs forever with the
                                            // localized REPEATS_FOREVER text as its value.
                                            if ("REPEATS_EVERYDAY".equalsIgnoreCase(repeatType)) {
                                                repeatevent.untilType = "REPEATS_FOREVER";
                                                repeatevent.untilValue = EffectiveOne.getAppContext().getString(R.string
                                                        .REPEATS_FOREVER);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A given repeat time block is normalized like the schedule one. A blank one falls
                // back to the all-day timeblock, or to null when there is none.
                String repeatTimeBlock = extractCellValue("REPEATS TIME-BLOCK",
                        actionSheetColumnNamesAndIndexMap, row);
                if ((repeatTimeBlock != null) && !repeatTimeBlock.isEmpty()) {
                    repeatevent.timeblock =
                            AppUtils.normalizeTimeBlock(repeatTimeBlock);
                } else {
                    String timeBlockName = null;
                    if ((timeblocks != null) && !timeblocks.isEmpty()) {
                        for (TimeblockItem timeblock : timeblocks) {
                            if ("TIME_BLOCK_ALL_DAY".equals(timeblock.getStartTime()) && "TIME_BLOCK_ALL_DAY".equals(timeblock.getEndTime())) {
                                timeBlockName = timeblock.getName();
                            }
                        }
                    }
                    repeatevent.timeblock = timeBlockName;
                }

                Calendar repeatsStartDtae = null;
                // REPEATS START DATE is optional. A rejected date is logged to Crashlytics but
                // does not fail the row, and startDate stays null.
                if (repeatStartDate != null) {
                    try {
                        repeatsStartDtae = (DateParser.parse(repeatStartDate, row.getCell(actionSheetColumnNamesAndIndexMap.get("REPEATS START DATE(DD-MMM-YYYY)"))));
                    } catch (ParseException exe) {
                        exe.printStackTrace();
                        FirebaseCrashlytics.getInstance().log("Parser Exception while " +
                                "uploading excel sheet for repeats start date.");
                        FirebaseCrashlytics.getInstance().recordException(exe);
                    }
                }
                repeatevent.startDate = repeatsStartDtae;
                repeats.add(repeatevent);
            }

            action.repeats = repeats;

            //Save Alerts
            List<Attachment> attachmentHolders = null;
            // Reminder columns. Either a timeblock-relative offset or an absolute date and time is
            // built below, and at most one Attachment is made per row.
            String reminder = extractCellValue("REMINDER", actionSheetColumnNamesAndIndexMap,
                    row);
            String customReminderDate = extractCellValue("CUSTOM REMINDER(DD-MMM-YYYY)",
                    actionSheetColumnNamesAndIndexMap, row);
            String reminderTimeHour = extractCellValue("REMINDER TIME (HOURS IN 24 HOURS FORMAT)",
                    actionSheetColumnNamesAndIndexMap, row);
            String reminderTimeMins = extractCellValue("REMINDER TIME (MINUTES IN 24 HOURS FORMAT)",
                    actionSheetColumnNamesAndIndexMap, row);
            String remindOnOrBeforeOrAfterTimeblockStartTime = extractCellValue("REMIND ON OR " +
                            "BEFORE " +
                            "OR AFTER TIME-BLOCK START TIME", actionSheetColumnNamesAndIndexMap,
                    row);
            String noOfTimeBlockRemindDays = extractCellValue("TIME-BLOCK REMIND DAYS",
                    actionSheetColumnNamesAndIndexMap, row);
            String noOfTimeBlockRemindHours = extractCellValue("TIME-BLOCK REMIND HOURS",
                    actionSheetColumnNamesAndIndexMap, row);
            String noOfTimeBlockRemindMinutes = extractCellValue("TIME-BLOCK REMIND MINUTES",
                    actionSheetColumnNamesAndIndexMap, row);
            // The schedule's time block is used first. action.timeBlockId is only set when
            // the row has no REPEATS value, so for repeating rows the first repeat's time block
            // decides.
            String startTime = getTimeblockStartTime(timeblocks, action.timeBlockId,
                    action.repeats);
            // This check does not depend on REMINDER. A row that gives a remind-before-or-after
            // value but resolves to no timeblock start time fails, even when it has no reminder at
            // all.
            if (((startTime == null) || startTime.isEmpty()) && ((remindOnOrBeforeOrAfterTimeblockStartTime !=
                    null) && !remindOnOrBeforeOrAfterTimeblockStartTime.isEmpty())) {
                uploadErrorFields.timeblockMissing = uploadErrorFields.timeblockMissing
                        .concat("SCHEDULE TIME-BLOCK /" + "REPEATS TIME-BLOCK")
                        .concat(" ").concat(context.get().getString(R.string.is_missing_text)).concat(" for ")
                        .concat(action.name).concat("\n");
                doProcess = false;
            }
            // A reminder is relative to its timeblock when a start time was resolved and either
            // one of the offset columns is filled or the type is INTERVAL_REMINDER_TYPE. Any other
            // filled reminder is absolute.
            if ((reminder != null) && !reminder.isEmpty()) {
                attachmentHolders = new ArrayList<>();
                Attachment attachment = new Attachment();
                boolean timeBlockExists = false;
                if ((startTime != null) && !startTime.isEmpty() && (((remindOnOrBeforeOrAfterTimeblockStartTime !=
                        null) && !remindOnOrBeforeOrAfterTimeblockStartTime.isEmpty()) || ((noOfTimeBlockRemindDays
                        != null) && !noOfTimeBlockRemindDays.isEmpty()) || ((noOfTimeBlockRemindHours != null) && !noOfTimeBlockRemindHours.isEmpty()) ||
                        ((noOfTimeBlockRemindMinutes != null) && !noOfTimeBlockRemindMinutes.isEmpty()) || "INTERVAL_REMINDER_TYPE".equalsIgnoreCase(reminder))) {
                    // A blank before-or-after column defaults to BEFORE_TIMEBLOCK_START_TIME.
                    if ((remindOnOrBeforeOrAfterTimeblockStartTime == null) || remindOnOrBeforeOrAfterTimeblockStartTime.isEmpty()) {
                        remindOnOrBeforeOrAfterTimeblockStartTime =
                                "BEFORE_TIMEBLOCK_START_TIME";
                    }
                    // A blank days, hours or minutes cell means 0.
                    if ((noOfTimeBlockRemindDays == null) || noOfTimeBlockRemindDays.isEmpty()) {
                        noOfTimeBlockRemindDays = "0";
                    }
                    if ((noOfTimeBlockRemindHours == null) || noOfTimeBlockRemindHours.isEmpty()) {
                        noOfTimeBlockRemindHours = "0";
                    }
                    if ((noOfTimeBlockRemindMinutes == null) || noOfTimeBlockRemindMinutes.isEmpty()) {
                        noOfTimeBlockRemindMinutes = "0";
                    }
                    attachment.reminderType = reminder;
                    int reminderDays = 0;
                    int reminderHours = 0;
                    int reminderMinutes = 0;
                    try {
                        // Parsing stops at the first value that fails. Every later field keeps 0:
                        // a days cell that is not a number leaves hours and minutes at 0. No
                        // failure here marks the row as failed.
                        reminderDays = Integer.parseInt(noOfTimeBlockRemindDays);
                        reminderHours = Integer.parseInt(noOfTimeBlockRemindHours);
                        reminderMinutes = Integer.parseInt(noOfTimeBlockRemindMinutes);
                    } catch (Exception ignored) {
                    }
                    // Packs days, hours, minutes and the before-or-after keyword into one string
                    // with "#@708090123" between them. Example: days blank, hours "1", minutes
                    // "30" give 0, 1, 30 and BEFORE_TIMEBLOCK_START_TIME joined by that separator.
                    String value = reminderDays + "#@708090123" + reminderHours +
                            "#@708090123" + reminderMinutes + "#@708090123" +
                            remindOnOrBeforeOrAfterTimeblockStartTime;
                    attachment.time = value;
                    timeBlockExists = true;
                }
                // Absolute reminder. The date goes to attachment.value and the clock time to
                // attachment.time.
                if (!timeBlockExists) {
                    attachment.reminderType = reminder;
                    String remindTime = null;
                    if ("REMINDER_TYPE_ON_DATE".equalsIgnoreCase(reminder)) {
                        if ((customReminderDate != null) && !customReminderDate.isEmpty()) {
                            try {
                                // The custom date is formatted and then converted with
                                // parseToUtcDateTime. A rejected date fails the row but adds no
                                // line to uploadErrorFields, so no popup names it.
                                remindTime = DateTimeUtils.formatDate(DateParser.parse(customReminderDate, row.getCell(actionSheetColumnNamesAndIndexMap.get("CUSTOM REMINDER(DD-MMM-YYYY)"))));
                                remindTime = DateTimeUtils.parseToUtcDateTime(remindTime, null);
                            } catch (ParseException exe) {
                                FirebaseCrashlytics.getInstance().recordException(exe);
                                exe.printStackTrace();
                                doProcess = false;
                            }
                        } else {
                            uploadErrorFields.setReminderDateMissing(uploadErrorFields.getReminderDateMissing()
                                    .concat("CUSTOM REMINDER(DD-MMM-YYYY)")
                                    .concat(" ").concat(context.get().getString(R.string.is_missing_text)).concat(" for ")
                                    .concat(action.getName()).concat("\n"));
                            doProcess = false;
                        }
                    } else {
                        // Any other reminder keyword is turned into a date by
                        // DateTimeUtils.getReminderDate. A null result gives an empty value and
                        // does not fail the row.
                        Calendar c = DateTimeUtils.getReminderDate(reminder);
                        if (c != null) {
                            remindTime = DateTimeUtils.formatDate(c);
                        } else {
                            remindTime = "";
                        }
                    }
                    attachment.value = remindTime;
                    boolean remindTimeSet = true;
                    // Hour and minute are both required for absolute reminders except
                    // INTERVAL_REMINDER_TYPE. Each missing one adds its own error line.
                    if (((reminderTimeHour == null) || reminderTimeHour.isEmpty()) && !"INTERVAL_REMINDER_TYPE".equalsIgnoreCase(reminder)) {
                        remindTimeSet = false;
                        uploadErrorFields.setReminderHoursMissing(uploadErrorFields.getReminderHoursMissing()
                                .concat("REMINDER TIME (HOURS IN 24 HOURS FORMAT)")
                                .concat(" ").concat(context.get().getString(R.string.is_missing_text)).concat(" for ")
                                .concat(action.getName()).concat("\n"));
                        doProcess = false;
                    }
                    if (((reminderTimeMins == null) || reminderTimeMins.isEmpty()) && !"INTERVAL_REMINDER_TYPE".equalsIgnoreCase(reminder)) {
                        remindTimeSet = false;
                        uploadErrorFields.setReminderMinutesMissing(uploadErrorFields.getReminderMinutesMissing()
                                .concat("REMINDER TIME (MINUTES IN 24 HOURS FORMAT)")
                                .concat(" ").concat(context.get().getString(R.string.is_missing_text)).concat(" for ")
                                .concat(action.getName()).concat("\n"));
                        doProcess = false;
                    }
                    if (remindTimeSet) {
                        try {
                            // Single digits are left-padded: hours "9" and minutes "5" give
                            // "09:05", which DateTimeUtils.formatTimeLocal converts with all
                            // spaces removed. Any exception here is only recorded to Crashlytics,
                            // leaving attachment.time unset without failing the row.
                            reminderTimeHour = reminderTimeHour.trim().length() == 1 ? "0".concat(reminderTimeHour.trim()) : reminderTimeHour.trim();
                            reminderTimeMins = reminderTimeMins.trim().length() == 1 ? "0".concat(reminderTimeMins.trim()) : reminderTimeMins.trim();
                            remindTime = reminderTimeHour.concat(":").concat(reminderTimeMins);
                            attachment.time = remindTime != null ? DateTimeUtils.formatTimeLocal(remindTime.replaceAll(" ", "")) : "";
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
                attachmentHolders.add(attachment);
            }
            action.reminders = attachmentHolders;

            // Position defaults to the zero-based sheet row index. A POSITION value that
            // Integer.valueOf rejects, such as "2.5", throws out of this method, and the exception
            // ends the whole upload in doInBackground's catch.
            Integer positionValue = null;
            String position = extractCellValue("POSITION", actionSheetColumnNamesAndIndexMap,
                    row);
            positionValue = row.getRowNum();
            if ((position != null) && !position.isEmpty()) {
                positionValue = Integer.valueOf(position);
            }
            action.position = positionValue;

            // Only "Yes" in any case counts as done; any other text or a blank cell means not
            // done.
            action.done = "Yes".equalsIgnoreCase(extractCellValue("DONE",
                    actionSheetColumnNamesAndIndexMap, row));
            String actionDoneDate = extractCellValue("ACTION DONE DATE (DD-MMM-YYYY)",
                    actionSheetColumnNamesAndIndexMap, row);
            action.doneEvents = doneEvents;

            // A rejected done date fails the row without adding an error line.
            if ((actionDoneDate != null) && !actionDoneDate.isEmpty()) {
                try {
                    action.doneDate = (DateParser.parse(actionDoneDate,
                            row.getCell(actionSheetColumnNamesAndIndexMap.get("ACTION DONE DATE (DD-MMM-YYYY)"))));
                } catch (ParseException exe) {
                    exe.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(exe);
                    doProcess = false;
                }
            }

            // Checklist rows, and project-sheet rows whose TASK TYPE is a checklist, get their
            // items from the numbered CHECKLIST ITEM columns of the same sheet.
            if (("TASK_TYPE_CHECKLIST".equals(taskType)) || ("TASK_TYPE_CHECKLIST".equals(action.type))) {
                List<Task2> checklists = new ArrayList<>();
                // Count the checklist item columns of the sheet
                int noOfChecklistItems = 0;
                for (Map.Entry<String, Integer> eachColumnEntry : actionSheetColumnNamesAndIndexMap.entrySet()) {
                    // Counts the headers that start with "CHECKLIST ITEM " (the placeholder
                    // removed, trailing space kept). "IS CHECKLIST ITEM n DONE" starts with "IS"
                    // and is not counted. Example: headers CHECKLIST ITEM 1 to 3 give a count of
                    // 3.
                    if (eachColumnEntry.getKey() != null && eachColumnEntry.getKey().startsWith("CHECKLIST ITEM :subItemIndex"
                            .replaceAll(":subItemIndex", ""))) {
                        noOfChecklistItems++;
                    }
                }
                // Reads items 1 to the counted total by rebuilding each header name. Numbering
                // must be contiguous from 1; with headers 1, 2 and 5, the count is 3, so item 5 is
                // never read.
                for (int checkItemsItr = 1; checkItemsItr <= noOfChecklistItems; checkItemsItr++) {
                    Task2 action1 = new Task2();
                    String checkListItem = extractCellValue("CHECKLIST ITEM :subItemIndex".replaceAll(":subItemIndex",
                            String.valueOf(checkItemsItr)), actionSheetColumnNamesAndIndexMap, row);
                    if ((checkListItem != null) && !checkListItem.isEmpty()) {
                        action1.setName(checkListItem);
                        action1.setType("TASK_TYPE_SINGLE_TASK");
                        boolean isCheckListItemDone = "Yes".equalsIgnoreCase(extractCellValue("IS CHECKLIST ITEM :subItemIndex DONE".replaceAll(":subItemIndex",
                                String.valueOf(checkItemsItr)), actionSheetColumnNamesAndIndexMap, row));
                        // An item is done when its own DONE column says Yes or the whole checklist
                        // row is done.
                        if (isCheckListItemDone || action.done) {
                            action1.done = true;
                        }
                        // Item positions follow the parent's. Example: a parent at position 4
                        // gives items 1 to 3 positions 5, 6 and 7.
                        action1.setPosition(action.position + checkItemsItr);
                        checklists.add(action1);
                    }
                }
                action.setSubActions(checklists);
            }
            // A failed row returns null and flags its sheet type. Its error lines stay in
            // uploadErrorFields for populateActionDto to show.
            if (doProcess) {
                return action;
            } else {
                if ("TASK_TYPE_SINGLE_TASK".equals(taskType)) {
                    areSingleActionsPartiallyProccessed = true;
                } else {
                    if ("TASK_TYPE_PROJECT".equals(taskType)) {
                        areProjectsPartiallyProccessed = true;
                    } else {
                        if ("TASK_TYPE_CHECKLIST".equals(taskType)) {
                            areCheckListsPartiallyProccessed = true;
                        }
                    }
                }
                return null;
            }

        }
    }

    /**
     * Reads row 0 of a sheet into a header map. getStringCellValue throws for a numeric header
     * cell, and the exception ends the upload in doInBackground. With duplicate titles after
     * upper-casing, the later column wins.
     */
    private void populateColumnNamesAndIndexMap(final Sheet sheet, Map<String, Integer>
            columnNamesAndIndexMap) {
        //Fetch the header columns and its index
        Row columnRows = sheet.getRow(0);
        if (columnRows != null) {
            Iterator<org.apache.poi.ss.usermodel.Cell> cells = columnRows.cellIterator();
            while (cells.hasNext()) {
                org.apache.poi.ss.usermodel.Cell cell = cells.next();
                columnNamesAndIndexMap.put(cell.getStringCellValue().toUpperCase(), cell.getColumnIndex());
            }
        } else {
            // Without a header row the map stays empty, so every extractCellValue on that sheet
            // returns null and its rows parse as blank.
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    displayErrorPopupWindow(context.get().getString(R.string
                            .error_in_sheet).concat(sheet.getSheetName()), context.get().getString(R.string.column_headers_missing));
                }
            });
        }
    }

    /**
     * Groups config values under their column titles, skipping the header row and null rows.
     */
    private void populateColumnNamesAndValues(Sheet configSheet, Map<Integer, String>
            configSheetColumnNamesAndIndexMap, Map<String, List<String>> configNameAndValuesMap) {
        if ((configSheet != null)) {
            // Row indexes are visited from 1 up to the physical row count, which is the number of
            // rows present rather than the last row index.
            final int rowCount = configSheet.getPhysicalNumberOfRows();
            for (int rowItr = 0; rowItr < rowCount; rowItr++) {
                //ignore first row
                if (rowItr == 0) {
                    continue;
                }
                Row eachConfigRow = configSheet.getRow(rowItr);
                if (eachConfigRow == null) {
                    continue;
                }
                Iterator<org.apache.poi.ss.usermodel.Cell> cells = eachConfigRow.cellIterator();
                while (cells.hasNext()) {
                    org.apache.poi.ss.usermodel.Cell cell = cells.next();
                    // A cell in a column without a header is filed under a null key, which HashMap
                    // allows.
                    if (configNameAndValuesMap.containsKey(configSheetColumnNamesAndIndexMap.get(cell.getColumnIndex()))) {
                        configNameAndValuesMap.get(configSheetColumnNamesAndIndexMap.get(cell.getColumnIndex())).add(readValueFromCell(cell));
                    } else {
                        List<String> values = new ArrayList<>();
                        values.add(readValueFromCell(cell));
                        configNameAndValuesMap.put(configSheetColumnNamesAndIndexMap.get(cell
                                .getColumnIndex()), values);
                    }
                }
            }
        }
    }

    /**
     * Builds goals from the GOALS sheet. A null sheet gives null, which doInBackground treats as a
     * sheet with no rows. A goal with a rejected start date is dropped and flags the sheet.
     */
    private List<GoalItem> populateGoalsDto() {
        List<GoalItem> goals = null;
        if (goalsSheet != null) {
            goals = new ArrayList<>();
            // Row indexes are visited from 1 up to the physical row count, as in the config
            // reader.
            final int rowCount = goalsSheet.getPhysicalNumberOfRows();
            if (rowCount > 0) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) goalSheetView.findViewById(R.id.progressBarName))
                                .setText(goalsSheet.getSheetName().concat(" ").concat(context
                                        .get().getString(R
                                        .string.sheet_validating)));
                    }
                });
            }
            for (int rowItr = 0; rowItr < rowCount; rowItr++) {
                //ignore first row
                if (rowItr == 0) {
                    continue;
                }
                Row eachGoalRow = goalsSheet.getRow(rowItr);
                boolean doProcess = true;
                // The GOAL NAME value is required. Rows without one are skipped silently, like
                // blank rows.
                String roleName = extractCellValue("GOAL NAME", goalsSheetColumnNamesAndIndexMap,
                        eachGoalRow);
                if (!checkIfRowIsEmpty(eachGoalRow) && (roleName != null) && !roleName.isEmpty()) {
                    GoalItem eachGoal = new GoalItem();
                    eachGoal.name = roleName;
                    String associatedRoles = extractCellValue("ROLE NAME",
                            goalsSheetColumnNamesAndIndexMap,
                            eachGoalRow);
                    eachGoal.roleName = associatedRoles;
                    eachGoal.roleId = 0;
                    eachGoal.type = extractCellValue("GOAL TYPE",
                            goalsSheetColumnNamesAndIndexMap, eachGoalRow);
                    String startDate = extractCellValue("GOAL START DATE(DD-MMM-YYYY)",
                            goalsSheetColumnNamesAndIndexMap, eachGoalRow);
                    if ((startDate != null) && !startDate.isEmpty()) {
                        // A rejected start date drops this goal and sets
                        // areGoalsPartiallyProccessed, but no error line or popup is produced for
                        // it.
                        try {
                            eachGoal.startDate = DateParser.parse(startDate, eachGoalRow.getCell(goalsSheetColumnNamesAndIndexMap

                                    .get("GOAL START DATE(DD-MMM-YYYY)")));
                        } catch (ParseException exe) {
                            exe.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(exe);
                            doProcess = false;
                        }
                    }

                    String specific = extractCellValue("SPECIFIC(WHAT?)",
                            goalsSheetColumnNamesAndIndexMap, eachGoalRow);
                    eachGoal.specific = specific;
                    String measurable = extractCellValue("MEASURABLE(HOW " +
                                    "MUCH/MANY" +
                                    "?)",
                            goalsSheetColumnNamesAndIndexMap, eachGoalRow);
                    eachGoal.measurable = measurable;
                    String achievable = extractCellValue("ACHIEVABLE(HOW?)",
                            goalsSheetColumnNamesAndIndexMap, eachGoalRow);
                    eachGoal.achievable = achievable;
                    String relevant =
                            extractCellValue("RELEVANT(WHY?)", goalsSheetColumnNamesAndIndexMap,
                                    eachGoalRow);
                    eachGoal.relevant = relevant;
                    String timebound =
                            extractCellValue("TIME-BOUND(WHEN?)", goalsSheetColumnNamesAndIndexMap,
                                    eachGoalRow);
                    eachGoal.timeBound = timebound;
                    String position = extractCellValue("POSITION", goalsSheetColumnNamesAndIndexMap,
                            eachGoalRow);
                    // Position defaults to the sheet row index. A POSITION that Integer.valueOf
                    // rejects throws and ends the whole upload.
                    eachGoal.position = (position != null) && !position.isEmpty() ?
                            Integer.valueOf(position) : rowItr;
                    eachGoal.completed = "Yes".equalsIgnoreCase(extractCellValue("GOAL COMPLETED",
                            goalsSheetColumnNamesAndIndexMap,
                            eachGoalRow));
                    // Favourite is stored as 1 for "Yes" in any case and 0 otherwise.
                    eachGoal.favourite = "Yes".equalsIgnoreCase(extractCellValue("MARK AS FAVOURITE",
                            goalsSheetColumnNamesAndIndexMap,
                            eachGoalRow)) ? 1 : 0;
                    if (doProcess) {
                        goals.add(eachGoal);
                    } else {
                        areGoalsPartiallyProccessed = true;
                    }
                }
            }
        }
        // Final status for the goals sheet: the red alert icon when a goal was dropped, otherwise
        // the label only, with the done icon left to showAddGoalsResults.
        if (areGoalsPartiallyProccessed) {
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    MaterialTextView textView = goalSheetView.findViewById(R.id.progressBarName);
                    ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) goalSheetView
                            .findViewById(R.id.progressBar);
                    View initialStatusView = (View) goalSheetView.findViewById(R
                            .id.initialStatus);
                    View finalStatusView = goalSheetView.findViewById(R
                            .id.finalStatus);
                    progressBar.setVisibility(View.GONE);
                    initialStatusView.setVisibility(View.VISIBLE);
                    finalStatusView.setVisibility(View.VISIBLE);
                    finalStatusView.setBackgroundResource(R.drawable.ic_alert_icon_red);
                    textView.setText(goalsSheet.getSheetName()
                            .concat(" ").concat(context.get().getString(R.string.sheet_validation_error)));
                }
            });
        }else{
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    ((MaterialTextView) goalSheetView.findViewById(R.id.progressBarName))
                            .setText(
                                    goalsSheet.getSheetName().concat(" ").concat(context
                                            .get().getString(R
                                            .string.sheet_validating_completed)));
                }
            });
        }
        return goals;
    }

    /**
     * Builds purpose statements from the PURPOSE sheet. It has no validation and no
     * partially-processed flag, so its success callback always shows the done icon.
     */
    private List<ReportOptions> populatePurposeDto() {
        List<ReportOptions> purposes = null;
        if (purposeSheet != null) {
            purposes = new ArrayList<>();
            final int rowCount = purposeSheet.getPhysicalNumberOfRows();
            if (rowCount > 0) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) purposeSheetView.findViewById(R.id.progressBarName))
                                .setText(purposeSheet.getSheetName().concat(" ").concat(context
                                        .get().getString(R
                                        .string.sheet_validating)));
                    }
                });
            }
            for (int rowItr = 0; rowItr < rowCount; rowItr++) {
                //ignore first row
                if (rowItr == 0) {
                    continue;
                }
                Row eachRoleRow = purposeSheet.getRow(rowItr);
                if (!checkIfRowIsEmpty(eachRoleRow)) {
                    ReportOptions eachPurpose = new ReportOptions();
                    String purposeStatement = extractCellValue("PURPOSE STATEMENT",
                            purposeSheetColumnNamesAndIndexMap,
                            eachRoleRow);
                    eachPurpose.label = purposeStatement;
                    // Each purpose is marked clear-and-save, unlike the other sheets, where
                    // doInBackground marks only the first item.
                    eachPurpose.markClearAndSave();
                    purposes.add(eachPurpose);
                }
            }
        }
        // The completed label is posted even when no row was found.
        parentActivity.get().runOnUiThread(new Runnable() {
            public void run() {
                ((MaterialTextView) purposeSheetView.findViewById(R.id.progressBarName))
                        .setText(purposeSheet.getSheetName().concat(" ")
                                .concat(context.get().getString(R.string.sheet_validating_completed)));
            }
        });
        return purposes;
    }

    /**
     * Builds roles from the ROLES sheet and enforces the default-role rules. Broken rules flag the
     * sheet, but the roles list is still returned and saved.
     */
    private List<RoleItem> populateRolesDto() {
        List<RoleItem> roles = null;
        String defaultError = "";
        int noOfDefaultRoles = 0;
        String completedDefault = "";
        if (rolesSheet != null) {
            roles = new ArrayList<>();
            final int rowCount = rolesSheet.getPhysicalNumberOfRows();
            if (rowCount > 0) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) roleSheetView.findViewById(R.id.progressBarName))
                                .setText(rolesSheet.getSheetName().concat(" ").concat(context
                                        .get().getString(R
                                        .string.sheet_validating)));
                    }
                });
            }

            for (int rowItr = 0; rowItr < rowCount; rowItr++) {
                //ignore first row
                if (rowItr == 0) {
                    continue;
                }
                Row eachRoleRow = rolesSheet.getRow(rowItr);
                String name = extractCellValue("ROLE NAME", rolesSheetColumnNamesAndIndexMap,
                        eachRoleRow);
                if (!checkIfRowIsEmpty(eachRoleRow) && (name != null) && !name.isEmpty()) {
                    boolean isDefault = "Yes".equalsIgnoreCase(extractCellValue("IS DEFAULT ROLE", rolesSheetColumnNamesAndIndexMap, eachRoleRow));
                    if (isDefault) {
                        // Exactly one default role is allowed. The second default ends the loop:
                        // roles read before it are kept and later rows are never read. Example:
                        // rows A (default), B, C (default), D give [A, B] and an error.
                        if (++noOfDefaultRoles == 2) {
                            defaultError = "";
                            defaultError = defaultError.concat("IS DEFAULT ROLE").concat(" ")
                                    .concat(context.get().getString(R.string.cant_be_more_than_one))
                                    .concat("\n");
                            break;
                        }
                    }
                    RoleItem eachRole = new RoleItem();
                    eachRole.name = name;
                    String description = extractCellValue("ROLE DESCRIPTION",
                            rolesSheetColumnNamesAndIndexMap,
                            eachRoleRow);
                    eachRole.description = description;
                    String position = extractCellValue("POSITION", rolesSheetColumnNamesAndIndexMap,
                            eachRoleRow);
                    eachRole.position = (position != null) && !position.isEmpty() ?
                            Integer.valueOf(position) : rowItr;

                    int isCompleted = "Yes".equalsIgnoreCase(extractCellValue("ROLE COMPLETED",
                            rolesSheetColumnNamesAndIndexMap,
                            eachRoleRow)) ? 1 : 0;
                    // A default role cannot be completed. It is stored as not completed and an
                    // error line is added.
                    if (isCompleted == 1 && isDefault) {
                        completedDefault = completedDefault.concat("IS DEFAULT ROLE").concat(" ")
                                .concat(context.get().getString(R.string.cant_be_marked_as_completed)).concat(" for ")
                                .concat(eachRole.name).concat("\n");
                        eachRole.completed = 0;
                    } else {
                        eachRole.completed = isCompleted;
                    }
                    if (isDefault) {
                        // A default role is marked with kind DEFAULT.
                        eachRole.kind = "DEFAULT";
                    }
                    roles.add(eachRole);
                }
            }
        }
        // Sheet-level role errors. Each sets the flag and raises its own popup; the list is still
        // returned.
        if (!defaultError.isEmpty()) {
            areRolesPartiallyProccessed = true;
            final String defaultErrorMsg = defaultError;
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    displayErrorPopupWindow(context
                                    .get().getString(R
                                    .string.error_in_sheet)
                                    .concat(rolesSheet.getSheetName()),
                            defaultErrorMsg);
                }
            });
        }
        // No default role at all is also an error, including for a sheet with no data rows.
        if (noOfDefaultRoles == 0) {
            areRolesPartiallyProccessed = true;
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    displayErrorPopupWindow(context
                                    .get().getString(R
                                    .string.error_in_sheet)
                                    .concat(rolesSheet.getSheetName()),
                            context.get().getString(R.string.atleast_one_default_should_be_set));
                }
            });
        }
        if (!completedDefault.isEmpty()) {
            areRolesPartiallyProccessed = true;
            final String defaultErrorMsg = completedDefault;
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    displayErrorPopupWindow(context
                                    .get().getString(R
                                    .string.error_in_sheet)
                                    .concat(rolesSheet.getSheetName()),
                            defaultErrorMsg);
                }
            });
        }

        // The red alert icon is shown when any role rule was broken; otherwise only the label
        // changes, with the done icon left to showAddPRolesResults.
        if (areRolesPartiallyProccessed) {
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    MaterialTextView textView = roleSheetView.findViewById(R.id.progressBarName);
                    ContentLoadingProgressBar progressBar = roleSheetView
                            .findViewById(R.id.progressBar);
                    View initialStatusView = (View) roleSheetView.findViewById(R
                            .id.initialStatus);
                    View finalStatusView = (View) roleSheetView.findViewById(R
                            .id.finalStatus);
                    progressBar.setVisibility(View.GONE);
                    initialStatusView.setVisibility(View.VISIBLE);
                    finalStatusView.setVisibility(View.VISIBLE);
                    finalStatusView.setBackgroundResource(R.drawable.ic_alert_icon_red);
                    textView.setText(rolesSheet.getSheetName()
                            .concat(" ").concat(context.get().getString(R.string.sheet_validation_error)));
                }
            });
        } else{
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    ((MaterialTextView) roleSheetView.findViewById(R.id.progressBarName))
                            .setText(
                                    rolesSheet.getSheetName().concat(" ").concat(context
                                            .get().getString(R
                                            .string.sheet_validating_completed)));
                }
            });
        }
        return roles;
    }

    /**
     * Builds timeblocks from the LABELS OR TIME-BLOCKS sheet. It requires exactly one default and
     * exactly one hit timeblock, converts times from 24-hour to 12-hour form, and marks the first
     * item clear-and-save. A null sheet gives null and only updates the status row.
     */
    private List<TimeblockItem> populateTimeblocks() {
        List<TimeblockItem> timeblocks = null;
        String defaultError = "", hitError = "";
        int noOfDefaultTimeBlocks = 0, noOfHitTimeBlocks = 0;
        String completedDefault = "";
        if (timeblockSheet != null) {
            timeblocks = new ArrayList<>();
            final int rowCount = timeblockSheet.getPhysicalNumberOfRows();
            if (rowCount > 0) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) timeblockSheetView.findViewById(R.id.progressBarName))
                                .setText(timeblockSheet.getSheetName().concat(" ").concat(context
                                        .get().getString(R
                                        .string.sheet_validating)));
                    }
                });
            }

            String invalidHitError = "";
            String startTimeError = "";
            String endTimeError = "";

            for (int rowItr = 0; rowItr < rowCount; rowItr++) {
                //ignore first row
                if (rowItr == 0) {
                    continue;
                }
                Row eachTimeblockRow = timeblockSheet.getRow(rowItr);
                String blockName = extractCellValue("LABEL OR TIME-BLOCK NAME",
                        timeblockSheetColumnNamesAndIndexMap,
                        eachTimeblockRow);
                if (!checkIfRowIsEmpty(eachTimeblockRow) && (blockName != null) && !blockName.isEmpty()) {
                    TimeblockItem eachTimeblock = new TimeblockItem();
                    eachTimeblock.name = blockName;
                    boolean isDefault = "Yes".equalsIgnoreCase(extractCellValue("IS DEFAULT",
                            timeblockSheetColumnNamesAndIndexMap, eachTimeblockRow));
                    if (isDefault) {
                        // A second default ends the loop; timeblocks read before it are kept.
                        if (++noOfDefaultTimeBlocks == 2) {
                            defaultError = "";
                            defaultError = defaultError.concat("IS DEFAULT").concat(" ")
                                    .concat(context.get().getString(R.string.cant_be_more_than_one))
                                    .concat("\n");
                            break;
                        }
                    }
                    boolean isHitTimeBlock =
                            "Yes".equalsIgnoreCase(extractCellValue("IS HIT TIME-BLOCK",
                                    timeblockSheetColumnNamesAndIndexMap, eachTimeblockRow));
                    if (isHitTimeBlock) {
                        // Likewise a second hit timeblock ends the loop. Both counters cover only
                        // the rows read before the break.
                        if (++noOfHitTimeBlocks == 2) {
                            hitError = "";
                            hitError = hitError.concat("IS HIT TIME-BLOCK").concat(" ")
                                    .concat(context.get().getString(R.string.cant_be_more_than_one))
                                    .concat("\n");
                            break;
                        }
                    }
                    String startTime = extractCellValue("TIME-BLOCK START TIME " +
                                    "(24 HOURS FORMAT)", timeblockSheetColumnNamesAndIndexMap,
                            eachTimeblockRow);
                    String endTime = extractCellValue("TIME-BLOCK END TIME(24 HOURS FORMAT)",
                            timeblockSheetColumnNamesAndIndexMap, eachTimeblockRow);
                    boolean doProcess = true;
                    // Times are converted only for non-default rows with both times present. A
                    // time that DateTimeUtils.toTwelveHourTime rejects drops the row, flags the
                    // sheet and adds a line to startTimeError or endTimeError.
                    if ((startTime != null) && !startTime.isEmpty() && (endTime != null) && !endTime.isEmpty() && !isDefault) {
                        try {
                            eachTimeblock.startTime = DateTimeUtils.toTwelveHourTime(startTime);
                        } catch (ParseException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            doProcess = false;
                            startTimeError = startTimeError.concat("TIME-BLOCK START TIME (24 HOURS FORMAT)")
                                    .concat(" ").concat(context.get().getString(R.string.is_invalid)).concat(" for ")
                                    .concat(eachTimeblock.name).concat("\n");
                        }
                        try {
                            eachTimeblock.endTime = DateTimeUtils.toTwelveHourTime(endTime);
                        } catch (ParseException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            doProcess = false;
                            endTimeError = endTimeError.concat("TIME-BLOCK END TIME(24 HOURS FORMAT)")
                                    .concat(" ").concat(context.get().getString(R.string.is_invalid)).concat(" for ")
                                    .concat(eachTimeblock.name).concat("\n");
                        }
                    } else if (isHitTimeBlock && (((startTime == null) || startTime.isEmpty()) || ((endTime == null) || endTime.isEmpty()))) {
                        invalidHitError = "";
                        invalidHitError = invalidHitError.concat("IS HIT TIME-BLOCK").concat(" ")
                                .concat(context.get().getString(R.string.timeclock_time_not_set))
                                .concat("\n");
                        break;
                    }

                    boolean isActive = "Yes".equalsIgnoreCase(extractCellValue("IS ACTIVE",
                            timeblockSheetColumnNamesAndIndexMap, eachTimeblockRow));
                    // A default timeblock must be active. An inactive one adds an error line and
                    // is stored as inactive.
                    if (!isActive && isDefault) {
                        completedDefault = completedDefault.concat("IS DEFAULT").concat(" ")
                                .concat(context.get().getString(R.string.cant_be_marked_as_inactive)).concat(" for ")
                                .concat(eachTimeblock.name).concat("\n");
                        eachTimeblock.active = false;
                    } else {
                        eachTimeblock.active = isActive;
                    }
                    String position =
                            extractCellValue("POSITION", timeblockSheetColumnNamesAndIndexMap,
                                    eachTimeblockRow);
                    eachTimeblock.position = (position != null) && !position.isEmpty() ?
                            Integer.valueOf(position) : rowItr;
                    // The default row always becomes the all-day timeblock, which the task parser
                    // uses as its fallback time block.
                    if (isDefault) {
                        eachTimeblock.startTime = "TIME_BLOCK_ALL_DAY";
                        eachTimeblock.endTime = "TIME_BLOCK_ALL_DAY";
                        eachTimeblock.timed = false;
                    } else {
                        eachTimeblock.timed = true;
                    }

                    eachTimeblock.hit = isHitTimeBlock;
                    // The hit timeblock is the one given kind DEFAULT.
                    if (isHitTimeBlock) {
                        eachTimeblock.kind = "DEFAULT";
                    }

                    if (doProcess)
                        timeblocks.add(eachTimeblock);
                    else {
                        areTimeblocksPartiallyProccessed = true;
                    }
                }
            }
            // Sheet-level timeblock errors. Each sets the flag and raises its own popup.
            if (!defaultError.isEmpty()) {
                areTimeblocksPartiallyProccessed = true;
                final String defaultErrorMsg = defaultError;
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(timeblockSheet.getSheetName()),
                                defaultErrorMsg);
                    }
                });
            }
            if (noOfDefaultTimeBlocks == 0) {
                areTimeblocksPartiallyProccessed = true;
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(timeblockSheet.getSheetName()),
                                context.get().getString(R.string.atleast_one_default_should_be_set));
                    }
                });
            }

            if (!hitError.isEmpty()) {
                areTimeblocksPartiallyProccessed = true;
                final String hitErrorMsg = hitError;
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(timeblockSheet.getSheetName()),
                                hitErrorMsg);
                    }
                });
            }

            if (noOfHitTimeBlocks == 0) {
                areTimeblocksPartiallyProccessed = true;
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(timeblockSheet.getSheetName()),
                                context.get().getString(R.string.atleast_one_hit_should_be_set));
                    }
                });
            }

            if (!invalidHitError.isEmpty()) {
                areTimeblocksPartiallyProccessed = true;
                final String errorMsg = invalidHitError;
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(timeblockSheet.getSheetName()),
                                errorMsg);
                    }
                });
            }

            if (!completedDefault.isEmpty()) {
                areTimeblocksPartiallyProccessed = true;
                final String errorMsg = completedDefault;
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(timeblockSheet.getSheetName()),
                                errorMsg);
                    }
                });
            }

            // Status label and icon for the timeblock sheet, posted before the time-conversion
            // popups below.
            if (areTimeblocksPartiallyProccessed) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        MaterialTextView textView = timeblockSheetView.findViewById(R.id.progressBarName);
                        ContentLoadingProgressBar progressBar = timeblockSheetView
                                .findViewById(R.id.progressBar);
                        View initialStatusView = (View) timeblockSheetView.findViewById(R
                                .id.initialStatus);
                        View finalStatusView = (View) timeblockSheetView.findViewById
                                (R
                                        .id.finalStatus);
                        progressBar.setVisibility(View.GONE);
                        initialStatusView.setVisibility(View.VISIBLE);
                        finalStatusView.setVisibility(View.VISIBLE);
                        finalStatusView.setBackgroundResource(R.drawable.ic_alert_icon_red);
                        textView.setText(timeblockSheet.getSheetName()
                                .concat(" ").concat(context.get().getString(R.string.sheet_validation_error)));
                    }
                });
            }else{
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) timeblockSheetView.findViewById(R.id.progressBarName))
                                .setText(
                                        timeblockSheet.getSheetName().concat(" ")
                                                .concat(context.get().getString(R.string.sheet_validating_completed)));
                    }
                });
            }

            // Start and end time errors are shown separately. The rows behind them already set the
            // flag through doProcess.
            if (!startTimeError.isEmpty()) {
                final String errorMsg = startTimeError;
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(timeblockSheet.getSheetName()),
                                errorMsg);
                    }
                });
            }

            if (!endTimeError.isEmpty()) {
                final String errorMsg = endTimeError;
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R
                                        .string.error_in_sheet)
                                        .concat(timeblockSheet.getSheetName()),
                                errorMsg);
                    }
                });
            }
        }

        if (timeblocks != null) {

            // UI posts run in order, so this processing-started label replaces the
            // validation-completed text posted just above.
            if (!areTimeblocksPartiallyProccessed) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) timeblockSheetView.findViewById(R.id.progressBarName))
                                .setText(timeblockSheet.getSheetName().concat(" ").concat
                                        (context.get().getString(R.string.sheet_processing_started)));
                    }
                });
            }
            // An empty sheet still sends one placeholder with EMPTY_FRWD, so the save task can
            // clear the old data. Otherwise the first timeblock carries the clear-and-save mode.
            if (timeblocks.size() == 0) {
                TimeblockItem timeblock = new TimeblockItem();
                timeblock.requestMode =
                        "CLEAR_AND_SAVE_ALL_FOR_REPORT";
                timeblock.forwardMode = "EMPTY_FRWD";
                timeblocks.add(timeblock);
            } else {
                timeblocks.get(0).requestMode =
                        "CLEAR_AND_SAVE_ALL_FOR_REPORT";
            }
        } else {
            // Reached only when the sheet is null. The row reports no rows processed and, unless
            // flagged, shows the done icon.
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    MaterialTextView textView = timeblockSheetView.findViewById(R.id.progressBarName);
                    ContentLoadingProgressBar progressBar = timeblockSheetView
                            .findViewById(R.id.progressBar);
                    View initialStatusView = (View) timeblockSheetView.findViewById(R
                            .id.initialStatus);
                    View finalStatusView = (View) timeblockSheetView.findViewById
                            (R
                                    .id.finalStatus);
                    if (!areTimeblocksPartiallyProccessed) {
                        progressBar.setVisibility(View.GONE);
                        initialStatusView.setVisibility(View.INVISIBLE);
                        finalStatusView.setVisibility(View.VISIBLE);
                        finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
                    }
                    textView.setText(timeblockSheet.getSheetName().concat(" ")
                            .concat(context.get().getString(R
                                    .string
                                    .sheet_processed_no_row)));
                }
            });
        }
        return timeblocks;
    }

    /**
     * DataFormatter returns the text a spreadsheet would display. A null cell gives "", and a
     * formula cell without an evaluator gives its formula text.
     */
    private String readValueFromCell(Cell cell) {
        DataFormatter formatter = new DataFormatter();
        String value = formatter.formatCellValue(cell);
        return value;
    }

    /**
     * Starts the save task for one task-sheet list. actions always has at least one item here,
     * because doInBackground adds a placeholder to empty lists.
     */
    private void saveActions(final List<Task2> actions, boolean doSave, final Sheet
            actionSheet, final View actionSheetView) {
        ActionSaveTask actionSaveTask = new ActionSaveTask(context.get(), false, this);
        List<AsyncTask> goalsAndTimeblocksThreadList = new ArrayList<>();
        goalsAndTimeblocksThreadList.add(goalThread);
        goalsAndTimeblocksThreadList.add(timeblockThread);
        // The first action carries the goal and timeblock save tasks it depends on, so
        // saveTimeblocks and saveGoals must run before this. A sheet they skipped leaves a null
        // entry in the list.
        actions.get(0).dependentThreads = goalsAndTimeblocksThreadList;
        AsyncTask actionThread = actionSaveTask.execute(actions.toArray(new Task2[actions.size()]));
        allThreads.add(actionThread);
        // doSave receives the sheet's partially-processed flag, so the processing-started label
        // appears only for sheets in which every row passed.
        if (!doSave) {
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    ((MaterialTextView) actionSheetView.findViewById(R.id.progressBarName))
                            .setText(actionSheet.getSheetName().concat(" ").concat(context
                                    .get().getString(R
                                    .string.sheet_processing_started)));
                }
            });
        }
    }

    /**
     * Starts the goal save task. The first goal carries roleThread, so saveRoles must run first.
     */
    private void saveGoals(final List<GoalItem> goals) {
        GoalSaveTask goalSaveTask = new GoalSaveTask(context.get(), false, this);
        List<AsyncTask> rolesThreadList = new ArrayList<>();
        rolesThreadList.add(roleThread);
        goals.get(0).tasks = rolesThreadList;
        AsyncTask goalThrd = goalSaveTask.execute(goals.toArray(new GoalItem[goals.size()]));
        this.goalThread = goalThrd;
        allThreads.add(goalThread);
        if (!areGoalsPartiallyProccessed) {
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    ((MaterialTextView) goalSheetView.findViewById(R.id.progressBarName))
                            .setText(goalsSheet.getSheetName().concat(" ").concat(context
                                    .get().getString(R
                                    .string.sheet_processing_started)));
                }
            });
        }
    }

    /**
     * Starts the purpose save task with no dependencies and always updates the label.
     */
    private void savePurpose(final List<ReportOptions> purposes) {
        AsyncTask purposeThread = new AddPurposeStatementTask(context.get(),
                false, this).execute(purposes.toArray(new ReportOptions[purposes.size()]));
        allThreads.add(purposeThread);
        parentActivity.get().runOnUiThread(new Runnable() {
            public void run() {
                ((MaterialTextView) purposeSheetView.findViewById(R.id.progressBarName))
                        .setText(purposeSheet.getSheetName().concat(" ").concat(context.get()
                                .getString(R
                                        .string.sheet_processing_started)));
            }
        });
    }

    /**
     * Starts the role save task and stores it in roleThread for saveGoals.
     */
    private void saveRoles(final List<RoleItem> roles) {
        AsyncTask saveRoleThread =
                new SaveRoleTask(context.get(), false, this).execute(roles.toArray(new RoleItem[roles.size()]));
        this.roleThread = saveRoleThread;
        allThreads.add(roleThread);
        if (!areRolesPartiallyProccessed) {
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    ((MaterialTextView) roleSheetView.findViewById(R.id.progressBarName))
                            .setText(rolesSheet.getSheetName().concat(" ").concat(context.get()
                                    .getString(R
                                            .string.sheet_processing_started)));
                }
            });
        }
    }

    /**
     * Starts the timeblock save task and stores it in timeblockThread for saveActions; the label
     * was already set by populateTimeblocks.
     */
    private void saveTimeblocks(final List<TimeblockItem> timeblocks) {
        AsyncTask timeblockThrd = new TimeblockSaveTask(context.get(), false, this)
                .execute(timeblocks.toArray(new TimeblockItem[timeblocks.size()]));
        this.timeblockThread = timeblockThrd;
        allThreads.add(timeblockThread);
    }

    /**
     * Runs on the UI thread before doInBackground. It registers this task for cancellation and,
     * when progress is wanted, builds the dialog with one status row per readable sheet. The rows
     * appear in the order roles, goals, timeblocks, purpose, tasks, checklists, projects, each
     * starting with a loading label.
     */
    @Override
    public void onPreExecute() {
        allThreads.add(this);
        if (showProgress && this.context.get() != null) {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this.context.get());

            inflater =
                    (LayoutInflater) this.context.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View progressBarView = inflater.inflate(R.layout.vertical_progress_bar_layout, null);
            progressBarContainer = (LinearLayout) progressBarView.findViewById(R.id.progress_bar_container);

            roleSheetView =
                    inflater.inflate(R.layout.upload_progressbar_layout_items, null);
            ((MaterialTextView) roleSheetView.findViewById(R.id.progressBarName)).setText(context.get().getString(R.string.loading_text).concat(" ").concat
                    ("ROLES".toLowerCase()).concat(" sheet."));
            progressBarContainer.addView(roleSheetView);

            goalSheetView =
                    inflater.inflate(R.layout.upload_progressbar_layout_items, null);
            ((MaterialTextView) goalSheetView.findViewById(R.id.progressBarName)).setText(context.get().getString(R.string.loading_text).concat(" ").concat("GOALS".toLowerCase()).concat(" sheet."));
            progressBarContainer.addView(goalSheetView);

            timeblockSheetView =
                    inflater.inflate(R.layout.upload_progressbar_layout_items, null);
            ((MaterialTextView) timeblockSheetView.findViewById(R.id.progressBarName)).setText(context.get().getString(R.string.loading_text).concat(" ")
                    .concat("LABELS OR TIME-BLOCKS".toLowerCase()).concat(" sheet."));
            progressBarContainer.addView(timeblockSheetView);

            purposeSheetView =
                    inflater.inflate(R.layout.upload_progressbar_layout_items, null);
            ((MaterialTextView) purposeSheetView.findViewById(R.id.progressBarName)).setText(context.get().getString(R.string.loading_text).concat(" ")
                    .concat("PURPOSE".toLowerCase()).concat(" sheet."));
            progressBarContainer.addView(purposeSheetView);

            singleActionSheetView =
                    inflater.inflate(R.layout.upload_progressbar_layout_items, null);
            ((MaterialTextView) singleActionSheetView.findViewById(R.id.progressBarName)).setText(context.get().getString(R.string.loading_text).concat(" ")
                    .concat("TASKS".toLowerCase()).concat(" sheet."));
            progressBarContainer.addView(singleActionSheetView);

            checklistSheetView =
                    inflater.inflate(R.layout.upload_progressbar_layout_items, null);
            ((MaterialTextView) checklistSheetView.findViewById(R.id.progressBarName)).setText(context.get().getString(R.string.loading_text).concat(" ")
                    .concat("CHECKLISTS".toLowerCase()).concat(" sheet."));
            progressBarContainer.addView(checklistSheetView);

            projectSheetView = inflater.inflate(R.layout.upload_progressbar_layout_items, null);
            ((MaterialTextView) projectSheetView.findViewById(R.id.progressBarName)).setText(context.get().getString(R.string.loading_text).concat(" ")
                    .concat("PROJECTS".toLowerCase()).concat(" sheet."));
            progressBarContainer.addView(projectSheetView);

            alertDialogBuilder.setView(progressBarView);
            alertDialogBuilder.setCancelable(false);

            dialog = alertDialogBuilder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIcon(R.drawable.ic_file_download_appbar_24dp);
            dialog.setTitle(context.get().getString(R.string.upload_excel_btn_text));
            // The listener given here is a placeholder. The real one is set on the button after
            // show, which keeps a click from closing the dialog at once.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    context.get().getString(R.string.force_close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            // Dismissal after a normal finish or a close calls onReset on the listener. A
            // dismissal during force close cancels this task instead.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!isForceClose)
                        alarmRegisterStatusListner.get().onReset();
                    else
                        cancel(true);
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
            //Display dialog
            if (!parentActivity.get().isDestroyed())
                dialog.show();

            // Set after show, because getButton returns null before then. Replacing the click
            // listener stops the dialog from dismissing itself, so the confirmation can decide.
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialAlertDialogBuilder(context.get()).setTitle(context.get().getString(R.string.force_close))
                            .setMessage(context.get().getString(R.string.force_close_warning_message))
                            .setPositiveButton(android.R.string.yes, new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The flag is set before dismissal so the dismiss listener
                                    // cancels this task rather than reporting a reset. Cancelling
                                    // with interruption also breaks the latch wait in
                                    // doInBackground.
                                    isForceClose = true;
                                    for (AsyncTask task : allThreads) {
                                        task.cancel(true);
                                    }
                                    AppUtils.dismissDialogSafely(dialog);
                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).setIcon(R.drawable.ic_dialog_alert).setCancelable(false).show();
                }
            });
        }
        assetManager = this.context.get().getAssets();
    }

    /**
     * Updates the status row for the saved task sheet named by actionType. It touches views
     * directly, so it must be invoked on the main thread. An id of -2 marks an empty sheet and any
     * other negative id a failure; a success shows the done icon only when the sheet had no failed
     * rows.
     */
    @Override
    public void showAddActionResults(String requestId, long id, long goalId, String goalName,
                                     String actionType, boolean isActionDoneForTheDay,
                                     long actionId, long timeblockId,
                                     boolean isPurposeAligned) {
        if ("TASK_TYPE_SINGLE_TASK".equals(actionType)) {
            MaterialTextView textView = singleActionSheetView.findViewById(R.id.progressBarName);
            ContentLoadingProgressBar progressBar = singleActionSheetView
                    .findViewById(R.id.progressBar);
            View initialStatusView = singleActionSheetView.findViewById(R
                    .id.initialStatus);
            View finalStatusView = singleActionSheetView.findViewById(R
                    .id.finalStatus);
            // Empty-sheet results show both status views without setting a new icon.
            if (id == -2) {
                textView.setText(singleActionSheet.getSheetName().concat(" ").concat(context.get()
                        .getString(R
                                .string
                                .sheet_processing_ignored_sheet_empty)));
                progressBar.setVisibility(View.GONE);
                initialStatusView.setVisibility(View.VISIBLE);
                finalStatusView.setVisibility(View.VISIBLE);
            } else {
                // A failed save shows the red icon and a popup, which also clears isSuccess.
                if (id < 0) {
                    textView.setText(singleActionSheet.getSheetName().concat(" ").concat(context
                            .get().getString(R
                                    .string.sheet_processing_is_failed)));
                    progressBar.setVisibility(View.GONE);
                    initialStatusView.setVisibility(View.VISIBLE);
                    finalStatusView.setVisibility(View.VISIBLE);
                    finalStatusView.setBackgroundResource(R.drawable.ic_alert_icon_red);
                    displayErrorPopupWindow(context
                                    .get().getString(R
                                    .string.error_in_sheet)
                                    .concat(singleActionSheet.getSheetName()),
                            context.get().getString(R.string.sheet_processing_is_failed));
                } else {
                    if (!areSingleActionsPartiallyProccessed) {
                        progressBar.setVisibility(View.GONE);
                        initialStatusView.setVisibility(View.INVISIBLE);
                        finalStatusView.setVisibility(View.VISIBLE);
                        finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
                        textView.setText(singleActionSheet.getSheetName().concat(" ").concat(context
                                .get().getString(R
                                        .string.sheet_processing_is_successfull)));
                    }
                }
            }
        } else if ("TASK_TYPE_CHECKLIST".equals(actionType)) {
            MaterialTextView textView = checklistSheetView.findViewById(R.id.progressBarName);
            ContentLoadingProgressBar progressBar = checklistSheetView
                    .findViewById(R.id.progressBar);
            View initialStatusView = checklistSheetView.findViewById(R
                    .id.initialStatus);
            View finalStatusView = checklistSheetView.findViewById(R
                    .id.finalStatus);
            if (id == -2) {
                textView.setText(checkListsSheet.getSheetName().concat(" ").concat(context.get()
                        .getString(R
                                .string
                                .sheet_processing_ignored_sheet_empty)));
                progressBar.setVisibility(View.GONE);
                initialStatusView.setVisibility(View.VISIBLE);
                finalStatusView.setVisibility(View.VISIBLE);
            } else {
                if (id < 0) {
                    textView.setText(checkListsSheet.getSheetName().concat(" ").concat(context.get()
                            .getString(R
                                    .string.sheet_processing_is_failed)));
                    progressBar.setVisibility(View.GONE);
                    initialStatusView.setVisibility(View.VISIBLE);
                    finalStatusView.setVisibility(View.VISIBLE);
                    finalStatusView.setBackgroundResource(R.drawable.ic_alert_icon_red);
                    displayErrorPopupWindow(context
                                    .get().getString(R
                                    .string.error_in_sheet)
                                    .concat(checkListsSheet.getSheetName()),
                            context.get().getString(R.string.sheet_processing_is_failed));
                } else {
                    if (!areCheckListsPartiallyProccessed) {
                        progressBar.setVisibility(View.GONE);
                        initialStatusView.setVisibility(View.INVISIBLE);
                        finalStatusView.setVisibility(View.VISIBLE);
                        finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
                        textView.setText(checkListsSheet.getSheetName().concat(" ").concat(context
                                .get().getString(R
                                        .string.sheet_processing_is_successfull)));
                    }
                }
            }
        } else if ("TASK_TYPE_PROJECT".equals(actionType)) {
            MaterialTextView textView = projectSheetView.findViewById(R.id.progressBarName);
            ContentLoadingProgressBar progressBar = projectSheetView.findViewById(R.id.progressBar);
            View initialStatusView = projectSheetView.findViewById(R
                    .id.initialStatus);
            View finalStatusView = projectSheetView.findViewById(R
                    .id.finalStatus);
            if (id == -2) {
                textView.setText(projectsSheet.getSheetName().concat(" ").concat(context.get()
                        .getString(R
                                .string
                                .sheet_processing_ignored_sheet_empty)));
                progressBar.setVisibility(View.GONE);
                initialStatusView.setVisibility(View.VISIBLE);
                finalStatusView.setVisibility(View.VISIBLE);
            } else {
                if (id < 0) {
                    textView.setText(projectsSheet.getSheetName().concat(" ").concat(context.get()
                            .getString
                                    (R.string.sheet_processing_is_failed)));
                    progressBar.setVisibility(View.GONE);
                    initialStatusView.setVisibility(View.VISIBLE);
                    finalStatusView.setVisibility(View.VISIBLE);
                    finalStatusView.setBackgroundResource(R.drawable.ic_alert_icon_red);
                    displayErrorPopupWindow(context
                                    .get().getString(R
                                    .string.error_in_sheet)
                                    .concat(projectsSheet.getSheetName()),
                            context.get().getString(R.string.sheet_processing_is_failed));
                } else {
                    if (!areProjectsPartiallyProccessed) {
                        progressBar.setVisibility(View.GONE);
                        initialStatusView.setVisibility(View.INVISIBLE);
                        finalStatusView.setVisibility(View.VISIBLE);
                        finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
                        textView.setText(projectsSheet.getSheetName().concat(" ").concat(context
                                .get().getString(R
                                        .string.sheet_processing_is_successfull)));
                    }
                }
            }
        }
        // Each call spends one latch count, whatever the type, standing for one task sheet
        // finished.
        countDownLatch.countDown();
    }

    /**
     * Goal save result. A negative id shows the failure icon and a goal failure popup; otherwise
     * the done icon appears unless a goal was dropped. It counts down once.
     */
    @Override
    public void showAddGoalsResults(String requestId, long id, long goalId) {
        MaterialTextView textView = goalSheetView.findViewById(R.id.progressBarName);
        ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) goalSheetView
                .findViewById(R.id.progressBar);
        View initialStatusView = goalSheetView.findViewById(R
                .id.initialStatus);
        View finalStatusView = goalSheetView.findViewById(R
                .id.finalStatus);
        if (id < 0) {
            textView.setText(goalsSheet.getSheetName().concat(" ").concat(context
                    .get().getString(R
                            .string.sheet_processing_is_failed)));
            progressBar.setVisibility(View.GONE);
            initialStatusView.setVisibility(View.VISIBLE);
            finalStatusView.setVisibility(View.VISIBLE);
            finalStatusView.setBackgroundResource(R.drawable.ic_alert_icon_red);
            displayErrorPopupWindow(context
                            .get().getString(R
                            .string.error_in_sheet)
                            .concat(goalsSheet.getSheetName()),
                    context.get().getString(R.string.goal_save_failure_text));
        } else {
            if (!areGoalsPartiallyProccessed) {
                progressBar.setVisibility(View.GONE);
                initialStatusView.setVisibility(View.INVISIBLE);
                finalStatusView.setVisibility(View.VISIBLE);
                finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
                textView.setText(goalsSheet.getSheetName().concat(" ").concat(context.get()
                        .getString(R
                                .string.sheet_processing_is_successfull)));
            }
        }
        countDownLatch.countDown();
    }

    /**
     * Timeblock save result. Unlike the other callbacks it posts its view changes with
     * runOnUiThread, while the latch count is spent right away on the calling thread.
     */
    @Override
    public void showAddNewTimeblockResult(long id, String name, String startTime, String
            endTime, String days, String note, int position, boolean isHitTimeblock,
                                          boolean repeatInNextDay, String alarmType, String
                                                  punctuation, int alarmHours) {
        if (id < 0) {
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    MaterialTextView textView = timeblockSheetView.findViewById(R.id.progressBarName);
                    ContentLoadingProgressBar progressBar = timeblockSheetView
                            .findViewById(R.id.progressBar);
                    View initialStatusView = (View) timeblockSheetView.findViewById(R
                            .id.initialStatus);
                    View finalStatusView = (View) timeblockSheetView.findViewById
                            (R
                                    .id
                                    .finalStatus);
                    textView.setText(timeblockSheet.getSheetName().concat(" ")
                            .concat(context.get().getString(R.string
                                    .sheet_processing_is_failed)));
                    progressBar.setVisibility(View.GONE);
                    initialStatusView.setVisibility(View.VISIBLE);
                    finalStatusView.setVisibility(View.VISIBLE);
                    finalStatusView.setBackgroundResource(R.drawable.ic_alert_icon_red);
                    displayErrorPopupWindow(context
                                    .get().getString(R
                                    .string.error_in_sheet)
                                    .concat(timeblockSheet.getSheetName()),
                            context.get().getString(R.string.timeblock_save_failure_text));
                }
            });
        } else {
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    MaterialTextView textView = timeblockSheetView.findViewById(R.id.progressBarName);
                    ContentLoadingProgressBar progressBar = timeblockSheetView
                            .findViewById(R.id.progressBar);
                    View initialStatusView = (View) timeblockSheetView.findViewById(R
                            .id.initialStatus);
                    View finalStatusView = timeblockSheetView.findViewById
                            (R
                                    .id
                                    .finalStatus);
                    if (!areTimeblocksPartiallyProccessed) {
                        progressBar.setVisibility(View.GONE);
                        initialStatusView.setVisibility(View.INVISIBLE);
                        finalStatusView.setVisibility(View.VISIBLE);
                        finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
                        textView.setText(timeblockSheet.getSheetName().concat(" ")
                                .concat(context.get().getString(R.string
                                        .sheet_processing_is_successfull)));
                    }
                }
            });
        }
        countDownLatch.countDown();
    }

    /**
     * Role save result, with the same icon and popup rules as goals.
     */
    @Override
    public void showAddPRolesResults(String requestId, long id, long roleId) {
        MaterialTextView textView = roleSheetView.findViewById(R.id.progressBarName);
        ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) roleSheetView
                .findViewById(R.id.progressBar);
        View initialStatusView = (View) roleSheetView.findViewById(R
                .id.initialStatus);
        View finalStatusView = (View) roleSheetView.findViewById(R
                .id.finalStatus);
        if (id < 0) {
            textView.setText(rolesSheet.getSheetName().concat(" ").concat(context.get()
                    .getString
                            (R.string.sheet_processing_is_failed)));
            progressBar.setVisibility(View.GONE);
            initialStatusView.setVisibility(View.VISIBLE);
            finalStatusView.setVisibility(View.VISIBLE);
            finalStatusView.setBackgroundResource(R.drawable.ic_alert_icon_red);
            displayErrorPopupWindow(context
                            .get().getString(R
                            .string.error_in_sheet)
                            .concat(rolesSheet.getSheetName()),
                    context.get().getString(R.string.role_save_failure_text));
        } else {
            if (!areRolesPartiallyProccessed) {
                progressBar.setVisibility(View.GONE);
                initialStatusView.setVisibility(View.INVISIBLE);
                finalStatusView.setVisibility(View.VISIBLE);
                finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
                textView.setText(rolesSheet.getSheetName().concat(" ").concat(context.get()
                        .getString(R
                                .string.sheet_processing_is_successfull)));
            }
        }
        countDownLatch.countDown();
    }

    /**
     * Purpose save result. The purpose sheet has no partially-processed flag, so any non-negative
     * id shows the done icon.
     */
    @Override
    public void showAddPurposeStatementResults(long id) {
        MaterialTextView textView = purposeSheetView.findViewById(R.id.progressBarName);
        ContentLoadingProgressBar progressBar = purposeSheetView
                .findViewById(R.id.progressBar);
        View initialStatusView = (View) purposeSheetView.findViewById(R
                .id.initialStatus);
        View finalStatusView = (View) purposeSheetView.findViewById(R
                .id.finalStatus);
        if (id < 0) {
            textView.setText(purposeSheet.getSheetName().concat(" ").concat(context.get()
                    .getString(R
                            .string.sheet_processing_is_failed)));
            progressBar.setVisibility(View.GONE);
            initialStatusView.setVisibility(View.VISIBLE);
            finalStatusView.setVisibility(View.VISIBLE);
            finalStatusView.setBackgroundResource(R.drawable.ic_alert_icon_red);
            displayErrorPopupWindow(context
                            .get().getString(R
                            .string.error_in_sheet)
                            .concat(purposeSheet.getSheetName()),
                    context.get().getString(R.string.purpose_save_failure_text));
        } else {
            progressBar.setVisibility(View.GONE);
            initialStatusView.setVisibility(View.INVISIBLE);
            finalStatusView.setVisibility(View.VISIBLE);
            finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
            textView.setText(purposeSheet.getSheetName().concat(" ").concat(context.get()
                    .getString(R
                            .string.sheet_processing_is_successfull)));
        }
        countDownLatch.countDown();
    }

    /**
     * Runs the whole import off the UI thread. It opens the workbook, checks that all sheets are
     * present, parses the sheets in dependency order, starts the save tasks and waits on the
     * latch. Any exception ends the run with an error popup. A cancelled run returns null,
     * otherwise isSuccess.
     */
    @Override
    public AtomicBoolean doInBackground(Void... voids) {
        try {
            // Only "xls" and "xlsx" in any case open a workbook. Any other type leaves workbook
            // null, the next line throws, and the catch below shows the exception's message.
            if (fileType.equalsIgnoreCase("xls"))
                workbook = new HSSFWorkbook(inputStream);
            else if (fileType.equalsIgnoreCase("xlsx"))
                workbook = new XSSFWorkbook(inputStream);
            int executionLimit = workbook.getNumberOfSheets();
            //Check whether all sheet names given are valid
            Map<String, Integer> sheetNamesAndIndexMap = new HashMap<>();
            // Sheet names are upper-cased, so "roles" or "Roles" both match ROLES.
            for (int itr = 0; itr < executionLimit; itr++) {
                sheetNamesAndIndexMap.put(workbook.getSheetName(itr).toUpperCase(), itr);
            }
            // A missing sheet throws with its name in the message. isForceClose is set first, so
            // that when the catch dismisses the dialog the listener cancels this task instead of
            // calling onReset.
            if (sheetNamesAndIndexMap.get("LABELS OR TIME-BLOCKS") == null) {
                isForceClose = true;
                throw new RuntimeException(context.get().getString(R
                        .string.invalid_sheet_name).concat(" ").concat("LABELS OR TIME-BLOCKS"));
            } else {
                //Fetch timeblock sheet and populate the columns and index map
                timeblockSheet = workbook.getSheetAt(sheetNamesAndIndexMap.get("LABELS OR TIME-BLOCKS"));
                populateColumnNamesAndIndexMap(timeblockSheet, timeblockSheetColumnNamesAndIndexMap);
                noOfReadableSheets++;
            }
            if (sheetNamesAndIndexMap.get("ROLES") == null) {
                isForceClose = true;
                throw new RuntimeException(context.get().getString(R
                        .string.invalid_sheet_name).concat(" ").concat("ROLES"));
            } else {
                //Fetch roles sheet and populate the columns and index map
                rolesSheet = workbook.getSheetAt(sheetNamesAndIndexMap.get("ROLES"));
                populateColumnNamesAndIndexMap(rolesSheet, rolesSheetColumnNamesAndIndexMap);
                noOfReadableSheets++;
            }

            if (sheetNamesAndIndexMap.get("GOALS") == null) {
                isForceClose = true;
                throw new RuntimeException(context.get().getString(R
                        .string.invalid_sheet_name).concat(" ").concat("GOALS"));
            } else {
                //Fetch goals sheet and populate the columns and index map
                goalsSheet = workbook.getSheetAt(sheetNamesAndIndexMap.get("GOALS"));
                populateColumnNamesAndIndexMap(goalsSheet, goalsSheetColumnNamesAndIndexMap);
                noOfReadableSheets++;

            }

            if (sheetNamesAndIndexMap.get("PURPOSE") == null) {
                isForceClose = true;
                throw new RuntimeException(context.get().getString(R
                        .string.invalid_sheet_name).concat(" ").concat("PURPOSE"));
            } else {
                //Fetch purpose sheet and populate the columns and index map
                purposeSheet = workbook.getSheetAt(sheetNamesAndIndexMap.get("PURPOSE"));
                populateColumnNamesAndIndexMap(purposeSheet, purposeSheetColumnNamesAndIndexMap);
                noOfReadableSheets++;
            }

            if (sheetNamesAndIndexMap.get("TASKS") == null) {
                isForceClose = true;
                throw new RuntimeException(context.get().getString(R
                        .string.invalid_sheet_name).concat(" ").concat("TASKS"));
            } else {
                //Fetch tasks sheet and populate the columns and index map
                singleActionSheet = workbook.getSheetAt(sheetNamesAndIndexMap.get("TASKS"));
                populateColumnNamesAndIndexMap(singleActionSheet, singleActionSheetColumnNamesAndIndexMap);
                noOfReadableSheets++;
            }

            if (sheetNamesAndIndexMap.get("PROJECTS") == null) {
                isForceClose = true;
                throw new RuntimeException(context.get().getString(R
                        .string.invalid_sheet_name).concat(" ").concat("PROJECTS"));
            } else {
                //Fetch projects sheet and populate the columns and index map
                projectsSheet = workbook.getSheetAt(sheetNamesAndIndexMap.get("PROJECTS"));
                populateColumnNamesAndIndexMap(projectsSheet, projectSheetColumnNamesAndIndexMap);
                noOfReadableSheets++;
            }

            if (sheetNamesAndIndexMap.get("CHECKLISTS") == null) {
                isForceClose = true;
                throw new RuntimeException(context.get().getString(R
                        .string.invalid_sheet_name).concat(" ").concat("CHECKLISTS"));
            } else {
                //Fetch checklist sheet and populate the columns and index map
                checkListsSheet = workbook.getSheetAt(sheetNamesAndIndexMap.get("CHECKLISTS"));
                populateColumnNamesAndIndexMap(checkListsSheet,
                        checklistSheetColumnNamesAndIndexMap);
                noOfReadableSheets++;
            }

            if (sheetNamesAndIndexMap.get("CONFIG") == null) {
                isForceClose = true;
                throw new RuntimeException(context.get().getString(R
                        .string.invalid_sheet_name).concat(" ").concat("CONFIG"));
            } else {
                //Fetch config sheet and populate the columns and index map
                configSheet = workbook.getSheetAt(sheetNamesAndIndexMap.get("CONFIG"));
                // CONFIG has no status row and no latch count. Its header map is built here with
                // index keys, and its values are collected straight away.
                Row configNameRows = configSheet.getRow(0);
                if (configNameRows != null) {
                    Iterator<org.apache.poi.ss.usermodel.Cell> cells = configNameRows.cellIterator();
                    while (cells.hasNext()) {
                        org.apache.poi.ss.usermodel.Cell cell = cells.next();
                        configSheetColumnNamesAndIndexMap.put(cell.getColumnIndex(), cell.getStringCellValue().toUpperCase());
                    }
                }
                populateColumnNamesAndValues(configSheet, configSheetColumnNamesAndIndexMap,
                        configNameAndValuesMap);
            }

            // Seven counts, one per data sheet, since the sheet checks above guarantee all seven
            // exist.
            countDownLatch = new CountDownLatch(noOfReadableSheets);

            // Timeblocks are parsed first because task rows need them to resolve time blocks and
            // reminder start times.
            List<TimeblockItem> timeblocks = populateTimeblocks();

            // A sheet with no list will have no save callback, so its count is spent here.
            if (timeblocks == null) {
                countDownLatch.countDown();
            }

            List<RoleItem> roles = populateRolesDto();
            //Populate a placeholder role if role sheet was blank while retrieving from excel.
            if (roles != null) {
                // An empty role sheet still sends a placeholder marked clear-and-save and empty.
                // Otherwise only the first role carries the clear-and-save mark.
                if (roles.size() == 0) {
                    RoleItem noRole = new RoleItem();
                    noRole.markClearAndSave();
                    noRole.markEmpty();
                    roles.add(noRole);
                } else {
                    roles.get(0).markClearAndSave();
                }
            } else {
                // Reached only when the roles sheet is null. The row reports no rows processed and
                // the count is spent directly.
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) roleSheetView.findViewById(R.id.progressBarName))
                                .setText(rolesSheet.getSheetName().concat(" ").concat(context
                                        .get().getString(R
                                        .string.sheet_processed_no_row)));
                        ContentLoadingProgressBar progressBar = roleSheetView
                                .findViewById(R.id.progressBar);
                        View initialStatusView = roleSheetView
                                .findViewById(R.id
                                        .initialStatus);
                        View finalStatusView = roleSheetView
                                .findViewById(R
                                        .id.finalStatus);
                        if (!areRolesPartiallyProccessed) {
                            progressBar.setVisibility(View.GONE);
                            initialStatusView.setVisibility(View.INVISIBLE);
                            finalStatusView.setVisibility(View.VISIBLE);
                            finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
                        }
                    }
                });
                countDownLatch.countDown();
            }

            List<GoalItem> goals = populateGoalsDto();
            //Populate no goal if goal sheet was blank while retrieving from excel.
            if (goals != null) {
                if (goals.size() == 0) {
                    GoalItem noGoal = new GoalItem();
                    noGoal.markClearAndSave();
                    noGoal.markEmpty();
                    goals.add(noGoal);
                } else {
                    goals.get(0).markClearAndSave();
                }
            } else {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) goalSheetView.findViewById(R.id.progressBarName))
                                .setText(goalsSheet.getSheetName().concat(" ").concat(context
                                        .get().getString(R
                                        .string.sheet_processed_no_row)));
                        ContentLoadingProgressBar progressBar = goalSheetView
                                .findViewById(R.id.progressBar);
                        View initialStatusView = goalSheetView
                                .findViewById(R.id
                                        .initialStatus);
                        View finalStatusView = goalSheetView
                                .findViewById(R
                                        .id.finalStatus);
                        if (!areGoalsPartiallyProccessed) {
                            progressBar.setVisibility(View.GONE);
                            initialStatusView.setVisibility(View.INVISIBLE);
                            finalStatusView.setVisibility(View.VISIBLE);
                            finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
                        }
                    }
                });
                countDownLatch.countDown();
            }

            List<ReportOptions> purposes = populatePurposeDto();
            //Populate no purpose if purpose sheet was blank while retrieving from excel.
            if (purposes != null) {
                // Purposes need no else branch, because populatePurposeDto already marks every
                // item clear-and-save.
                if (purposes.size() == 0) {
                    ReportOptions noPurpose = new ReportOptions();
                    noPurpose.markClearAndSave();
                    noPurpose.markEmpty();
                    purposes.add(noPurpose);
                }
            } else {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) purposeSheetView.findViewById(R.id.progressBarName))
                                .setText(purposeSheet.getSheetName().concat(" ").concat(context
                                        .get().getString(R
                                        .string.sheet_processed_no_row)));
                        ContentLoadingProgressBar progressBar = purposeSheetView
                                .findViewById(R.id.progressBar);
                        View initialStatusView = purposeSheetView
                                .findViewById(R.id
                                        .initialStatus);
                        View finalStatusView = purposeSheetView
                                .findViewById(R
                                        .id.finalStatus);
                        progressBar.setVisibility(View.GONE);
                        initialStatusView.setVisibility(View.INVISIBLE);
                        finalStatusView.setVisibility(View.VISIBLE);
                        finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
                    }
                });
                countDownLatch.countDown();
            }

            List<Task2> singleActions = populateActionDto("TASK_TYPE_SINGLE_TASK",
                    singleActionSheet, singleActionSheetView, singleActionSheetColumnNamesAndIndexMap,
                    timeblocks);
            //Populate no task if task sheet was blank while retrieving from excel.
            if (singleActions != null) {
                // Empty task sheets send a typed placeholder with EMPTY_FRWD. Otherwise the first
                // item is marked clear-and-save, and its type is set to the sheet's type.
                if (singleActions.size() == 0) {
                    Task2 noAction = new Task2();
                    noAction.setRequestMode("CLEAR_AND_SAVE_ALL_FOR_REPORT");
                    noAction.setForwardMode("EMPTY_FRWD");
                    noAction.setType("TASK_TYPE_SINGLE_TASK");
                    singleActions.add(noAction);
                } else {
                    singleActions.get(0).setRequestMode("CLEAR_AND_SAVE_ALL_FOR_REPORT");
                    singleActions.get(0).setType("TASK_TYPE_SINGLE_TASK");
                }
            } else {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) singleActionSheetView.findViewById(R.id.progressBarName))
                                .setText(singleActionSheet.getSheetName().concat(" ").concat(context
                                        .get().getString(R
                                        .string.sheet_processed_no_row)));
                        ContentLoadingProgressBar progressBar = singleActionSheetView
                                .findViewById(R.id.progressBar);
                        View initialStatusView = singleActionSheetView
                                .findViewById(R.id
                                        .initialStatus);
                        View finalStatusView = singleActionSheetView
                                .findViewById(R
                                        .id.finalStatus);
                        if (!areSingleActionsPartiallyProccessed) {
                            progressBar.setVisibility(View.GONE);
                            initialStatusView.setVisibility(View.INVISIBLE);
                            finalStatusView.setVisibility(View.VISIBLE);
                            finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
                        }
                    }
                });
                countDownLatch.countDown();
            }

            List<Task2> checklists = populateActionDto("TASK_TYPE_CHECKLIST",
                    checkListsSheet, checklistSheetView, checklistSheetColumnNamesAndIndexMap, timeblocks);
            //Populate no checklist if checklist sheet was blank while retrieving from excel.
            if (checklists != null) {
                if (checklists.size() == 0) {
                    Task2 noAction = new Task2();
                    noAction.setRequestMode("CLEAR_AND_SAVE_ALL_FOR_REPORT");
                    noAction.setForwardMode("EMPTY_FRWD");
                    noAction.setType("TASK_TYPE_CHECKLIST");
                    checklists.add(noAction);
                } else {
                    checklists.get(0).setRequestMode("CLEAR_AND_SAVE_ALL_FOR_REPORT");
                    checklists.get(0).setType("TASK_TYPE_CHECKLIST");
                }
            } else {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) checklistSheetView.findViewById(R.id.progressBarName))
                                .setText(checkListsSheet.getSheetName().concat(" ").concat(context
                                        .get().getString(R
                                        .string.sheet_processed_no_row)));
                        ContentLoadingProgressBar progressBar = checklistSheetView
                                .findViewById(R.id.progressBar);
                        View initialStatusView = checklistSheetView
                                .findViewById(R.id
                                        .initialStatus);
                        View finalStatusView = checklistSheetView
                                .findViewById(R
                                        .id.finalStatus);
                        if (!areCheckListsPartiallyProccessed) {
                            progressBar.setVisibility(View.GONE);
                            initialStatusView.setVisibility(View.INVISIBLE);
                            finalStatusView.setVisibility(View.VISIBLE);
                            finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
                        }
                    }
                });
                countDownLatch.countDown();
            }

            List<Task2> projects = populateActionDto("TASK_TYPE_PROJECT", projectsSheet,
                    projectSheetView, projectSheetColumnNamesAndIndexMap, timeblocks);
            //Populate no project if project sheet was blank while retrieving from excel.
            if (projects != null) {
                if (projects.size() == 0) {
                    Task2 noAction = new Task2();
                    noAction.setRequestMode("CLEAR_AND_SAVE_ALL_FOR_REPORT");
                    noAction.setForwardMode("EMPTY_FRWD");
                    noAction.setType("TASK_TYPE_PROJECT");
                    projects.add(noAction);
                } else {
                    // On the project sheet this overwrites the first row's TASK TYPE, so it is
                    // always saved as a project even if its row named a checklist or single task.
                    projects.get(0).setRequestMode("CLEAR_AND_SAVE_ALL_FOR_REPORT");
                    projects.get(0).setType("TASK_TYPE_PROJECT");
                }
            } else {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        ((MaterialTextView) projectSheetView.findViewById(R.id.progressBarName))
                                .setText(projectsSheet.getSheetName().concat(" ").concat(context
                                        .get().getString(R
                                        .string.sheet_processed_no_row)));
                        ContentLoadingProgressBar progressBar = projectSheetView
                                .findViewById(R.id.progressBar);
                        View initialStatusView = projectSheetView
                                .findViewById(R.id
                                        .initialStatus);
                        View finalStatusView = projectSheetView
                                .findViewById(R
                                        .id.finalStatus);
                        if (!areProjectsPartiallyProccessed) {
                            progressBar.setVisibility(View.GONE);
                            initialStatusView.setVisibility(View.INVISIBLE);
                            finalStatusView.setVisibility(View.VISIBLE);
                            finalStatusView.setBackgroundResource(R.drawable.ic_done_icon);
                        }
                    }
                });
                countDownLatch.countDown();
            }


            // Save order matters: roles before goals, and goals and timeblocks before the task
            // sheets, because later tasks take the earlier task handles as dependencies.
            if (timeblocks != null) {
                saveTimeblocks(timeblocks);
            }
            if (roles != null) {
                saveRoles(roles);
            }
            if (goals != null) {
                saveGoals(goals);
            }
            if (purposes != null) {
                savePurpose(purposes);
            }
            if (singleActions != null) {
                saveActions(singleActions, areSingleActionsPartiallyProccessed,
                        singleActionSheet, singleActionSheetView);
            }
            if (checklists != null) {
                saveActions(checklists, areCheckListsPartiallyProccessed,
                        checkListsSheet, checklistSheetView);
            }
            if (projects != null) {
                saveActions(projects, areProjectsPartiallyProccessed,
                        projectsSheet, projectSheetView);
            }

            // Returns false after ten minutes. Cancelling this task with interruption makes await
            // throw InterruptedException instead, which the catch reports as cancelled.
            boolean isTerminatedNormally =
                    countDownLatch.await(10, TimeUnit.MINUTES);

            // After the wait, the force-close button becomes Close. Its click closes the workbook
            // and stream and dismisses the dialog, and the dismiss listener then calls onReset.
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(context.get().getString(R.string.close));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (workbook != null) {
                                        try {
                                            workbook.close();
                                        } catch (IOException exe) {
                                            exe.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(exe);
                                            parentActivity.get().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    displayErrorPopupWindow(null, exe.getMessage());
                                                }
                                            });
                                        }
                                        if (inputStream != null) {
                                            try {
                                                inputStream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    }
                                    AppUtils.dismissDialogSafely(dialog);
                                }
                            }
                    );
                }
            });


            // On timeout, a popup is shown and every task in allThreads is cancelled. This task is
            // among them, so doInBackground returns null.
            if (!isTerminatedNormally) {
                parentActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        displayErrorPopupWindow(context
                                        .get().getString(R.string.time_out),
                                context.get().getString(R.string.time_out_waiting_for_resp));
                    }
                });
                for (AsyncTask task : allThreads) {
                    task.cancel(true);
                }
                AppUtils.dismissDialogSafely(dialog);
            }
        } catch (Exception e) {
            // Handle exceptions
            e.printStackTrace();
            // Any failure, such as a missing sheet, an unreadable file, a bad POSITION or a
            // numeric header cell, is logged and its resources are released before the popup.
            FirebaseCrashlytics.getInstance().recordException(e);
            // Close the workbook and inputStream to release resources
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (IOException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                    parentActivity.get().runOnUiThread(new Runnable() {
                        public void run() {
                            displayErrorPopupWindow(null, ex.getMessage());
                        }
                    });
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e1);
                    }
                }
            }

            // Handle and display the exception
            e.printStackTrace();
            parentActivity.get().runOnUiThread(new Runnable() {
                public void run() {
                    // An interruption during the latch wait comes from cancellation, so it gets
                    // the cancelled message instead of the exception text. A null message falls
                    // back to the generic error text.
                    if (e instanceof InterruptedException) {
                        displayErrorPopupWindow(context
                                        .get().getString(R.string.cancelled),
                                context.get().getString(R.string.upload_interrupted_msg));
                    } else {
                        displayErrorPopupWindow(null, e.getMessage());
                    }
                }
            });


            // Dismiss progress dialog
            AppUtils.dismissDialogSafely(dialog);
        } finally {
            // Close the workbook and inputStream in the finally block
            if (workbook != null) {
                // Runs on every path, so the workbook and stream are closed even after a normal
                // wait.
                try {
                    workbook.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    parentActivity.get().runOnUiThread(new Runnable() {
                        public void run() {
                            displayErrorPopupWindow(null, e.getMessage());
                        }
                    });
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }
        // A cancelled task returns null. AsyncTask then calls onCancelled rather than
        // onPostExecute.
        if (isCancelled()) {
            return null;
        } else {
            return isSuccess;
        }

    }

    /**
     * Reports success with a toast and sets RESULT_OK with IS_UPLOAD_SUCCESS true, but only if no
     * error popup cleared isSuccess during the run. A false result shows nothing more here, since
     * the popups were already shown. The input stream is closed in every case.
     */
    @Override
    public void onPostExecute(AtomicBoolean isSuccess) {
        if (isSuccess == null) {
            displayErrorPopupWindow(context
                            .get().getString(R.string.cancelled),
                    context.get().getString(R.string.upload_interrupted_msg));
        } else if (isSuccess.get()) {
            AppUtils.showShortToast(parentActivity.get(),
                    context.get().getString(R.string.upload_excel_btn_text).concat(" ").concat(context.get().getString(R.string.successful_text)));

            Intent i = new Intent();
            i.putExtra("IS_UPLOAD_SUCCESS", true);
            parentActivity.get().setResult(Activity.RESULT_OK, i);
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException exe) {
                FirebaseCrashlytics.getInstance().recordException(exe);
                exe.printStackTrace();
            }
        }
    }

    /**
     * The remaining callbacks are required by the implemented view interfaces and do nothing
     * during an upload; only the add-result callbacks above update progress and spend latch
     * counts.
     */
    @Override
    public void showAllTimeblocks(List<TimeblockItem> timeBlocks) {
    }

    @Override
    public void showUpdateTimeblockResults(String requestId, int id, long timeBlockId) {
    }

    @Override
    public void showDeleteTimeblockResults(String requestId, int status) {

    }

    @Override
    public void showActionDeleted(long id, long position) {
    }

    @Override
    public void validateActionCompletion(int i, long goalId, boolean isCompleted, String goalName) {
    }

    @Override
    public void showActionUndone(long id, long goalId, int timeBlockPosition, String timeblockName) {
    }

    @Override
    public void showActionDone(long id, long goalId, int timeBlockPosition, String timeblockName) {
    }

    @Override
    public void showAppConfigServiceResults(String id, String value, String position, String action
            , int configType, boolean isDrawerConfig) {

    }

    @Override
    public void showConfigAddUpdateDeleteStatus(long id, String value, String position, String
            configName) {

    }

    @Override
    public void updateActionRecylcerViewAdapter(String requestId, String recyclerViewName, String
            title, List<ListItem> actions, String actionType) {

    }

    @Override
    public void applyNotificationSettings(List<SyncRecord> syncRecords) {

    }

    @Override
    public void updateActionTimeblockViewModel(long goalId, String timeblockName, List<ListItem> actions, int totalNoOfActions) {

    }

    @Override
    public void showActionDetails(Task2 action) {

    }

    @Override
    public void showHitTimeblockDetails(List<TimeblockItem> timeblocks) {

    }

    @Override
    public void showCopyActionResults(String requestId, long id, long goalId, String goalName, String
            actionType, boolean isActionDoneForTheDay, long actionId, long timeblockId) {

    }

    @Override
    public void showPurposeStatement(int purposeStatementId, String purposeStatement) {

    }

    @Override
    public void populateActiveGoalsMap(GoalItem goal) {

    }

    @Override
    public void showActionDoneEvents(long actionId, String goalName) {

    }

    @Override
    public void updateActionTimeblockViewModels(List<Long> goalIds, String timeblockName,
                                                List<ListItem> actions, int
                                                        totalNoOfActions, int actionSelectionType,
                                                int actionDoneByPlannerType) {

    }

    @Override
    public void updateSubItemStatus(String requestId, long parentId, long subId, String
            subTaskName, String colorId, boolean isDone) {

    }

    @Override
    public void showGoalDetails(long id, String goalName, String goalType,
                                String goalStartDate, String positionTitle, String associatedRoles,
                                String specific, String measurable, long anonymous, String
                                        achievable,
                                String relevant, int goalRepeat, int syncWithGoogle) {

    }

    @Override
    public void showRoleDetails(long id, String roleName, String roleDescription, String
            address, int syncWithGoogle) {

    }

    @Override
    public void updateRoleGoalRecyclerAdapterForOperationType(long id, long parentId, String
            operationType, List<ListItem> roles1Goals, Trip.Segment trip) {

    }

    @Override
    public void updateRoleGoalRecyclerAdapter(List<ListItem> roles1Goals) {

    }

    @Override
    public void showRoomDataBaseDetails(String androidId, String blobValue) {

    }

    @Override
    public void showRoleCompleted(long id, long roleId) {

    }

    @Override
    public void showRoleIncomplete(long id, long roleId) {

    }

    @Override
    public void showRoleDeleted(long id, long roleId) {

    }

    @Override
    public void showGoalAccomplished(long id, long goalId, long roleId) {

    }

    @Override
    public void showGoalUnAccomplished(long id, long goalId, long roleId) {

    }

    @Override
    public void showGoalDeleted(long id, long goalId, long roleId) {

    }

    @Override
    public void mergeAndUploadDatabase(SyncPayload response, String path) {

    }

    @Override
    public void showTimeblockAppConfigServiceResults(String timeblockId, String timeBlockName, String
            timeBlockStartTime, String timeBlockEndTime, String timeBlockDays, int
                                                             timeBlockNoOfDays, boolean isHitTimeblock,
                                                     boolean repeatInNextDay,
                                                     boolean timeBlockNameError, boolean
                                                             timeBlockStartTimeError, boolean
                                                             timeBlockEndTimeError, String alarmType,
                                                     int dialogMode, long
                                                             resultId,
                                                     String
                                                             timeBlockAppConfigServiceResultTitle, String punctuation,
                                                     String note, BackupArchive
                                                             backupArchive) {

    }
}
