/*
 * Edits one template: its name, a schedule or repeat rule shown as rendered text in
 * scheduleSelected, and the list of time blocks assigned to it. Most state lives in view tags.
 * nameInput holds the template id as a Long and an IS_ACTIVE string, scheduleSelected holds
 * delimiter-joined ids and types in its ID and TYPE tags, and a scheduleIcon TYPE tag of
 * SHOW_REPEATS marks repeat mode. onScheduleLoaded writes those tags from a loaded template, and
 * saveTemplate parses them back into ScheduleParam entries before starting TemplateSaveTask with a
 * follow-up code that onScheduleChanged branches on. Time blocks come from TimeBlockLoadTask
 * requests, and showAllTimeblocks renders them either into the main list or as grouped rows in the
 * picker dialog opened by onPosition.
 */
package io.torlatia.effectiveone.activities;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import app.actions.list.TimeBlockAdapter;
import app.actions.list.TimeblockAdapter2;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.calendar.ActivityResultListener;
import app.calendar.ItemActionCallbacks;
import app.calendar.PositionListener;
import app.calendar.SearchItemCallbacks;
import app.calendar.ui.BottomSpacingDecoration;
import app.calendar.ui.OverscrollTouchListener;
import app.listeners.DeleteTemplateClickListener;
import app.listeners.DismissDialogClickListener;
import app.listeners.RepeatsToggleClickListener;
import app.model.BackupArchive;
import app.model.ProgressStats;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.model2.Group;
import app.model2.TreeNode;
import app.schedule.ScheduleListener;
import app.schedule.TimeblockView;
import app.ads.AdItem;
import app.schedule.ScheduleParam;
import app.actions.rows.SectionItem;
import app.sync.SyncPayload;
import app.tasks.TemplateLoadTask;
import app.tasks.TemplateSaveTask;
import app.tasks.TimeBlockLoadTask;
import app.tasks.TimeblockSaveTask;
import androidx.core.text.HtmlCompat;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for the template and time-block tasks, the schedule sheet, the
 * options sheet and the list callbacks; interface methods this screen has no use for have empty
 * bodies.
 */
public class AddTemplateActivity extends AppCompatActivity implements ActivityResultListener, ScheduleListener, DelayedShimmerLayout.ShimmerListener, PositionListener, ItemActionCallbacks, TimeblockView, SearchItemCallbacks, BottomMoreOptionsSheet.ItemSelectedListener, BaseModelBottomSheet.SelectionValidator {
    public static final int DEFAULT_INDEX = 0;
    public ConstraintLayout bottomButtonLayout;
    public MaterialButton saveButton, saveAndNewButton, cancelButton;
    public AppCompatImageButton moreButton;
    public LinearLayout scheduleSelectedLayout;
    public MaterialTextView scheduleSelected;
    public AppCompatImageView scheduleIcon;
    public RecyclerView timeblockRecyclerView;
    public TextInputEditText nameInput;
    public DelayedShimmerLayout shimmerLayout;
    /**
     * Raw map sent as the summaries of the save request. saveTemplate fills it with
     * IS_SCHEDULE_CHANGED or IS_REPEATS_CHANGED, plus ScheduleParam values under SCHEDULE_DAY,
     * REPEAT_DAY and REPEAT_UNTIL.
     */
    public HashMap extraParams = new HashMap();
    /**
     * Content of the picker dialog, inflated anew on each onPosition call; setupTimeblockList
     * looks up its RecyclerView inside it, so the dialog has to be built before that list is.
     */
    public View pickerView;
    public AlertDialog pickerDialog;
    public View rootView;
    /**
     * Created with the main list in setupTemplateAdapter and attached again to the picker list by
     * setupTimeblockList.
     */
    public ItemTouchHelper itemTouchHelper;
    /**
     * Adapter of the main list; its items are the TreeNodes in timeblocks, with an ADD_NEW_CONFIG
     * row kept at index 0.
     */
    public TimeblockAdapter2 timeblockAdapter;
    /**
     * Raw list of TreeNode rows handed to the main adapter, rebuilt by showAllTimeblocks on every
     * load result.
     */
    public ArrayList timeblocks;
    /**
     * Adapter of the picker list, null until setupTimeblockList first runs; the picker's apply
     * button reads the chosen rows from it.
     */
    public TimeBlockAdapter adapter;
    /**
     * Counts successful saves and deletes in this session. It is returned as IS_SAVED or
     * IS_DELETED, and BULK_OPERATION becomes true once it exceeds one, for example after two Save
     * and New saves give a count of 2.
     */
    public long savedCount=0l;
    /**
     * Set after any save, delete or time-block change so the result intent asks the caller to
     * refresh.
     */
    public boolean refreshDashboard=false;
    /**
     * Touch listener of the main list, kept in a field so its own offset listener can reset
     * maxOffset.
     */
    public OverscrollTouchListener dragTouchListener;
    /**
     * Time blocks grouped by group id for the picker dialog; while it is empty, onPosition
     * requests every time block instead of reusing it.
     */
    public ArrayList<Group> timeblockList=new ArrayList<>();

    /**
     * Builds the views and the main list. It then loads the template named by the intent's
     * templateId, shows an empty new template, or restores name and id after recreation. The
     * button and label listeners are wired last.
     */
    @Override
    public void onCreate(Bundle savedStateInstance) {
        // The theme mode is applied before super.onCreate so it is in effect when the views are
        // created.
        AppUtils.applyThemeMode();
        super.onCreate(savedStateInstance);

        // Kept in rootView because the schedule sheet is anchored to this view and hosted over it.
        rootView=View.inflate(this, R.layout.add_template_activity,null);
        setContentView(rootView);

        nameInput=(TextInputEditText)findViewById(R.id.template_name);
        moreButton=(AppCompatImageButton)findViewById(R.id.more);

        bottomButtonLayout= findViewById(R.id.bottomBtnLayout);
        saveButton=(MaterialButton) findViewById(R.id.saveBtn);
        saveAndNewButton=(MaterialButton)findViewById(R.id.saveAndNewBtn);
        cancelButton=(MaterialButton)findViewById(R.id.cancelBtn);
        scheduleSelectedLayout=(LinearLayout)findViewById(R.id.scheduleSelectedLayout);
        scheduleSelected=(MaterialTextView)findViewById(R.id.scheduleSelected);
        scheduleIcon=(AppCompatImageView) findViewById(R.id.scheduleIcon);

        NestedScrollView nestedScrollView=(NestedScrollView)findViewById(R.id.nestedScrollView);
        shimmerLayout=(DelayedShimmerLayout)findViewById(R.id.timeblock_recyclerview_shimmer_layout);
        shimmerLayout.setListener(AddTemplateActivity.this);
        timeblockRecyclerView=(RecyclerView)findViewById(R.id.timeblock_recyclerview);

        // The adapter must exist before any load starts, because both branches of
        // showAllTimeblocks work with timeblockAdapter.
        setupTemplateAdapter();

        // Stays 0 for a new template; it is taken from the intent extra on a fresh start, or from
        // the saved state on recreation.
        long templateId=0l;
        if (savedStateInstance==null){

            Bundle bundle=getIntent().getExtras();
            if (bundle!=null){
                templateId=bundle.getLong("templateId",0l);
                if (templateId>0){
                    // Issue tasks for getting template by id
                    BackupArchive backupArchive1=new BackupArchive();
                    // BackupArchive serves as the request object here: sizeBytes carries the
                    // template id and fileName the request code.
                    backupArchive1.sizeBytes=templateId;
                    backupArchive1.fileName="GET_TEMPLATE_BY_ID";
                    AsyncTask<BackupArchive, String, List<BackupArchive>> task1=new TemplateLoadTask(this, true, this);
                    task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, backupArchive1);

                }else {

                    // With the name still empty, this focuses the name field and forces the
                    // keyboard open.
                    updateSoftInput(true);

                    // show the empty timeblock list
                    showAllTimeblocks(new ArrayList<>());

                    // setup default schedule label
                    setDefaultScheduleLabel();
                }
            }else{
                updateSoftInput(true);

                // show the empty timeblock list
                showAllTimeblocks(new ArrayList<>());

                // setup default schedule label
                setDefaultScheduleLabel();
            }
        }else{
            // getLong returns 0 when no id was saved, so an unsaved template comes back with a 0
            // tag, which saveTemplate and setDefaultScheduleLabel treat as new. setTag boxes the
            // value to a Long, which the instanceof Long checks elsewhere rely on.
            templateId=savedStateInstance.getLong("templateId");
            nameInput.setTag(templateId);
            nameInput.setText(savedStateInstance.getString("template_name"));
            // Places the cursor after the restored text; a null text counts as length 0.
            nameInput.setSelection(nameInput.getText()!=null?nameInput.getText().length():0);
            updateSoftInput(true);
        }

        // Captured once for the cancel listener, so it holds the id known at creation even if a
        // later save assigns one.
        final long savedTemplateId=templateId;
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // exit=true without addNew sends the SAVE_AND_EXIT code, so a successful save
                // closes the screen in onScheduleChanged.
                saveTemplate(true,false,false,false);
            }
        });

        saveAndNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation= AnimationUtils.loadAnimation(EffectiveOne.getAppContext(),R.anim.onclick_zoomout);
                saveAndNewButton.startAnimation(animation);
                // addNew sends SAVE_AND_ADD_NEW, after which onScheduleChanged clears the form;
                // addNew and clear also keep the keyboard up through updateSoftInput.
                saveTemplate(false,true,true,false);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes without saving, but it still reports the counts and the refresh
                // flag from earlier saves in this session.
                updateSoftInput(false);
                Intent intent = new Intent();
                intent.putExtra("IS_SAVED", Long.valueOf(savedCount));
                intent.putExtra("templateId", Long.valueOf(savedTemplateId));
                intent.putExtra("BULK_OPERATION", savedCount>1);
                intent.putExtra("refreshDashboard", refreshDashboard);
                setResult(RESULT_OK, intent);
                // Calls the base onBackPressed directly, skipping this class's override, which
                // would save the template first.
                AddTemplateActivity.super.onBackPressed();
                AddTemplateActivity.this.finish();
            }
        });

        scheduleSelectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeat mode is remembered only in this icon tag; any other value, including
                // null, opens the sheet in schedule mode.
                String type = (String) scheduleIcon.getTag(R.id.TYPE);
                boolean isShowRepeats = false;
                if (type != null && "SHOW_REPEATS".equals(type)) {
                    isShowRepeats = true;
                }
                openScheduleSheet(isShowRepeats);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //populate menu
                ArrayList<ProgressStats> optionsMenu=new ArrayList<>();
                // ProgressStats is reused as a menu row: completed holds the group id, total the
                // item id that onItemSelected matches, rank the icon and label the text.
                ProgressStats deleteOption=new ProgressStats();
                deleteOption.completed=R.id.template_bottom_options_menu_grp1;
                deleteOption.overdue=1;
                deleteOption.total=R.id.template_bottom_options_menu_delete_template;
                deleteOption.rank=R.drawable.ic_delete;
                deleteOption.label=getString(R.string.template_bottom_options_menu_delete_template_text);
                deleteOption.visible=true;
                optionsMenu.add(deleteOption);

                // show the options sheet, replacing an already shown one
                BottomMoreOptionsSheet bottomMoreOptionsSheet=new BottomMoreOptionsSheet(AddTemplateActivity.this, optionsMenu);
                FragmentManager fragmentManager=AddTemplateActivity.this.getSupportFragmentManager();
                Fragment oldFragment=fragmentManager.findFragmentByTag("template_bottom_menu");
                if (oldFragment!=null){
                    FragmentTransaction ft=fragmentManager.beginTransaction();
                    ft.remove(oldFragment);
                    ft.commit();
                }

                // The two transactions are committed separately and run in the order they were
                // queued, so the old sheet is removed before the new one is added under the same
                // tag.
                FragmentTransaction ft=fragmentManager.beginTransaction();
                ft.add(bottomMoreOptionsSheet, "template_bottom_menu");
                ft.commit();
            }
        });

        // Slides the bottom button bar in once the screen is set up.
        Animation animation=AnimationUtils.loadAnimation(this,R.anim.slide_right);
        bottomButtonLayout.startAnimation(animation);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (nameInput!=null){
            // The id is written only when the tag is a Long; a template without an id tag saves no
            // id, and onCreate then reads 0.
            if (nameInput.getTag() instanceof Long){
                outState.putLong("templateId", (long)nameInput.getTag());
            }
            // A null text is saved as an empty name.
            outState.putString("template_name", nameInput.getText()!=null?nameInput.getText().toString():"");
        }
    }

    /**
     * Results of the sheets shown over this screen (the time-block sheet) arrive as RESULT_OK.
     */
    @Override
    public void onActivityResult2(int requestCode, Intent data) {
        onActivityResult(requestCode, RESULT_OK, data);
    }

    /**
     * Only request code 14 is handled. Each of the IS_SAVED, IS_DELETED and IS_MOVED flags marks
     * the dashboard for refresh and reloads the list, so two true flags reload it twice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // retrieve result of timeblock update if any
        if (requestCode==14){
            // The bar is restored for any request 14 result, whatever the result code, because
            // onPosition is where it gets hidden.
            bottomButtonLayout.setVisibility(View.VISIBLE);
            if (resultCode == RESULT_OK && data != null) {
                boolean isSaved = data.getBooleanExtra("IS_SAVED", false);
                if (isSaved) {
                    refreshDashboard=true;
                    // issue tasks to show loading icon and data
                    reloadTimeblocks();
                }

            }
            if (resultCode == RESULT_OK && data != null) {
                boolean isDeleted = data.getBooleanExtra("IS_DELETED", false);
                if (isDeleted) {
                    refreshDashboard=true;
                    // issue tasks to show loading icon and data
                    reloadTimeblocks();
                }

            }
            if (resultCode == RESULT_OK && data != null) {
                boolean isMoved = data.getBooleanExtra("IS_MOVED", false);
                if (isMoved) {
                    refreshDashboard=true;
                    // issue tasks to show loading icon and data
                    reloadTimeblocks();
                }
            }
        }
        // super is called for every request code, so results this class ignores still reach the
        // base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the name, turns the schedule or repeat text back into ScheduleParam entries in
     * extraParams, and starts TemplateSaveTask. exit and addNew choose the follow-up code, and
     * clear only affects the keyboard.
     */
    public void saveTemplate(boolean exit, boolean addNew, boolean clear, boolean setDefault){
        // Keeps the keyboard up for Save and New and hides it otherwise.
        updateSoftInput(addNew || clear);
        // A blank or whitespace-only name saves nothing: a warning is shown and the screen closes
        // with the session's counts, without a templateId extra.
        if (nameInput==null || nameInput.getText()==null ||
                nameInput.getText().toString()==null || nameInput.getText().toString().trim().isEmpty()){
            AppUtils.showShortToast(AddTemplateActivity.this, getString(R.string.empty_role_cant_save_warning_text));
            Intent intent=new Intent();
            intent.putExtra("IS_SAVED", Long.valueOf(savedCount));
            intent.putExtra("BULK_OPERATION", savedCount>1);
            intent.putExtra("refreshDashboard", refreshDashboard);
            setResult(RESULT_OK, intent);
            // The base onBackPressed is used because this class's override would call saveTemplate
            // again.
            super.onBackPressed();
            return;
        }
        // 0 when there is no Long id tag, so the request carries sizeBytes 0 for a template that
        // has not been saved.
        long templateId=0l;
        if (nameInput.getTag()!=null && nameInput.getTag() instanceof Long){
            templateId=(long)nameInput.getTag();
        }

        // Only the flag for the current mode is written. Only Save and New clears extraParams in this
        // class, so keys from an earlier save in the same session stay unless overwritten.
        if (scheduleIcon.getTag(R.id.TYPE)==null) {
            extraParams.put("IS_SCHEDULE_CHANGED", AppUtils.getEditedFieldState(scheduleSelected));
        }else{
            extraParams.put("IS_REPEATS_CHANGED", AppUtils.getEditedFieldState(scheduleSelected));
        }

        // The resource separator contains font markup, but the view text was rendered from HTML
        // and holds only the plain characters, so the markup is stripped before splitting.
        String lineSeperator=getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">","").replace("</font>","");

        // Schedule mode, with no icon TYPE tag: the ID tag, TYPE tag and visible text are split in
        // parallel, so index i of each array describes the same selection. For example, an ID tag
        // of A#@708090123B splits into A and B, which pair with the TYPE and text pieces at the
        // same index.
        if (scheduleSelected!=null && scheduleSelected.getTag(R.id.ID)!=null && scheduleSelected.getTag(R.id.TYPE)!=null &&
                scheduleSelected.getText()!=null && scheduleIcon.getTag(R.id.TYPE)==null) {
            // split takes a regular expression, so the delimiter and the separator are matched as
            // patterns rather than as literal text.
            String[] idArray = scheduleSelected.getTag(R.id.ID).toString().split("#@708090123");
            String[] typeArray = scheduleSelected.getTag(R.id.TYPE).toString().split("#@708090123");
            String[] descArray = scheduleSelected.getText().toString().split(lineSeperator);

            if (typeArray!=null) {
                for (int index = 0; index < typeArray.length; index++) {
                    // Every SCHEDULE_TYPE piece is stored under the same key, so when there are
                    // several, the last one wins.
                    if ("SCHEDULE_TYPE".equals(typeArray[index])) {
                        // send the updated schedule day to server to retrieve timeblocks if exists
                        ScheduleParam scheduleParam = new ScheduleParam();
                        scheduleParam.id=idArray[index];
                        scheduleParam.type=typeArray[index];
                        scheduleParam.description=descArray[index];
                        extraParams.put("SCHEDULE_DAY", scheduleParam);
                    }
                }
            }
        }

        // Repeat mode: the ID and TYPE tags join the repeat-day part and the repeat-until part, as
        // written by onScheduleLoaded or validateSelection.
        Calendar endDateUTC=null;
        if (scheduleSelected!=null && scheduleSelected.getTag(R.id.ID)!=null && scheduleSelected.getTag(R.id.TYPE)!=null &&
                scheduleSelected.getText()!=null && scheduleIcon.getTag(R.id.TYPE)!=null &&
                "SHOW_REPEATS".equals(scheduleIcon.getTag(R.id.TYPE).toString())) {
            String[] idArray = scheduleSelected.getTag(R.id.ID).toString().split("#@708090123");
            String[] typeArray = scheduleSelected.getTag(R.id.TYPE).toString().split("#@708090123");

            // The until separator is swapped for the schedule separator so that one split yields
            // the repeat-day text and the until text. For example, text D, until separator, U
            // becomes D, separator, U, which splits into D and U.
            String converterLinePrefix=getString(R.string.REPEATS_UNTIL_SEPARATOR).replace("<font color=\"#918F87\">","");
            converterLinePrefix=converterLinePrefix.replace("</font>","");
            String[] descArray=scheduleSelected.getText().toString().replace(converterLinePrefix,lineSeperator).split(lineSeperator);
            // A piece containing the start-date separator carries the date that onScheduleLoaded
            // appends from endDate. The second part is parsed into endDateUTC only when the split
            // gives exactly two parts, and the first part is kept as the description either way.
            String repeatAddOnText = getString(R.string.repeat_start_date_separator);
            if (descArray != null) {
                for (int index = 0; index <descArray.length; index++) {
                    if (descArray[index].contains(repeatAddOnText)) {
                        String[] segments=descArray[index].split(repeatAddOnText);
                        if (segments.length==2){
                            endDateUTC=DateTimeUtils.parseMediumDateUtc(segments[1].trim());
                        }
                        descArray[index] = segments[0].trim();
                    }
                }
            }

            if (typeArray!=null) {
                for (int index = 0; index < typeArray.length; index++) {
                    // A REPEAT_TYPE entry stores the repeat kind from the ID tag in type and the
                    // TYPE tag value in parentId; onScheduleLoaded rebuilds the ID tag from the
                    // loaded repeat day's id and the TYPE tag from its parentId.
                    if ("REPEAT_TYPE".equals(typeArray[index])){
                        // send the updated repeat day to server to retrieve timeblocks if exists
                        ScheduleParam scheduleParam = new ScheduleParam();
                        scheduleParam.type=idArray[index];
                        scheduleParam.parentId=typeArray[index];
                        if (descArray[index]!=null){
                            // Undoes the prefix that onScheduleLoaded adds. The kind label is
                            // removed everywhere, then the first repeats-on text, with its markup
                            // stripped, is removed and the rest trimmed, leaving only the day
                            // list.
                            if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(idArray[index])) {
                                scheduleParam.description=descArray[index].replace(getString(R.string.REPEATS_TYPE_WEEKLY), "").replaceFirst(getString(R.string.repeats_on_text).replace("<font color=\"#918F87\">","").replace("</font>",""), "").trim();
                            } else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(idArray[index])) {
                                scheduleParam.description=descArray[index].replace(getString(R.string.REPEATS_TYPE_MONTHLY), "").replaceFirst(getString(R.string.repeats_on_text).replace("<font color=\"#918F87\">","").replace("</font>",""), "").trim();
                            } else {
                                scheduleParam.description=descArray[index];
                            }
                        }
                        extraParams.put("REPEAT_DAY", scheduleParam);

                    }else if ("REPEAT_UNTIL".equals(typeArray[index])){
                        // send the updated repeat schedule to server to retrieve timeblocks if exists
                        ScheduleParam scheduleParam = new ScheduleParam();
                        // A REPEAT_UNTIL entry keeps the ID piece as its id and the TYPE piece as
                        // its type; its description depends on the until kind.
                        scheduleParam.id=idArray[index];
                        scheduleParam.type=typeArray[index];

                        if (descArray[index]!=null){
                            // Forever stores an empty description, the event kind strips its
                            // prefix and suffix, and the date kind parses the local medium date
                            // after the prefix and stores it formatted as a UTC date-time.
                            if ("REPEATS_FOREVER".equalsIgnoreCase(idArray[index])) {
                                scheduleParam.description="";
                            } else if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(scheduleParam.id)) {
                                scheduleParam.description=descArray[index].replace(getString(R.string.REPEATS_UNTIL_EVENT_PREFIX), "").replace(getString(R.string.REPEATS_UNTIL_EVENT_SUFFIX), "").trim();
                            }else if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(scheduleParam.id)) {
                                Calendar preCalendar = DateTimeUtils.parseMediumDateLocal(descArray[index].replace(getString(R.string.REPEATS_UNTIL_EVENT_PREFIX), "").trim());
                                scheduleParam.description=DateTimeUtils.formatUtcDateTime(preCalendar);
                            } else {
                                scheduleParam.description=descArray[index];
                            }
                        }
                        extraParams.put("REPEAT_UNTIL", scheduleParam);

                    }
                }
            }
        }

        // The save request reuses BackupArchive: sizeBytes is the id, checksum the trimmed name,
        // compressed the IS_ACTIVE flag, summaries the extraParams map, endDate the date split off
        // the repeat text, and fileName the request code.
        AsyncTask<BackupArchive, String, List<BackupArchive>> task2=new TemplateSaveTask(this, true, this);
        BackupArchive backupArchive2=new BackupArchive();
        backupArchive2.sizeBytes=templateId;
        backupArchive2.checksum=nameInput.getText().toString().trim();
        // onScheduleLoaded stores IS_ACTIVE as a String, so it is parsed back with
        // Boolean.valueOf; a missing tag counts as false.
        backupArchive2.compressed=nameInput.getTag(R.id.IS_ACTIVE) != null ? Boolean.valueOf(String.valueOf(nameInput.getTag(R.id.IS_ACTIVE))) : false;
        backupArchive2.summaries=extraParams;
        backupArchive2.endDate=endDateUTC;
        backupArchive2.fileName="SAVE_TEMPLATE";
        // addNew wins over exit. With neither, the code is empty, and onScheduleChanged then only
        // reports the outcome and updates the counters.
        if (addNew){
            backupArchive2.mimeType="SAVE_AND_ADD_NEW";
        }else if (exit){
            backupArchive2.mimeType="SAVE_AND_EXIT";
        }else{
            backupArchive2.mimeType="";
        }
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, backupArchive2);
    }

    /**
     * Fills the form from a loaded template and then reloads its time blocks. The EXISTING_* tags
     * keep copies of the loaded id and description alongside the live ones.
     */
    @Override
    public void onScheduleLoaded(BackupArchive template) {
        // The name comes from checksum and the id from sizeBytes, the same fields the save request
        // fills.
        nameInput.setText(template.checksum);
        nameInput.setTag(template.sizeBytes);
        // Stored as a string; saveTemplate, setupTimeblockList and onItemSelected read it back
        // with Boolean.valueOf.
        nameInput.setTag(R.id.IS_ACTIVE, String.valueOf(template.compressed));

        // summaries holds ScheduleParam values here, so the schedule day's id, type and HTML
        // description go straight into the tags and the rendered text.
        if (template.summaries!=null && template.summaries.get("SCHEDULE_DAY")!=null) {
            ScheduleParam scheduleParam = template.summaries.get("SCHEDULE_DAY");
            if (scheduleParam.id!=null){
                scheduleSelected.setTag(R.id.ID, scheduleParam.id);
                scheduleSelected.setTag(R.id.EXISTING_ID, scheduleParam.id);
            }
            if (scheduleParam.type!=null){
                scheduleSelected.setTag(R.id.TYPE, scheduleParam.type);
            }
            if (scheduleParam.description!=null){
                scheduleSelected.setTag(R.id.EXISTING_DESCRIPTION, HtmlCompat.fromHtml(scheduleParam.description, HtmlCompat.FROM_HTML_MODE_LEGACY));
                scheduleSelected.setText(HtmlCompat.fromHtml(scheduleParam.description, HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
            // The highlight colour and green icon tint mark a chosen schedule; validateSelection
            // restores neutral colours when nothing is chosen.
            scheduleSelected.setTextColor(getResources().getColor(R.color.text_color_for_highlights));
            scheduleIcon.setImageTintList(getResources().getColorStateList(R.color.selection_green));
        }

        // Handled after the schedule day, so when both are present the repeat rule overwrites the
        // tags and text and switches the screen to repeat mode.
        if (template.summaries!=null && template.summaries.get("REPEAT_DAY")!=null) {
            scheduleIcon.setTag(R.id.TYPE, "SHOW_REPEATS");

            ScheduleParam repeatDay=template.summaries.get("REPEAT_DAY");
            ScheduleParam repeatUntil=template.summaries.get("REPEAT_UNTIL");

            String repeatDayDescription = null;
            if (repeatDay.description!=null){
                repeatDayDescription = repeatDay.description;
                // Weekly and monthly descriptions get the kind label and repeats-on text
                // prepended, the reverse of the stripping in saveTemplate; the result is also
                // written back into repeatDay.
                if ("REPEATS_TYPE_WEEKLY".equalsIgnoreCase(repeatDay.id)) {
                    repeatDayDescription = getString(R.string.REPEATS_TYPE_WEEKLY).concat(" ")
                            .concat(getString(R.string.repeats_on_text).concat(" ")).concat(repeatDayDescription);
                } else if ("REPEATS_TYPE_MONTHLY".equalsIgnoreCase(repeatDay.id)) {
                    repeatDayDescription = getString(R.string.REPEATS_TYPE_MONTHLY).concat(" ")
                            .concat(getString(R.string.repeats_on_text).concat(" ")).concat(repeatDayDescription);
                }
                repeatDay.description=repeatDayDescription;
            }
            String repeatAddOn = "";
            if (template.endDate!=null){
                // Appends the start-date separator and the formatted endDate, which saveTemplate
                // later splits off and parses.
                repeatAddOn=new StringBuilder(" ").append(getString(R.string.repeat_start_date_separator)).append(" ").append(DateTimeUtils.formatDate(template.endDate)).toString();
            }

            String repeatUntilDescription=null;
            String id=null;
            String type=null;
            // Without a repeat-until part, id and type stay null. saveTemplate's repeat branch
            // needs both tags, so it then adds no repeat entries.
            if (repeatUntil!=null){
                if (repeatDay != null && repeatDay.id != null && repeatUntil.id != null) {
                    // For example, REPEATS_TYPE_WEEKLY and REPEATS_FOREVER join into
                    // REPEATS_TYPE_WEEKLY#@708090123REPEATS_FOREVER.
                    id =repeatDay.id.concat("#@708090123").concat(repeatUntil.id);
                }
                if (repeatDay != null && repeatDay.parentId != null && repeatUntil.parentId != null) {
                    type=repeatDay.parentId.concat("#@708090123").concat(repeatUntil.parentId);
                }
                repeatUntilDescription = repeatUntil.description;
                if (repeatUntilDescription!=null){
                    if ("REPEATS_FOREVER".equalsIgnoreCase(repeatUntil.id)) {
                        repeatUntilDescription =getString(R.string.REPEATS_FOREVER);
                    } else if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(repeatUntil.id)) {
                        repeatUntilDescription = getString(R.string.REPEATS_UNTIL_EVENT_PREFIX).concat(" ").concat(repeatUntilDescription)
                                .concat(" ").concat(getString(R.string.REPEATS_UNTIL_EVENT_SUFFIX));
                    }else if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(repeatUntil.id)) {
                        repeatUntilDescription = getString(R.string.REPEATS_UNTIL_EVENT_PREFIX).concat(" ").concat(repeatUntilDescription);
                    }
                }
            }

            // The text is the repeat day, the until separator, the until text, then the start-date
            // add-on; with no repeat-day description it stays empty.
            String descriptionText="";
            if (repeatDayDescription!=null && repeatUntilDescription!=null){
                descriptionText=repeatDayDescription.concat(" ").concat(getString(R.string.REPEATS_UNTIL_SEPARATOR))
                        .concat(" ").concat(repeatUntilDescription).concat(repeatAddOn);
            }else if (repeatDayDescription!=null){
                descriptionText=repeatDayDescription.concat(repeatAddOn);
            }

            // id and type may be null here, which clears any schedule-day tags set above.
            scheduleSelected.setTag(R.id.ID, id);
            scheduleSelected.setTag(R.id.EXISTING_ID, id);
            scheduleSelected.setTag(R.id.TYPE, type);
            scheduleSelected.setTag(R.id.EXISTING_DESCRIPTION, HtmlCompat.fromHtml(descriptionText, HtmlCompat.FROM_HTML_MODE_LEGACY));
            scheduleSelected.setText(HtmlCompat.fromHtml(descriptionText, HtmlCompat.FROM_HTML_MODE_LEGACY));
            scheduleSelected.setTextColor(getResources().getColor(R.color.text_color_for_highlights));
            scheduleIcon.setImageTintList(getResources().getColorStateList(R.color.selection_green));
        }

        // issue tasks to show loading icon and data
        reloadTimeblocks();

        // setup default schedule label
        setDefaultScheduleLabel();
    }

    /**
     * Only a template without an id gets the default label; an existing template keeps the label
     * built from its data.
     */
    public void setDefaultScheduleLabel(){
        long templateId=0l;
        if (nameInput.getTag()!=null && nameInput.getTag() instanceof Long){
            templateId=(long)nameInput.getTag();
        }

        if (templateId==0l) {
            // a new template is scheduled for today by default
            scheduleSelected.setTag(R.id.ID, "SCHEDULE_TYPE_TODAY");
            scheduleSelected.setTag(R.id.TYPE, "SCHEDULE_TYPE");
            scheduleSelected.setText(HtmlCompat.fromHtml(AppUtils.getStringByName("SCHEDULE_TYPE_TODAY", null), HtmlCompat.FROM_HTML_MODE_LEGACY));
            scheduleSelected.setTextColor(getResources().getColor(R.color.text_color_for_highlights));
            scheduleIcon.setImageTintList(getResources().getColorStateList(R.color.selection_green));
        }
    }

    /**
     * Rebuilds timeblocks from the result, skipping items flagged EMPTY_FRWD or typed
     * ROLE_DEFAULT_LABEL. When the first item's flag is LOAD_ALL_TIME_BLOCKS, the result goes to
     * the picker as groups; otherwise it replaces the main list. A null list yields a main list
     * holding only the add-new row.
     */
    @Override
    public void showAllTimeblocks(List<TimeblockItem> timeblockItems) {
        timeblocks=new ArrayList<>();
        if (timeblockItems!=null){
            for (TimeblockItem item: timeblockItems){
                if ("EMPTY_FRWD".equalsIgnoreCase(item.flag) || "ROLE_DEFAULT_LABEL".equalsIgnoreCase(item.type)){
                    continue;
                }
                TreeNode treeNode=new TreeNode();
                treeNode.title=item.id;
                treeNode.summary=item.code;
                treeNode.mode=item.mode;
                // Field mapping used by both lists: the block's id is the title, its start and
                // end times go to imageUrl and linkUrl, position to level, and a non-null
                // selection sets selected.
                // level is the order value that onItemClick swaps.
                treeNode.imageUrl=item.startTime;
                treeNode.linkUrl=item.endTime;
                treeNode.expanded=item.expanded;
                treeNode.level=item.position;
                treeNode.selected=item.selection!=null?true:false;
                treeNode.endText=item.endText;

                timeblocks.add(treeNode);
            }
        }

        // onPosition's request sets this flag, while reloadTimeblocks sets only the action, so
        // which branch runs depends on the flag carried by the first returned item.
        if (timeblockItems!=null && timeblockItems.size()>0 && "LOAD_ALL_TIME_BLOCKS".equals(timeblockItems.get(0).flag)){
            // group all timeblocks for the picker list
            timeblockList=new ArrayList<>();
            Map<Group, List<TreeNode>> itemMap=new HashMap<>();
            for (TimeblockItem item: timeblockItems){
                // This loop tests code and mode for the skip markers, not flag and type as the
                // first loop does.
                if ("EMPTY_FRWD".equalsIgnoreCase(item.code) ||
                        "ROLE_DEFAULT_LABEL".equalsIgnoreCase(item.mode)){
                    continue;
                }

                TreeNode treeNode=new TreeNode();
                treeNode.title=item.id;
                treeNode.summary=item.code;
                treeNode.mode=item.mode;
                treeNode.imageUrl=item.startTime;
                treeNode.linkUrl=item.endTime;
                treeNode.expanded=item.expanded;
                treeNode.level=item.position;
                treeNode.selected=item.selection!=null?true:false;
                treeNode.endText=item.endText;
                // startText holds the name of the template a block belongs to, and is empty when
                // the block has none.
                treeNode.startText=item.template!=null?item.template.checksum:"";

                // add treenode to map based on group id
                long groupId=item.groupId;
                List<TreeNode> itemNodes=null;
                for(Map.Entry<Group, List<TreeNode>> mapEntry: itemMap.entrySet()){
                    if (mapEntry!=null && mapEntry.getKey()!=null && mapEntry.getKey().id==groupId){
                        itemNodes=mapEntry.getValue();
                        break;
                    }
                }

                if (itemNodes!=null){
                    itemNodes.add(treeNode);
                }else {
                    itemNodes=new ArrayList<>();
                    itemNodes.add(treeNode);
                    Group group=new Group();
                    group.id=item.groupId;
                    group.summary=item.endText;
                    group.title=item.groupTitle;
                    itemMap.put(group, itemNodes);
                }
            }

            // Groups come out in HashMap iteration order, which does not follow the order of the
            // input.
            for(Map.Entry<Group, List<TreeNode>> mapEntry: itemMap.entrySet()) {
                Group group=mapEntry.getKey();
                group.items=mapEntry.getValue();
                timeblockList.add(group);
            }

            // setup the recyclerview for all timeblocks
            setupTimeblockList();
        }else{
            // add the add-new entry at the top of the list
            TreeNode defaultTreeNode=new TreeNode();
            defaultTreeNode.title="ADD_NEW_CONFIG";
            timeblocks.add(0,defaultTreeNode);

            timeblockAdapter.setItems(timeblocks);
            // The shimmer started by reloadTimeblocks is hidden only on this main-list path.
            shimmerLayout.hideWithDelay();
        }
    }

    /**
     * Builds the picker list from timeblockList inside pickerView, so onPosition must have
     * inflated the dialog first. The adapter also receives the main list's items and the
     * template's active flag, and an empty group list shows the no-results text.
     */
    public TimeBlockAdapter setupTimeblockList() {
        boolean isTemplateActive=nameInput.getTag(R.id.IS_ACTIVE) != null ? Boolean.valueOf(String.valueOf(nameInput.getTag(R.id.IS_ACTIVE))) : false;
        RecyclerView recyclerView=(RecyclerView)pickerView.findViewById(R.id.recyclerview);
        adapter=new TimeBlockAdapter(this, timeblockList, this, timeblockAdapter.items, isTemplateActive);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        if (timeblockList==null || timeblockList.isEmpty()) {
            MaterialTextView placeholderText=(MaterialTextView)pickerView.findViewById(R.id.noResultsTextView);
            placeholderText.setVisibility(View.VISIBLE);
            placeholderText.setText(getResources().getString(R.string.no_goal_timeblocks_found_text));
        }

        // Moves the shared drag helper onto the picker list.
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The picker list gets the same overscroll touch handling as the main list, with a
        // callback that ignores offsets.
        OverscrollTouchListener.OffsetListener timeblockItemOffsetListener = new NoOpScrollCallback();
        recyclerView.setOnTouchListener(new OverscrollTouchListener(recyclerView, timeblockItemOffsetListener));

        // The observer's overrides only call the base methods, so registering it changes no
        // behaviour.
        adapter.registerAdapterDataObserver(new TemplateAdapterObserver());

        return adapter;
    }

    /**
     * Builds the main list once; later calls only push timeblocks into the existing adapter.
     * onScheduleChanged sets timeblockAdapter to null to force a full rebuild.
     */
    public void setupTemplateAdapter(){
        if (timeblockAdapter==null){
            // The add-new row is inserted first so it sits at index 0, matching showAllTimeblocks.
            timeblocks=new ArrayList<>();
            // add new configuration item
            TreeNode defaultTreeNode=new TreeNode();
            defaultTreeNode.title="ADD_NEW_CONFIG";
            timeblocks.add(0,defaultTreeNode);

            timeblockAdapter=new TimeblockAdapter2(this, this, timeblocks, true);
            // A staggered grid with one vertical span lays the rows out as a single column.
            StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            timeblockRecyclerView.setLayoutManager(layoutManager);
            timeblockRecyclerView.setAdapter(timeblockAdapter);
            timeblockRecyclerView.setHasFixedSize(false);
            // The bottom decoration is given 100dp converted to pixels.
            timeblockRecyclerView.addItemDecoration(new BottomSpacingDecoration(AppUtils.dpToPx(this,100f)));
            timeblockAdapter.itemClickListener=this;

            // The drag callback is given this activity as its ItemActionCallbacks, which
            // onItemClick and onItemLongClick implement.
            TimeblockDragCallback itemDragCallback=new TimeblockDragCallback(this, timeblockRecyclerView, this);
            itemTouchHelper=new ItemTouchHelper(itemDragCallback);
            itemTouchHelper.attachToRecyclerView(timeblockRecyclerView);

            // reset the touch listener's offset once it turns positive
            OverscrollTouchListener.OffsetListener timeblockItemOffsetListener=new OverscrollTouchListener.OffsetListener() {
                @Override
                public void onOffsetChanged(float offset) {
                    if (offset>0f){
                        dragTouchListener.maxOffset=0;
                    }
                }
            };
            // Stored in the field before any touch can occur, because the offset listener above
            // resets maxOffset through this field.
            dragTouchListener=new OverscrollTouchListener(timeblockRecyclerView, timeblockItemOffsetListener);
            timeblockAdapter.registerAdapterDataObserver(new TemplateDataObserver());

            timeblockRecyclerView.setOnTouchListener(dragTouchListener);
        }else{
            timeblockAdapter.setItems(timeblocks);
        }
    }

    /**
     * Shows the shimmer and requests the time blocks filtered by the current template id; goalId
     * and parentId are -1, and an unsaved template sends 0.
     */
    public void reloadTimeblocks() {
        // initiate a task to show the timeblocks and progress indicator
        shimmerLayout.showWithDelay();

        AsyncTask<TimeblockItem, String, List<TimeblockItem>> task6=new TimeBlockLoadTask(this, true, this);
        TimeblockItem timeblockSearchParams=new TimeblockItem();
        long templateId=0l;
        if (nameInput.getTag()!=null && nameInput.getTag() instanceof Long){
            templateId=(long)nameInput.getTag();
        }
        timeblockSearchParams.goalId=-1;
        timeblockSearchParams.parentId=-1;
        timeblockSearchParams.filterId=templateId;
        timeblockSearchParams.action="LOAD_ALL_TIME_BLOCKS";
        task6.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeblockSearchParams);
    }

    /**
     * Opens the schedule or repeat sheet prefilled with the current text and ID tag. The
     * placeholder label counts as no selection. Any exception while reading them is logged and
     * reported to Crashlytics, and the sheet still opens.
     */
    public void openScheduleSheet(boolean showRepeatsAction){
        String currentRepeats = "";
        String currentRepeatsId = "";
        try {
            if (scheduleSelected != null && scheduleSelected.getText() != null && scheduleSelected.getTag(R.id.ID) != null &&
                    getString(R.string.schedule_label).equalsIgnoreCase(scheduleSelected.getText().toString())==false) {
                currentRepeats= scheduleSelected.getText().toString();
                // The plain separator in the view text is replaced with the resource form, markup
                // included, reversing the stripping done before saves.
                currentRepeats=currentRepeats.replace(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">","").replace("</font>",""),
                        getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR));
                if (scheduleSelected.getTag(R.id.ID) != null) {
                    currentRepeatsId = scheduleSelected.getTag(R.id.ID).toString();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }

        Bundle bundle=new Bundle();
        // Schedule and repeat modes pass the same values under different keys.
        if (showRepeatsAction){
            bundle.putString("currentRepeats",currentRepeats);
            bundle.putString("CURRENT_REPEATS_ID",currentRepeatsId);
        }else {
            bundle.putString("currentSchedule",currentRepeats);
            bundle.putString("CURRENT_SCHEDULE_ID",currentRepeatsId);
        }
        bundle.putBoolean("HIDE_REMINDERS",true);
        bundle.putBoolean("HIDE_TIMEBLOCKS",true);
        bundle.putBoolean("SHOW_REPEATS",showRepeatsAction);
        ScheduleRepeatsModelBottomSheet fragmentModelBottomSheet=new ScheduleRepeatsModelBottomSheet();
        fragmentModelBottomSheet.setArguments(bundle);
        fragmentModelBottomSheet.anchorView=rootView;
        // The sheet calls back into validateSelection with the chosen summaries.
        fragmentModelBottomSheet.selectionValidator=this;

        // Hosted inside an embedded dialog over rootView instead of being shown as a standalone
        // fragment.
        EmbeddedDialogFragment embeddedDialogFragment=new EmbeddedDialogFragment(rootView, fragmentModelBottomSheet, true);
        embeddedDialogFragment.show(getSupportFragmentManager(), "embedded_dialog_fragment");
    }

    @Override
    public boolean validateSelection(BaseModelBottomSheet modelBottomSheet, Map summaries) {
        if (modelBottomSheet instanceof ScheduleRepeatsModelBottomSheet){
            String id="", type="";
            String description="";
            MaterialTextView scheduleRepeatSelectViewForUpdate=scheduleSelected;
            // The map is raw, so its values are cast on the expectation that they are lists of
            // ScheduleParam.
            List<ScheduleParam> selectedSummaries = (List<ScheduleParam>)summaries.get("SCHEDULE_TYPE");

            if (selectedSummaries!=null){
                scheduleIcon.setImageResource(R.drawable.ic_event_available);
                scheduleIcon.setTag(R.id.TYPE, null);
            }
            if (selectedSummaries==null){
                selectedSummaries = (List<ScheduleParam>)summaries.get("REPEAT_TYPE");
                if (selectedSummaries==null){
                    // A sheet that returns day and until parts together uses this combined key.
                    selectedSummaries = (List<ScheduleParam>)summaries.get(new StringBuilder("REPEAT_TYPE").append("#@708090123").append("REPEAT_UNTIL").toString());
                }

                if(selectedSummaries!=null){
                    scheduleIcon.setTag(R.id.TYPE, "SHOW_REPEATS");
                    scheduleIcon.setImageResource(R.drawable.ic_repeat);
                }
            }

            if (selectedSummaries!=null && !selectedSummaries.isEmpty()){
                // Entries with non-empty text and an id other than -1 are joined: ids and types
                // with the delimiter, and texts with the separator. For example, entries (a, t1,
                // x) and (b, t2, y) give ID a#@708090123b, TYPE t1#@708090123t2 and text x,
                // separator, y.
                for (int index=0; index<selectedSummaries.size(); index++){
                    String summary=selectedSummaries.get(index).text;
                    if (scheduleRepeatSelectViewForUpdate!=null && summary!=null){
                        if (!summary.isEmpty() && !"-1".equals(selectedSummaries.get(index).id)){
                            if (id.isEmpty()){
                                id=id.concat(selectedSummaries.get(index).id);
                            }else{
                                id=id.concat("#@708090123").concat(selectedSummaries.get(index).id);
                            }

                            if (type.isEmpty()){
                                type=type.concat(selectedSummaries.get(index).type);
                            }else{
                                type=type.concat("#@708090123").concat(selectedSummaries.get(index).type);
                            }

                            if (description.isEmpty()){
                                description=description.concat(selectedSummaries.get(index).text);
                            }else{
                                // Both instanceof checks pass inside this branch, since the outer
                                // test already requires a ScheduleRepeatsModelBottomSheet.
                                if (modelBottomSheet instanceof RepeatModelBottomSheet || modelBottomSheet instanceof ScheduleRepeatsModelBottomSheet) {
                                    // Runs on the text built so far, before the next piece is
                                    // appended, so only earlier pieces get the chip form replaced;
                                    // replaceAll treats the resource string as a regular
                                    // expression.
                                    description=description.replaceAll(getString(R.string.repeats_on_chip_text), getString(R.string.repeats_on_text));
                                }

                                if (modelBottomSheet instanceof ScheduleModelBottomSheet || modelBottomSheet instanceof RepeatModelBottomSheet ||
                                        modelBottomSheet instanceof ReminderModelBottomSheet || modelBottomSheet instanceof ScheduleRepeatsModelBottomSheet ||
                                        modelBottomSheet instanceof ReminderTimeIntervalModelBottomSheet) {
                                    description = description.concat(" ").concat(getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)).concat(" ").concat(selectedSummaries.get(index).text);
                                }
                            }

                        }else{
                            // An entry with empty text or id -1 clears the icon tags and resets
                            // id, type and description.
                            if (modelBottomSheet instanceof ScheduleRepeatsModelBottomSheet){
                                scheduleIcon.setTag(R.id.ID, null);
                                scheduleIcon.setTag(R.id.TYPE, null);
                            }
                            id = null;
                            type = null;
                            description = "";
                        }
                    }
                }

                String descriptionSeperator=getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).replace("<font color=\"#918F87\">","");
                descriptionSeperator=descriptionSeperator.replace("</font>","");
                scheduleRepeatSelectViewForUpdate.setTag(R.id.ID, id);
                scheduleRepeatSelectViewForUpdate.setTag(R.id.TYPE, type);
                // Html.fromHtml renders the separator's font markup, so the visible text holds
                // only its plain characters, which saveTemplate splits on.
                scheduleRepeatSelectViewForUpdate.setText(Html.fromHtml(description));
                // The text view gets its own click listener, separate from the one onCreate set on
                // the surrounding layout.
                scheduleRepeatSelectViewForUpdate.setOnClickListener(new RepeatsToggleClickListener(this));
            }else{
                // With no entries, only the ID tag is cleared, and the label falls back to the
                // placeholder below.
                scheduleRepeatSelectViewForUpdate.setTag(R.id.ID, null);
                if (modelBottomSheet instanceof ScheduleRepeatsModelBottomSheet) {
                    scheduleIcon.setTag(R.id.ID, null);
                    scheduleIcon.setTag(R.id.TYPE, null);
                }
            }

            // A non-empty selection and text highlight the label; otherwise the placeholder label
            // and neutral colours are restored. Both paths animate the layout change and set the
            // row to 45% of its constraint width.
            if (selectedSummaries!=null && !selectedSummaries.isEmpty() && scheduleSelected.getText()!=null && !scheduleSelected.getText().toString().isEmpty()){
                scheduleSelected.setTextColor(getResources().getColor(R.color.text_color_for_highlights));
                scheduleIcon.setImageTintList(getResources().getColorStateList(R.color.selection_green));

                scheduleSelectedLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                LayoutTransition layoutTransitionTmp=scheduleSelectedLayout.getLayoutTransition();
                layoutTransitionTmp.enableTransitionType(LayoutTransition.CHANGING);
                scheduleSelectedLayout.setLayoutTransition(layoutTransitionTmp);
                ConstraintLayout.LayoutParams layoutParamsTmp=(ConstraintLayout.LayoutParams)scheduleSelectedLayout.getLayoutParams();
                layoutParamsTmp.matchConstraintPercentWidth=0.45f;
                scheduleSelectedLayout.requestLayout();
            }else{
                scheduleSelected.setText(getString(R.string.schedule_label));
                scheduleSelected.setTextColor(getResources().getColor(R.color.icon_color));
                scheduleIcon.setImageTintList(getResources().getColorStateList(R.color.icon_color));

                LayoutTransition layoutTransitionTmp=scheduleSelectedLayout.getLayoutTransition();
                layoutTransitionTmp.enableTransitionType(LayoutTransition.CHANGING);
                scheduleSelectedLayout.setLayoutTransition(layoutTransitionTmp);
                ConstraintLayout.LayoutParams layoutParamsTmp=(ConstraintLayout.LayoutParams)scheduleSelectedLayout.getLayoutParams();
                layoutParamsTmp.matchConstraintPercentWidth=0.45f;
                scheduleSelectedLayout.requestLayout();
            }
        }

        // Returns true whether or not the sheet was still visible.
        if (modelBottomSheet !=null && modelBottomSheet.isVisible()) {
            modelBottomSheet.dismiss();
        }
        return true;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean isExpanded(int position) {
        return false;
    }

    /**
     * Opens a full-screen, non-cancelable dialog listing every time block for reassignment to this
     * template. It opens only for positions inside the main list, yet the bottom bar is hidden at
     * the end either way, unless the dialog has no window.
     */
    @Override
    public void onPosition(int position) {
        if (position>=0 && position<timeblockAdapter.items.size()){
            // Creating the picker pop up dialog
            pickerView=getLayoutInflater().inflate(R.layout.recyclerview_item_picker_popup, null);
            AlertDialog.Builder pickerPopUp=new MaterialAlertDialogBuilder(this);
            pickerPopUp.setView(pickerView);

            pickerDialog=pickerPopUp.create();
            pickerDialog.setCanceledOnTouchOutside(false);
            pickerDialog.setCancelable(false);

            pickerDialog.show();

            //now setup window parameters
            Window window=pickerDialog.getWindow();
            if(window==null){
                return;
            }
            // Window attributes are changed after show, once the dialog has a window, to make it
            // fill the screen.
            WindowManager.LayoutParams params=window.getAttributes();
            params.width=WindowManager.LayoutParams.MATCH_PARENT;
            params.height=WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);

            MaterialTextView titleText=(MaterialTextView)pickerView.findViewById(R.id.pop_up_title);
            titleText.setText(getString(R.string.timeblock_header));

            //assign close button
            MaterialButton cancelButton=(MaterialButton) pickerView.findViewById(R.id.closeButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons restore the bottom bar that this method hides.
                    AppUtils.dismissDialogSafely(pickerDialog);
                    bottomButtonLayout.setVisibility(View.VISIBLE);
                }
            });

            MaterialButton applyButton=(MaterialButton) pickerView.findViewById(R.id.applyButton);
            applyButton.setVisibility(View.VISIBLE);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.dismissDialogSafely(pickerDialog);
                    bottomButtonLayout.setVisibility(View.VISIBLE);
                    // Update all selected timeblocks
                    if (adapter!=null){
                        ArrayList<String> timeblockNames=new ArrayList<>();
                        // Rows whose visible flag is set count as selected. Their titles hold
                        // time-block ids and are joined with commas, for example 3 and 7 giving
                        // 3,7.
                        for (int index=0; index<adapter.getItemCount(); index++){
                            if (adapter.getItemAt(index) instanceof TreeNode && ((TreeNode)adapter.getItemAt(index)).visible){
                                timeblockNames.add(((TreeNode)adapter.getItemAt(index)).title);
                            }
                        }

                        long templateId=0l;
                        if (nameInput!=null && nameInput.getTag()!=null && nameInput.getTag() instanceof Long){
                            templateId=(long)nameInput.getTag();
                        }

                        AsyncTask<TimeblockItem, String, List<TimeblockItem>> task=new TimeblockSaveTask(AddTemplateActivity.this, true, AddTemplateActivity.this);

                        TimeblockItem requestObj=new TimeblockItem();
                        String titles="";
                        String seperator="";
                        for(String title: timeblockNames){
                            titles=titles + seperator + title;
                            seperator=",";
                        }
                        requestObj.id=titles;
                        requestObj.templateId=templateId;
                        // Uses execute, the default serial executor, unlike the load tasks in this
                        // class.
                        requestObj.kind="UPDATE_ALL_TIMEBLOCK_TEMPLATE_ID";
                        task.execute(requestObj);
                    }
                }
            });

            // setup the recyclerview for all timeblocks
            if (timeblockList.isEmpty()) {
                // With no cached groups, every time block is requested with the
                // LOAD_ALL_TIME_BLOCKS flag, which showAllTimeblocks recognises to build the
                // picker list.
                AsyncTask<TimeblockItem, String, List<TimeblockItem>> task=new TimeBlockLoadTask(this, true, this);
                TimeblockItem searchParams=new TimeblockItem();
                searchParams.goalId=-1;
                searchParams.filterId=-1;
                searchParams.parentId=-1;
                searchParams.flag="LOAD_ALL_TIME_BLOCKS";
                searchParams.action="LOAD_ALL_TIME_BLOCKS";
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchParams);
            }else{
                // setup the recyclerview for all timeblocks
                setupTimeblockList();
            }
        }

        bottomButtonLayout.setVisibility(View.GONE);
    }

    @Override
    public void showAddNewTimeblockResult(long timeblockId, String title, String existingId, String existingTitle, String code, String summary, int position, boolean isExpaned, boolean isSelected, String startText, String endText, int rowCount){

    }

    /**
     * Saves a drag by walking from dropPosition toward dragPosition one row at a time, swapping
     * the level values of neighbouring TreeNodes and sending one UPDATE_DRAG_POSITIONS request per
     * swap. It returns false to refuse the move when a section or ad row is dragged, or when the
     * other end is neither a TreeNode nor a section.
     */
    @Override
    public boolean onItemClick(RecyclerView recyclerView, int dragPosition, int dropPosition) {
        if (dragPosition >= 0 && dropPosition >= 0) {

            Object dragHolder = timeblockAdapter.getItem(dropPosition);
            Object dropHolder = timeblockAdapter.getItem(dragPosition);

            // only timeblocks can be moved; section and ad rows reject the move
            if (!(dragHolder instanceof TreeNode)) {
                if(dragHolder instanceof SectionItem || dragHolder instanceof AdItem){
                    return false;
                }
                return true;
            }

            // swap the stored levels step by step, skipping section rows
            if (dropHolder instanceof TreeNode) {
                // For example, dropPosition 2 and dragPosition 4 with no sections swap the levels
                // of rows 2 and 3, then of rows 3 and 4. A SectionItem at either end of a step
                // pushes that end one row further, so sections are stepped over.
                if (dropPosition < dragPosition) {
                    while (dropPosition < dragPosition) {
                        int fromPosition = dropPosition, toPosition = dropPosition;
                        if (timeblockAdapter.getItem(dropPosition) instanceof SectionItem){
                            toPosition=dropPosition+1;
                        }
                        dropPosition++;
                        if (timeblockAdapter.getItem(dropPosition) instanceof SectionItem){
                            fromPosition=dropPosition+1;
                        } else {
                            fromPosition = dropPosition;
                        }

                        if (timeblockAdapter.getItem(fromPosition) != null && timeblockAdapter.getItem(toPosition) != null) {
                            TreeNode item1 = (TreeNode) timeblockAdapter.getItem(toPosition);
                            TreeNode item2 = (TreeNode) timeblockAdapter.getItem(fromPosition);
                            int item1Level = item1.level;
                            int item2Level = item2.level;
                            // Equal levels need no swap and no request.
                            if(item1Level!=item2Level){
                                item1.level=item2Level;
                                item2.level=item1Level;

                                // Built with null where the apply button passes this activity, so
                                // no listener is given for each position update.
                                AsyncTask<TimeblockItem, String, List<TimeblockItem>> task=new TimeblockSaveTask(this, false, null);
                                TimeblockItem updateParams=new TimeblockItem();
                                updateParams.title=item1.title;
                                updateParams.targetTitle=item2.title;
                                updateParams.action="UPDATE_DRAG_POSITIONS";
                                task.execute(updateParams);
                            }
                        }
                    }
                } else {
                    // Mirrors the upward walk, stepping down and skipping sections in the other
                    // direction.
                    while (dropPosition > dragPosition) {
                        int fromPosition = dropPosition, toPosition = dropPosition;
                        if (timeblockAdapter.getItem(dropPosition) instanceof SectionItem){
                            toPosition=dropPosition-1;
                        }
                        dropPosition--;
                        if (timeblockAdapter.getItem(dropPosition) instanceof SectionItem){
                            fromPosition=dropPosition-1;
                        } else {
                            fromPosition = dropPosition;
                        }

                        if (timeblockAdapter.getItem(fromPosition) != null && timeblockAdapter.getItem(toPosition) != null) {
                            TreeNode item1 = (TreeNode) timeblockAdapter.getItem(toPosition);
                            TreeNode item2 = (TreeNode) timeblockAdapter.getItem(fromPosition);
                            int item1Level = item1.level;
                            int item2Level = item2.level;
                            if(item1Level!=item2Level){
                                item1.level=item2Level;
                                item2.level=item1Level;

                                AsyncTask<TimeblockItem, String, List<TimeblockItem>> task=new TimeblockSaveTask(this, false, null);
                                TimeblockItem updateParams=new TimeblockItem();
                                updateParams.title=item1.title;
                                updateParams.targetTitle=item2.title;
                                updateParams.action="UPDATE_DRAG_POSITIONS";
                                task.execute(updateParams);
                            }
                        }
                    }
                }

            } else {
                if(!(dropHolder instanceof SectionItem)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Moves rows in the main adapter only. A TreeNode cannot be dropped onto a row that is not a
     * TreeNode; otherwise moveItem decides the result.
     */
    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, int dragPosition, int dropPosition) {
        if (recyclerView.getAdapter() instanceof TimeblockAdapter2) {
            Object beginningClickedObject = timeblockAdapter.getItem(dragPosition);
            Object targetObject = timeblockAdapter.getItem(dropPosition);
            if (beginningClickedObject instanceof TreeNode && !(targetObject instanceof TreeNode)) {
                return false;
            }

            return timeblockAdapter.moveItem(dragPosition, dropPosition);
        }

        return false;
    }

    @Override
    public void onItemSwiped(int index) {

    }

    @Override
    public void onItemRemoved(int index) {

    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    public void showHitTimeblockDetails(List<TimeblockItem> timeblockDetails) {

    }
    /**
     * Any changed rows trigger a reload, and a templateId of -1 also shows the
     * moved-to-default-template toast.
     */
    @Override
    public void showUpdateTimeblockResults(String action, int statusCount, long templateId){
        if (statusCount>0) {
            if(templateId==-1l){
                AppUtils.showLongToast(AddTemplateActivity.this, getResources().getString(R.string.timeblock_moved_to_default_template));
            }
            reloadTimeblocks();
        }
    }

    @Override
    public void showDeleteTimeblockResults(String action, int statusCount){

    }

    @Override
    public void showRoomDataBaseDetails(String items, String tableName) {

    }

    @Override
    public void showConfigAddUpdateDeleteStatus(long appConfigId, String appConfigCode, String timeblock, String message) {

    }

    /**
     * Back saves with the SAVE_AND_EXIT code, so the screen closes only once onScheduleChanged
     * reports success, or at once when the name is blank.
     */
    @Override
    public void onBackPressed() {
        // manually saving the template on back key pressed
        saveTemplate(true,false,false,false);
    }

    @Override
    public void showTimeblockAppConfigServiceResults(String serviceAction, String serviceResult, String serviceResultData, String errorMessage, String mimeType, int statusCount, boolean existing, boolean isNew, boolean selected, boolean raw, boolean template, String mode, int position, long templateId, String startText, String endText, String title, BackupArchive backupArchive){

    }


    @Override
    public void showAppConfigServiceResults(String serviceAction, String serviceResult, String serviceResultData, String errorMessage, int statusCount, boolean template){

    }

    @Override
    public void onTagClick(String tag, int index) {

    }

    /**
     * Only the delete item is handled. An unsaved template (id 0) gets an error toast, and an
     * active template gets the default-template title and message, with no cancel button on its
     * dialog. The positive button's listener receives the id and that flag.
     */
    @Override
    public void onItemSelected(MenuItem menuItem) {
        if (menuItem!=null) {
            //menu id is used to determine the action
            long templateId = 0l;
            if (nameInput != null && nameInput.getTag() != null && nameInput.getTag() instanceof Long) {
                templateId = (long) nameInput.getTag();
            }

            if (menuItem.getItemId() == R.id.template_bottom_options_menu_delete_template) {
                if (templateId==0) {
                    AppUtils.showShortToast(this, getString(R.string.template_not_saved_yet_for_delete_error));
                    return;
                }

                String title = getString(R.string.delete_warning_dialog_title);
                String text = getString(R.string.delete_template_warning_message_desc);
                boolean isDefaultTemplate=false;
                if (nameInput.getTag(R.id.IS_ACTIVE)!=null &&
                        Boolean.valueOf(String.valueOf(nameInput.getTag(R.id.IS_ACTIVE)))){
                    title=getString(R.string.default_template_header);
                    text=getString(R.string.default_template_remove_error_msg);
                    isDefaultTemplate=true;
                }
                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
                dialog.setTitle(title)
                        .setMessage(text)
                        .setPositiveButton(android.R.string.ok, new DeleteTemplateClickListener(this, templateId, isDefaultTemplate))
                        .setIcon(R.drawable.ic_dialog_alert)
                        .setCancelable(false);
                if (isDefaultTemplate==false) {
                    dialog.setNegativeButton(android.R.string.cancel, new DismissDialogClickListener());
                }
                dialog.show();

            }
        }
    }

    /**
     * Handles the delete outcome: a positive count closes the screen with IS_DELETED and the
     * deleted id; otherwise a failure toast is shown and the screen stays open.
     */
    @Override
    public void onRepeatChanged(long templateId, int statusCount) {
        if (statusCount>0){
            // Deletes raise the same counter as saves, so BULK_OPERATION reflects both.
            savedCount++;
            AppUtils.showShortToast(AddTemplateActivity.this, getString(R.string.template_delete_success_text));
            refreshDashboard=true;
            Intent intent=new Intent();
            intent.putExtra("IS_DELETED", Long.valueOf(savedCount));
            intent.putExtra("templateId", Long.valueOf(templateId));
            intent.putExtra("BULK_OPERATION", savedCount>1);
            intent.putExtra("refreshDashboard", refreshDashboard);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
            AddTemplateActivity.this.finish();
        }else{
            AppUtils.showShortToast(AddTemplateActivity.this, getString(R.string.template_remove_failure_text));
        }
    }

    /**
     * Handles the save outcome. A positive templateId means success, -2 means the name already
     * exists, and any other value means failure. On success, existingConfigCode picks the
     * follow-up, and id is the saved template's id.
     */
    @Override
    public void onScheduleChanged(long templateId, long id, String existingConfigCode) {
        if (templateId>0){
            savedCount++;
            AppUtils.showShortToast(AddTemplateActivity.this, getString(R.string.template_saved_success_text));
            refreshDashboard=true;
            if("SAVE_AND_EXIT".equals(existingConfigCode)) {
                Intent intent = new Intent();
                intent.putExtra("IS_SAVED", Long.valueOf(savedCount));
                intent.putExtra("templateId", Long.valueOf(id));
                intent.putExtra("BULK_OPERATION", savedCount>1);
                intent.putExtra("refreshDashboard", refreshDashboard);
                setResult(RESULT_OK, intent);
                super.onBackPressed();
                AddTemplateActivity.this.finish();
            }else if ("SAVE_AND_ADD_NEW".equals(existingConfigCode)){
                // Clears the form for the next template. The null tag makes the next save insert a
                // new template. The nulled adapter rebuilds the list with only the add-new row.
                // extraParams and the repeat mode are cleared.
                extraParams.clear();
                scheduleIcon.setTag(R.id.TYPE, null);
                scheduleIcon.setImageResource(R.drawable.ic_event_available);
                nameInput.setTag(null);
                nameInput.setText("");
                nameInput.requestFocus();
                timeblockAdapter=null;
                setupTemplateAdapter();
                setDefaultScheduleLabel();
            }else if("INVOKE_ADD_TIMEBLOCK".equals(existingConfigCode)){

                // The id is boxed to a Long tag, so later saves and reloads send this template's
                // id.
                nameInput.setTag(id);

                Bundle bundle = new Bundle();
                bundle.putString("timeblockId", "0");
                bundle.putLong("templateId", id);
                AddNewTimeblockSettingsFragment fragmentModelBottomSheet = new AddNewTimeblockSettingsFragment();
                fragmentModelBottomSheet.setArguments(bundle);
                fragmentModelBottomSheet.show(getSupportFragmentManager(), "addNewTimeblockSettingsFragment");
            }
        }else if(templateId==-2){
            AppUtils.showShortToast(AddTemplateActivity.this, getString(R.string.template_already_exists_text));
        }else{
            AppUtils.showShortToast(AddTemplateActivity.this, getString(R.string.template_save_failure_text));
        }
    }

    /**
     * With true, a non-empty name keeps the keyboard hidden, while an empty one takes focus and
     * forces it visible, both through the window's soft input mode. With false, it hides the
     * keyboard through the input method manager using the focused view's window token, and does
     * nothing when no view has focus.
     */
    public void updateSoftInput(boolean showKeyboard){
        if (showKeyboard){
            if (nameInput!=null && nameInput.getText()!=null
                    && nameInput.getText().toString()!=null &&
                    !nameInput.getText().toString().trim().isEmpty()){
                
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }else {
                nameInput.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onSchedulesLoaded(List<BackupArchive> items) {

    }

    @Override
    public void applyNotificationSettings(List<SyncRecord> notificationSettings) {

    }

    @Override
    public void mergeAndUploadDatabase(SyncPayload item, String syncMode) {

    }

    @Override
    public void onPageChanged(int position) {

    }
}
