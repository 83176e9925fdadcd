/*
 * Drives spreadsheet export and import end to end through AccountSyncActivity under Robolectric
 * and checks the database before and after each step. Every test starts from a freshly seeded
 * database built in setUp. Rows are added off the main thread with addItems and action, and
 * snapshot records what a user sees. export clicks the download button, answers the unpaid dialog
 * and feeds a file back as the save-location result. importFile registers that file with the
 * content resolver and replays the upload steps. Between the two, tests edit the database with SQL
 * or the workbook with POI, then compare snapshots, stored columns, or dialog and toast texts.
 */
package io.torlatia.effectiveone.exportimport;

import static io.torlatia.effectiveone.activities.TimeblockSettingsTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.converter.DateConverter;
import app.model2.ActionRepeat;
import app.model2.ExtendedRecord;
import app.model2.FullJourney;
import app.model2.Journey;
import app.model2.Plan;
import app.model2.Record;
import app.model2.Summary;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.AccountSyncActivity;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Spreadsheet export and import as AccountSyncActivity runs them: the download button, the
 * unpaid choice, the save-location result; the upload button, the info dialog and the picked file.
 */
@RunWith(RobolectricTestRunner.class)
public class ExcelExportImportTest {

    /**
     * Reopened for each test in setUp; rows go in through its DAOs, and raw SQL runs on its
     * writable open helper.
     */
    private DatabaseManager database;
    private AccountSyncActivity activity;

    @Before
    public void setUp() {
        // Both storage permissions are granted up front, so neither the export nor the import flow
        // meets a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // as on a device, the public Downloads folder lies inside the storage root the FileProvider serves
        // (one folder for all tests: the provider keeps its roots for the whole run)
        java.nio.file.Path storage = new File("target/test-storage").getAbsoluteFile().toPath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // each test starts on a fresh database (the app keeps one open instance for the process)
        DatabaseManager.instance = null;
        // Because instance was cleared just above, this call opens a new database instead of
        // returning the previous test's one.
        database = DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null);
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        // the first open seeds on its own thread; wait until the default template is there
        waitFor(() -> count(db, "SELECT COUNT(*) FROM TEMPLATES") > 0);
        // setup() takes the activity through create, start and resume, so its buttons exist and
        // can be clicked.
        activity = Robolectric.buildActivity(AccountSyncActivity.class).setup().get();
    }

    /**
     * Reads a single value: the first column of the first row. The try-with-resources closes the
     * cursor even when the read throws.
     */
    private static long count(SupportSQLiteDatabase db, String sql) {
        try (android.database.Cursor c = db.query(sql)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Polls up to 400 times, idling the main looper and sleeping 50 ms each time, which caps the
     * wait at about 20 seconds. Idling is what lets posted dialog, toast and result callbacks run.
     * The final assert fails the test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Room refuses the main thread, as the app's own tasks do. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        // Each call makes a new single-thread executor and blocks on get(), so the caller receives
        // the result before going on. An exception thrown by work comes back wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * Returns the latest dialog only while it is a showing AppCompat AlertDialog, otherwise null,
     * so waitFor keeps polling until such a dialog is up.
     */
    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * Gives an empty string when the dialog has no message view, so callers can use contains and
     * equals without a null check.
     */
    private static String message(AlertDialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? "" : String.valueOf(text.getText());
    }

    /**
     * Stores one task row through the goal DAO. code takes the task type, distance the parent's id
     * (0 for a top-level task), count the done flag, and both dates the given time. The returned
     * id is written back so children can point at it. Callers run this through offMain.
     */
    private Journey action(String name, String type, long parentId, int done, Calendar created) {
        Journey action = new Journey();
        action.name = name;
        action.code = type;
        action.distance = parentId;
        action.count = done;
        action.startDate = created;
        action.endDate = created;
        action.id = database.getGoalDao().insertAndReturnId(action);
        return action;
    }

    /** Adds a role, a goal, a time block and tasks of each kind beside the seeded rows. */
    private void addItems(Calendar created) {
        // The role, goal and time block are stamped with the current time; only the tasks take
        // created, which is how the thirty-day test ages them.
        Calendar now = Calendar.getInstance();
        Summary role = new Summary();
        role.name = "Parent";
        role.code = "at home";
        role.start = now;
        role.end = now;
        role.id = database.getRoleAssignmentDao().insertAndReturnId(role);
        Record goal = new Record();
        goal.name = "Run a marathon";
        // The goal's size field receives the role id just returned, tying the goal to the new
        // role.
        goal.size = role.id;
        goal.createdAt = now;
        goal.endDate = now;
        database.getRoleDao().insertAndReturnId(goal);
        Plan block = new Plan();
        block.code = "Evening";
        // name and region hold the block's start and end times, in the two-digit hour form that
        // snapshot normalises.
        block.name = "06:00 PM";
        block.region = "08:00 PM";
        block.active = true;
        block.startDate = now;
        block.endDate = now;
        database.getTimeBlockDao().insertAndReturnId(block);
        action("Buy shoes", "TASK_TYPE_SINGLE_TASK", 0, 0, created);
        // The project and checklist ids are kept so that Dig and Towel can be inserted as their
        // children; Towel is stored with count 1.
        Journey project = action("Garden", "TASK_TYPE_PROJECT", 0, 0, created);
        action("Dig", "TASK_TYPE_SINGLE_TASK", project.id, 0, created);
        Journey checklist = action("Packing", "TASK_TYPE_CHECKLIST", 0, 0, created);
        action("Towel", "TASK_TYPE_SINGLE_TASK", checklist.id, 1, created);
    }

    /** What a user sees of the data, without ids and times. */
    private List<String> snapshot() {
        // Each line carries only user-visible fields, so two databases compare equal even when the
        // import gave the rows new ids.
        List<String> rows = new ArrayList<>();
        for (Summary role : database.getRoleAssignmentDao().getAllRecords()) {
            rows.add("role " + role.name + "|" + role.code + "|" + role.region);
        }
        for (ExtendedRecord goal : database.getRoleDao().getAllRecords()) {
            rows.add("goal " + goal.name + "|" + goal.nickname);
        }
        for (Plan block : database.getTimeBlockDao().getAll()) {
            // the import writes times as 08:00 AM where the seed has 8:00 AM
            rows.add("block " + block.code + "|" + block.name.replaceFirst("^0", "") + "|"
                    + block.region.replaceFirst("^0", "") + "|" + block.locked);
        }
        List<FullJourney> actions = database.getGoalDao().getAllFullActions();
        // The parent name is found by scanning every task for an id equal to distance. A top-level
        // task, with distance 0, gets an empty parent unless some task has id 0.
        for (FullJourney action : actions) {
            String parent = "";
            for (FullJourney other : actions) {
                if (other.id == action.distance) {
                    parent = other.name;
                }
            }
            rows.add("action " + action.code + "|" + action.name + "|" + parent + "|" + action.count);
        }
        // The line reads "purpose null" when the table is empty, so a lost purpose changes the
        // snapshot.
        rows.add("purpose " + (database.getPlannerDao().findFirst() == null ? null : database.getPlannerDao().findFirst().label));
        // Sorting removes any dependence on the order in which the DAOs return rows.
        Collections.sort(rows);
        return rows;
    }

    /** Download button → unpaid "No" → save location picked → the file is written. */
    private File export() throws Exception {
        activity.findViewById(R.id.downloadExcelBtn).performClick();
        // Waits for the unpaid dialog, recognised by 500 in its message, then presses its No
        // button.
        waitFor(() -> latestDialog() != null && message(latestDialog()).contains("500"));
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A one-element array lets the lambda keep the intent it finds. Each poll drains the next
        // started activity and keeps only a create-document request.
        Intent[] picker = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_CREATE_DOCUMENT.equals(next.getAction())) {
                picker[0] = next;
            }
            return picker[0] != null;
        });
        // Registering a FileOutputStream for the cache file's uri lets the content resolver hand
        // the activity a stream into that file.
        File file = new File(activity.getCacheDir(), "EffectiveOne_data.xlsx");
        Uri uri = Uri.fromFile(file);
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, new FileOutputStream(file));
        // Delivers the picker result under request code 20 with the file's uri. The length check
        // follows with no wait, so the workbook must already be written when this call returns.
        activity.onActivityResult(20, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(file.length() > 0);
        return file;
    }

    /** Upload button → info dialog OK → the file is picked → the importer runs to its end. */
    private void importFile(File file) throws Exception {
        Uri uri = Uri.fromFile(file);
        // The stream is registered before the upload click, so the importer can read the uri as
        // soon as the result arrives.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        activity.findViewById(R.id.uploadExcelBtn).performClick();
        waitFor(() -> latestDialog() != null);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Request code 1 carries the picked file. The importer then runs on, and the tests wait
        // for its toast.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void exportedWorkbookReplacesTheChangedData() throws Exception {
        // addItems goes through Room, so it runs off the main thread.
        offMain(() -> { addItems(Calendar.getInstance()); return null; });
        // "Buy shoes" is planned for today in the Midday block.
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // The block id is the smallest id among the seeded blocks named Midday, and the stored
        // date is today at midnight.
        db.execSQL("UPDATE ACTIONS SET SCHEDULE_START_DATE_UTC = ?, TIME_BLOCK_ID = (SELECT MIN(TIMEBLOCK_ID) FROM TIMEBLOCK_CONFIG_DATA"
                + " WHERE TIMEBLOCK_NAME = 'Midday') WHERE ACTION_NAME = 'Buy shoes'", new Object[]{today + " 00:00:00"});
        String planned = "SELECT substr(SCHEDULE_START_DATE_UTC, 1, 10) || ' ' || TIMEBLOCK_NAME FROM ACTIONS"
                + " JOIN TIMEBLOCK_CONFIG_DATA ON TIMEBLOCK_ID = TIME_BLOCK_ID WHERE ACTION_NAME = 'Buy shoes'";
        // Checks that the plan is in place before export, so the same check after import shows it
        // came back.
        assertEquals(Collections.singletonList(today + " Midday"), column(planned));
        // This snapshot, taken before export, is the state the import must restore.
        List<String> before = offMain(this::snapshot);
        File file = export();

        // After the export a goal and a task are deleted, a task renamed and a goal added; time
        // blocks, roles and the purpose are gone.
        for (String table : new String[]{"ROLES", "TIMEBLOCK_CONFIG_DATA", "PURPOSE"}) {
            db.execSQL("DELETE FROM " + table);
        }
        db.execSQL("DELETE FROM GOALS WHERE GOAL_NAME = ?", new Object[]{"Run a marathon"});
        db.execSQL("DELETE FROM ACTIONS WHERE ACTION_NAME = ?", new Object[]{"Buy shoes"});
        db.execSQL("UPDATE ACTIONS SET ACTION_NAME = ? WHERE ACTION_NAME = ?", new Object[]{"Dig deeper", "Dig"});
        String now = DateConverter.fromCalendar(Calendar.getInstance());
        db.execSQL("INSERT INTO GOALS (GOAL_NAME, MARK_FAVOURITE, ROLE_ID, GOAL_DRAG_POSITION, GOAL_ACCOMPLISHED,"
                + " CREATION_TIME_UTC, UPDATE_TIME_UTC) VALUES (?, 0, 0, 9, 0, ?, ?)", new Object[]{"Learn piano", now, now});
        // Confirms that the edits changed what the user sees; otherwise the final equality would
        // also pass if the import did nothing.
        assertFalse(before.equals(offMain(this::snapshot)));

        importFile(file);
        // The success toast is the upload button label and the success word, joined by a space.
        String done = activity.getString(R.string.upload_excel_btn_text) + " " + activity.getString(R.string.successful_text);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, offMain(this::snapshot));
        // The task is back on its day and in its block.
        assertEquals(Collections.singletonList(today + " Midday"), column(planned));

        // Close on the import dialog hands over to the alarm rebuild and its progress dialog.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only a dialog whose progressDialogText view shows the optimizing string ends the wait;
        // dialogs without that view are passed over.
        String optimizing = activity.getString(R.string.optimizing_text);
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : dialog.findViewById(R.id.progressDialogText);
            return text != null && optimizing.contentEquals(text.getText());
        });
    }

    @Test
    public void taskRowsAfterABlankRowAreImported() throws Exception {
        // Call mum is added beside the usual items and is part of before. It is deleted only after
        // export, so only the rows below the blank row can bring it back.
        offMain(() -> { addItems(Calendar.getInstance()); return action("Call mum", "TASK_TYPE_SINGLE_TASK", 0, 0, Calendar.getInstance()); });
        List<String> before = offMain(this::snapshot);
        // The user leaves an empty row between the header and the tasks.
        File file = new File(activity.getCacheDir(), "blank_row.xlsx");
        try (Workbook workbook = WorkbookFactory.create(new FileInputStream(export())); FileOutputStream out = new FileOutputStream(file)) {
            Sheet tasks = workbook.getSheet("TASKS");
            assertTrue(tasks.getLastRowNum() >= 2);
            // Shifting rows 1 through the last down by one leaves row 1 empty between the header
            // and the tasks. The assert above requires at least three rows, so something follows
            // the gap.
            tasks.shiftRows(1, tasks.getLastRowNum(), 1);
            workbook.write(out);
        }
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM ACTIONS WHERE ACTION_NAME = ?", new Object[]{"Call mum"});

        importFile(file);
        String done = activity.getString(R.string.upload_excel_btn_text) + " " + activity.getString(R.string.successful_text);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, offMain(this::snapshot));
    }

    @Test
    public void aTimeBlockReminderWithBlankDaysKeepsItsHoursAndMinutes() throws Exception {
        offMain(() -> { addItems(Calendar.getInstance()); return null; });
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // As in the first test, Buy shoes is planned for today in the Midday block, so its
        // reminder can be tied to a block.
        database.getOpenHelper().getWritableDatabase().execSQL("UPDATE ACTIONS SET SCHEDULE_START_DATE_UTC = ?, TIME_BLOCK_ID = (SELECT MIN(TIMEBLOCK_ID)"
                + " FROM TIMEBLOCK_CONFIG_DATA WHERE TIMEBLOCK_NAME = 'Midday') WHERE ACTION_NAME = 'Buy shoes'", new Object[]{today + " 00:00:00"});
        // The user sets "Buy shoes" to remind 2 h 30 min before its block, leaving the days blank.
        File file = new File(activity.getCacheDir(), "blank_days.xlsx");
        try (Workbook workbook = WorkbookFactory.create(new FileInputStream(export())); FileOutputStream out = new FileOutputStream(file)) {
            Sheet tasks = workbook.getSheet("TASKS");
            List<String> headers = new ArrayList<>();
            // Column indexes are looked up by header text in row 0, so the edit does not depend on
            // column order. A missing header gives -1, and createCell then fails.
            tasks.getRow(0).forEach(cell -> headers.add(cell.getStringCellValue()));
            for (Row row : tasks) {
                if ("Buy shoes".equals(row.getCell(0).getStringCellValue())) {
                    // Only the reminder type, hours and minutes are set; the day columns stay
                    // blank.
                    row.createCell(headers.indexOf("REMINDER")).setCellValue("REMINDER_TYPE_ON_SCHEDULED_DATE");
                    row.createCell(headers.indexOf("TIME-BLOCK REMIND HOURS")).setCellValue(2);
                    row.createCell(headers.indexOf("TIME-BLOCK REMIND MINUTES")).setCellValue(30);
                }
            }
            workbook.write(out);
        }

        importFile(file);
        String done = activity.getString(R.string.upload_excel_btn_text) + " " + activity.getString(R.string.successful_text);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one reminder row must exist for Buy shoes, and its stored string is compared
        // whole.
        assertEquals(Collections.singletonList("0#@7080901232#@70809012330#@708090123BEFORE_TIMEBLOCK_START_TIME"),
                column("SELECT ACTION_REMINDER_TIME FROM ACTIONS_REMINDERS JOIN ACTIONS USING (ACTION_ID) WHERE ACTION_NAME = 'Buy shoes'"));
    }

    @Test
    public void unpaidExportLeavesOutTasksOlderThanThirtyDays() throws Exception {
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DAY_OF_MONTH, -40);
        // Everything from addItems is dated 40 days back, while Call mum is dated now, so only
        // Call mum falls within the last thirty days.
        offMain(() -> { addItems(old); return action("Call mum", "TASK_TYPE_SINGLE_TASK", 0, 0, Calendar.getInstance()); });
        // Column 0 of each TASKS row holds the task name; the header row is read too.
        try (Workbook workbook = WorkbookFactory.create(export())) {
            Sheet tasks = workbook.getSheet("TASKS");
            List<String> names = new ArrayList<>();
            for (Row row : tasks) {
                names.add(row.getCell(0).getStringCellValue());
            }
            assertTrue(names.contains("Call mum"));
            assertFalse(names.contains("Buy shoes"));
            // PROJECTS must hold a single physical row. Row 0 is the header, as in TASKS, so the
            // 40-day-old Garden project is not exported.
            assertEquals(1, workbook.getSheet("PROJECTS").getPhysicalNumberOfRows());
        }
    }

    @Test
    public void workbookWithRenamedSheetShowsInvalidSheetName() throws Exception {
        File file = new File(activity.getCacheDir(), "renamed.xlsx");
        try (Workbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            // Every sheet is present, except that ROLE stands where the importer looks for ROLES;
            // each sheet has only a NAME header cell.
            for (String name : new String[]{"LABELS OR TIME-BLOCKS", "ROLE", "GOALS", "PURPOSE", "TASKS",
                    "PROJECTS", "CHECKLISTS", "CONFIG"}) {
                workbook.createSheet(name).createRow(0).createCell(0).setCellValue("NAME");
            }
            workbook.write(out);
        }
        importFile(file);
        // The error message is the invalid-sheet text, a space, and the name of the sheet the
        // importer expected.
        String expected = activity.getString(R.string.invalid_sheet_name) + " ROLES";
        waitFor(() -> latestDialog() != null && message(latestDialog()).equals(expected));
        assertNotNull(latestDialog());
    }
}
