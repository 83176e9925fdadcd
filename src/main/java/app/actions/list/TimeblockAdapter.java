/*
 * Fills a RecyclerView with one card per time-block item, and each card holds a nested action list
 * driven by its own ActionAdapter. onBindViewHolder builds one of two cards. One is a reduced
 * free-time card. The other is a full card, and for it the method sets the colours, the
 * completed-switch state, the nested adapter, the empty-state observer and the swipe helper. A
 * recycled holder keeps the nested adapter and touch helper it already owns. ActionHolder handles
 * the nested list's swipe, drag and tag callbacks and is passed as the callback to the async load
 * and save tasks. It edits the nested adapter's groups and items to match and reports count
 * changes to the fragment through updateBlockCounts. Each block's completed-switch state is stored
 * by block title in a string set in the COMPLETED_SWITCH_PREF preferences. The adapter's
 * preferences field points to that file only after a full card has been bound.
 */
package app.actions.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;

import app.actions.rows.ActionRow;
import app.actions.holders.ActionViewHolder;
import app.schedule.ScheduleParam;
import app.actions.rows.SectionItem;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.calendar.CalendarActions;
import app.calendar.EmptyStateObserver;
import app.calendar.ui.OverscrollTouchListener;
import app.model.Task2;
import app.model2.Tour;
import app.model2.TreeNode;
import app.schedule.ActionCallbacks;
import app.tasks.ActionLoadTask;
import app.tasks.ActionSaveTask;
import app.tasks.DeleteActionTask;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.text.HtmlCompat;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ActionViewTimeblockFragment;
import io.torlatia.effectiveone.activities.AddActionFragment;
import io.torlatia.effectiveone.activities.QuickAddTaskActivity;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Each entry of items is cast to TreeNode when bound, and its children are read as Tour actions
 * belonging to that block.
 */
public final class TimeblockAdapter extends RecyclerView.Adapter {
    /**
     * Read through get() for display metrics, the fragment manager and toasts, while the strong
     * activity field below serves inflation, task creation and dialogs.
     */
    public final WeakReference<FragmentActivity> activityRef;
    public FragmentActivity activity;
    public final ActionViewTimeblockFragment timeblockFragment;
    /**
     * Outer list of blocks; positions here are the card positions that getItem and
     * onBindViewHolder check against its size.
     */
    public List<ListItem> items;
    /**
     * Day whose year, month and date go into the quick-add schedule parameter and the nested
     * filter, and which is passed as due date to done/undone saves.
     */
    public Calendar selectedDate;
    public final String timeBlockId;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Assigned on every full-card bind to the COMPLETED_SWITCH_PREF file; the completed switch
     * listener reads it through outer(), so it is null until such a bind has run.
     */
    public SharedPreferences preferences;

    /**
     * Set once the adapter is attached, to the outer list of cards.
     */
    public RecyclerView recyclerView;
    /**
     * Stays false unless the default preferences hold the exact literal compared in the
     * constructor.
     */
    public boolean subscribed;

    public TimeblockAdapter(FragmentActivity activity, ActionViewTimeblockFragment timeblockFragment,
                     List<ListItem> items, Calendar selectedDate, String timeBlockId) {
        super();
        this.activity = activity;
        this.timeblockFragment = timeblockFragment;
        this.activityRef = new WeakReference<>(activity);
        this.items = items;
        this.selectedDate = selectedDate;
        this.timeBlockId = timeBlockId;
        new ArrayList<>();
        // A missing PLUS_SUBSCRIBED key yields the default literal, which does not match, so
        // subscribed stays false.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        if ("HOUDU".equals(prefs.getString("PLUS_SUBSCRIBED", "VALUE_ILLA"))) {
            subscribed = true;
        }
    }

    /**
     * Looks through every block's children for a Tour with the given id and returns that Tour's
     * region. The first match wins, children that are null or not a Tour are skipped, and null is
     * returned when no child matches.
     */
    public String findDayKey(long id) {
        for (ListItem listItem : items) {
            for (Object item : listItem.getChildren()) {
                if (item != null && item instanceof Tour) {
                    Tour tour = (Tour) item;
                    if (tour.id == id) {
                        return tour.region;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null for any position outside 0..size-1. For example, the NO_POSITION value -1 from
     * getAdapterPosition gives null, which the holder's listeners check before using the item.
     */
    public ListItem getItem(int position) {
        ListItem item = null;
        if (position >= 0 && position < items.size())
            item = items.get(position);
        return item;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Safe only because onCreateViewHolder always returns an ActionHolder.
        ActionHolder holder = (ActionHolder) viewHolder;
        TreeNode tblock;
        // An out-of-range position binds a blank TreeNode, so the code below runs with default
        // field values instead of throwing.
        if (position >= 0 && position < items.size()) {
            tblock = (TreeNode) items.get(position);
        }else{
            tblock = new TreeNode();
        }
        // Blocks whose mode is the free-time literal get a reduced card showing a fixed label and
        // colours, with the action controls hidden.
        if("FREE_TIME_COLOR".equals(tblock.mode)){
            holder.titleView.setText(holder.itemView.getResources().getString(R.string.free_time_text));
            // The visible text is the generic free-time string, so the block's own title is kept
            // as a tag under R.id.ID.
            holder.titleView.setTag(R.id.ID, tblock.title);

            // Colours start from the ALL_DAY_DEFAULT day part and are replaced only when mode
            // names a day part DayPart recognises.
            int colorBackground = DayPart.ALL_DAY_DEFAULT.backgroundColor();
            int colorText = DayPart.ALL_DAY_DEFAULT.textColor();
            if (tblock.mode != null && DayPart.isKnown(tblock.mode)) {
                colorBackground = DayPart.valueOf(tblock.mode).backgroundColor();
                colorText = DayPart.valueOf(tblock.mode).textColor();
            }

            holder.titleView.setTextColor(holder.itemView.getResources().getColor(colorText));
            // The plain colour is replaced at once by the rounded drawable, and the tint list then
            // colours that drawable with the same resource.
            holder.layoutView.setBackgroundColor(holder.itemView.getResources().getColor(colorBackground));
            holder.layoutView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.rounded_view_background_timeblock));
            holder.layoutView.setBackgroundTintList(holder.itemView.getResources().getColorStateList(colorBackground));
            holder.fromToView.setTextColor(holder.itemView.getResources().getColor(colorText));
            // The range text comes from formatTimeBlock on imageUrl and linkUrl, and is rendered
            // as legacy HTML.
            holder.fromToView.setText(HtmlCompat.fromHtml(app.bootstrap.AppUtils.formatTimeBlock(holder.itemView.getContext(),
                    tblock.imageUrl, tblock.linkUrl, true), HtmlCompat.FROM_HTML_MODE_LEGACY));
            // INVISIBLE keeps the space of the action area, while the timeline pieces below are
            // GONE and give up their space.
            holder.actionList.setVisibility(View.INVISIBLE);
            holder.completedSwitch.setVisibility(View.INVISIBLE);
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.emptyView.setVisibility(View.INVISIBLE);
            holder.roleImage.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
            holder.topLineView.setVisibility(View.GONE);
            holder.dotView.setVisibility(View.GONE);
        }else {
            // Everything hidden by the free-time branch is shown again, because a recycled holder
            // may last have displayed a free-time card.
            holder.actionList.setVisibility(View.VISIBLE);
            holder.completedSwitch.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.titleView.setText(tblock.summary);

            holder.roleImage.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
            holder.topLineView.setVisibility(View.VISIBLE);
            holder.dotView.setVisibility(View.VISIBLE);


            // The range is shown only when both fields are set; otherwise it is cleared so a
            // recycled card does not keep the previous block's range.
            if (tblock.imageUrl != null && tblock.linkUrl != null) {
                holder.fromToView.setText(HtmlCompat.fromHtml(app.bootstrap.AppUtils.formatTimeBlock(holder.itemView.getContext(),
                        tblock.imageUrl, tblock.linkUrl, true), HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                holder.fromToView.setText("");
            }
            if (DayPart.isKnown(tblock.mode)) {
                DayPart.valueOf(tblock.mode).image();

            }
            holder.lockIcon.setVisibility(View.GONE);
            holder.completedSwitch.setVisibility(View.VISIBLE);

            // The role icon comes from the block's kind and mode, with AppUtils supplying a
            // default icon.
            holder.roleImage.setImageDrawable(AppUtils.getIconOrDefault(activity, tblock.kind, tblock.mode));
            // mode also carries the block colour, which is parsed with a fallback and reused for
            // the side line and dot tint.
            int color = app.bootstrap.AppUtils.parseColorOrDefault(holder.itemView.getContext(), tblock.mode);
            holder.lineView.setBackgroundColor(color);

            // Two-stop gradient from the block colour to the viewBackgroundTransparent colour,
            // turned into a hex string and parsed back.
            int[] colors = {app.bootstrap.AppUtils.parseColorOrDefault(activity, tblock.mode), app.bootstrap.AppUtils.parseColorOrDefault(activity, "#" + Integer.toHexString(activity.getResources().getColor(R.color.viewBackgroundTransparent)))};
            // Drawn left to right with square corners, it fills the top line above the card.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            gradient.setCornerRadius(0f);
            holder.topLineView.setBackground(gradient);
            holder.dotView.setBackgroundTintList(ColorStateList.valueOf(color));

            // Reassigned on each full bind; this is the same file the switch listener later writes
            // to.
            preferences = EffectiveOne.getAppContext().getSharedPreferences("COMPLETED_SWITCH_PREF", Context.MODE_PRIVATE);
            // Holds the titles of blocks whose completed switch is on; it is null when nothing has
            // been stored yet.
            Set<String> completedSwitch = preferences.getStringSet("COMPLETED_GOAL_SWITCH", null);
            if(completedSwitch != null) {
                // The switch is changed only when it differs from the stored state. Setting the
                // ignorecheck tag around setChecked makes the listener skip filtering and skip
                // rewriting preferences, and the tag is cleared right after.
                if (completedSwitch.contains(tblock.title) && !holder.completedSwitch.isChecked()) {
                    holder.completedSwitch.setVisibility(View.VISIBLE);
                    holder.completedSwitch.setTag("ignorecheck");
                    holder.completedSwitch.setChecked(true);
                    holder.completedSwitch.setTag("");
                } else if (!completedSwitch.contains(tblock.title) && holder.completedSwitch.isChecked()) {
                    holder.completedSwitch.setVisibility(View.VISIBLE);
                    holder.completedSwitch.setTag("ignorecheck");
                    holder.completedSwitch.setChecked(false);
                    holder.completedSwitch.setTag("");
                }
            }

            // On the first bind the nested adapter is built with the completion-filtered children.
            // Its items list is then replaced by every child, so items holds the full set that
            // updateActionList later edits.
            if (holder.actionAdapter == null) {
                // Copies the children so the nested adapter works on its own list and not on the
                // TreeNode's.
                ArrayList<ListItem> allActions = new ArrayList(items.get(position).getChildren());
                holder.actionAdapter = new ActionAdapter(activityRef.get(), null, AppUtils.filterTasksByCompletion(allActions, holder.completedSwitch != null && holder.completedSwitch.isChecked(), null), holder, 0L, holder.shimmerLayout, holder.actionList, true, false, true, holder.completedSwitch, false, null);

                List tempList = new ArrayList(items.get(position).getChildren());
                holder.actionAdapter.items.clear();
                holder.actionAdapter.items.addAll(tempList);
                holder.actionList.setAdapter(holder.actionAdapter);
                // Turning off the item animator means row changes draw without animation.
                holder.actionList.setItemAnimator(null);
            } else {
                // On a rebind every child is merged into the existing items by id, and loadItems
                // then receives the completion-filtered children.
                List<Tour> children = new ArrayList(items.get(position).getChildren());
                for (Tour tour : children) {
                    holder.updateActionList(tour, false);
                }
                holder.actionAdapter.loadItems(AppUtils.filterTasksByCompletion((List) children, holder.completedSwitch != null && holder.completedSwitch.isChecked(), null), false, 10, true);
            }
            // A recycled holder keeps its adapter, so the observer of its previous bind goes first.
            if (holder.emptyStateObserver != null) {
                // Needed because the new observer below is registered on the same adapter, and a
                // stale observer would keep updating views of the earlier block.
                holder.actionAdapter.unregisterAdapterDataObserver(holder.emptyStateObserver);
            }
            EmptyStateObserver emptyStateObserver = new EmptyStateObserver(holder.actionList, holder.emptyView);
            holder.actionAdapter.registerAdapterDataObserver(emptyStateObserver);
            holder.emptyStateObserver = emptyStateObserver;
            // The nested adapter's listener is replaced by a no-op on every bind.
            holder.actionAdapter.adapterListener = new NoOpListener();
            holder.actionList.setLayoutManager(new LinearLayoutManager(activity));

            // Both overscroll pulls are switched off, so the listener is installed without its top
            // or bottom pull.
            OverscrollTouchListener touchListener = new OverscrollTouchListener(holder.actionList, new NoOpFloatListener());
            touchListener.allowTopPull = false;
            touchListener.allowBottomPull = false;
            holder.actionList.setOnTouchListener(touchListener);

            // The list keeps its touch helper across binds, so it is attached only once.
            if (holder.touchHelper == null) {
                // This holder acts as both the action callbacks and the holder argument, so swipe
                // and drag events arrive at onItemSwiped, onItemClick and the related methods.
                SwipeActionCallback swipeActionCallback = new SwipeActionCallback(TimeblockAdapter.this, activity, holder.actionList, holder, holder);
                ItemTouchHelper touchHelper = new ItemTouchHelper(swipeActionCallback);
                touchHelper.attachToRecyclerView(holder.actionList);
                holder.touchHelper = touchHelper;
            }

            // The shimmer hides after its delay, and then onHidden shows the list again; the empty
            // state is applied at once from the adapter's current count.
            holder.shimmerLayout.hideWithDelay();
            emptyStateObserver.updateEmptyState(0);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so the parent only provides layout parameters.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.timeblock_horizontal_recycler_view_items, parent, false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activityRef.get().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // Each card is 92% of the display width and fills the height. For example, a 1080 px wide
        // display gives (int) 993.6 = 993 px.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams((int) (width * 0.92), RecyclerView.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        return new ActionHolder(view);
    }
    @Override
    public int getItemCount() {
        // A null items list counts as zero cards instead of throwing.
        return items != null ? items.size() : 0;
    }

    /**
     * Holder for one block card that also receives the nested list's callbacks; the methods with
     * empty bodies ignore their events.
     */
    public final class ActionHolder extends RecyclerView.ViewHolder implements CalendarActions, ActionCallbacks, DelayedShimmerLayout.ShimmerListener {
        public final RecyclerView actionList;
        public final AppCompatImageButton addButton;
        public final AppCompatImageView lockIcon;
        public NestedScrollView emptyView;
        /**
         * Null until the holder is first bound, then kept and reloaded on every later bind.
         */
        public ActionAdapter actionAdapter;
        /**
         * Observer registered by the latest bind, kept so the next bind can unregister it.
         */
        public EmptyStateObserver emptyStateObserver;
        /**
         * Set once, when the first full bind attaches it to actionList.
         */
        public ItemTouchHelper touchHelper;
        public final SwitchMaterial completedSwitch;
        public final ShapeableImageView imageView;
        public DelayedShimmerLayout shimmerLayout;
        public final MaterialTextView titleView;
        public final MaterialTextView fromToView;
        public final ConstraintLayout layoutView;

        public final AppCompatImageView roleImage;
        public final View lineView;
        public final View topLineView;
        public final View dotView;


        public ActionHolder(View view) {
            super(view);
            final ConstraintLayout layout = (ConstraintLayout) view.findViewById(R.id.timeblockHorizontal_layout);
            titleView = (MaterialTextView) view.findViewById(R.id.timeblock);
            imageView = (ShapeableImageView) view.findViewById(R.id.timeblockImageViewHorizontal);
            lockIcon = (AppCompatImageView) view.findViewById(R.id.timeblockImageViewLockIcon);
            fromToView = (MaterialTextView) view.findViewById(R.id.timeblockFromTo);
            layoutView = (ConstraintLayout) view.findViewById(R.id.timeblockHorizontal_layout);

            shimmerLayout = view.findViewById(R.id.actionListViewShimmerLayout);
            // With the holder as shimmer listener, onRefresh hides the list and the empty view,
            // and onHidden shows them again.
            shimmerLayout.setListener(this);
            emptyView = view.findViewById(R.id.noActionsView);
            actionList = view.findViewById(R.id.actionRecyclerView);
            final MaterialToolbar toolbar = view.findViewById(R.id.actionListViewTitlebar);
            completedSwitch = view.findViewById(R.id.showCompletedActionsButton);
            addButton = view.findViewById(R.id.addActionButton);

            roleImage = view.findViewById(R.id.roleImage);
            lineView = view.findViewById(R.id.line);
            topLineView = view.findViewById(R.id.topLine);
            dotView = view.findViewById(R.id.dot);

            MaterialCardView timeblockCard = view.findViewById(R.id.timeblock_items_cardview);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the position is invalid, getItem returns null and the intent starts
                    // with no schedule extras.
                    int position = getAdapterPosition();
                    TreeNode item = (TreeNode) outer().getItem(position);
                    Intent intent = new Intent(outer().activity, QuickAddTaskActivity.class);
                    if(item != null) {
                        // Joins title, the appendTimeBlock text and imageUrl with the separator
                        // literal, and then splits them again. For example, title T1, block text X
                        // and a null imageUrl give T1+sep+X+sep. split drops the trailing empty
                        // part, leaving two parts, so extra stays unset, goalId and roleId stay 0,
                        // and goalName stays empty.
                        final String timeblock = item.title.concat("#@708090123").concat(AppUtils.appendTimeBlock(item.summary, item.imageUrl, item.linkUrl, false)).concat("#@708090123")
                                .concat(item.imageUrl != null ? item.imageUrl : "");
                        final ScheduleParam param = new ScheduleParam();
                        param.type = "SCHEDULE_TYPE_CUSTOM_DAY";
                        param.key = "SCHEDULE_TYPE";
                        // The selected day is rebuilt from year, month and date, then formatted as
                        // the custom-day schedule value.
                        param.value = DateTimeUtils.formatDate(DateTimeUtils.createDate(outer().selectedDate.get(Calendar.YEAR), outer().selectedDate.get(Calendar.MONTH), outer().selectedDate.get(Calendar.DATE)));
                        intent.putExtra("SCHEDULE_DAY", param);
                        final ScheduleParam param2 = new ScheduleParam();
                        String[] substr = timeblock.split("#@708090123");
                        param2.type = substr[0];
                        if(substr.length > 1){
                            param2.value = substr[1];
                        }
                        if(substr.length > 2){
                            param2.extra = substr[2];
                        }
                        long goalId = 0;
                        long roleId = 0;
                        String goalName = "";
                        // Parts 3 to 5 exist only when a joined piece itself contains the
                        // separator, and parts 3 and 4 must then parse as longs.
                        if(substr.length > 3){
                            goalId = Long.parseLong(substr[3]);
                        }
                        if(substr.length > 4){
                            roleId = Long.parseLong(substr[4]);
                        }
                        if(substr.length > 5){
                            goalName = substr[5];
                        }

                        param2.key = "TIME_BLOCK";
                        intent.putExtra("SCHEDULE_DAY_TIME_BLOCK", param2);
                        intent.putExtra("goalId", goalId);
                        intent.putExtra("roleId", roleId);
                        intent.putExtra("GOAL_NAME", goalName);
                    }
                    // Started from the fragment with request code 10, so the result goes to the
                    // fragment. The animation scales up from a zero-size rectangle at the button's
                    // bottom-left corner.
                    timeblockFragment.startActivityForResult(intent, 10, ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, 0, view.getMeasuredHeight()).toBundle());
                }
            });

            completedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = getAdapterPosition();
                    TreeNode item = (TreeNode) outer().getItem(position);
                    // The ignorecheck tag, set by onBindViewHolder while it syncs the switch,
                    // keeps that programmatic change from refiltering or rewriting preferences.
                    if(item != null && !"ignorecheck".equals(completedSwitch.getTag())) {
                        final String timeblock = item.title.concat("#@708090123").concat(AppUtils.appendTimeBlock(item.summary, item.imageUrl, item.linkUrl, false)).concat("#@708090123")
                                .concat(item.imageUrl != null ? item.imageUrl : "");
                        // substr[0] is the block title, which serves both as the filter's block id
                        // and as the key stored in the preference set.
                        final String[] substr = timeblock.split("#@708090123");

                        // The date parts and block id go onto the nested adapter before the filter
                        // is run against it.
                        actionAdapter.selectedYear = outer().selectedDate.get(Calendar.YEAR);
                        actionAdapter.selectedMonth = outer().selectedDate.get(Calendar.MONTH);
                        actionAdapter.selectedDay = outer().selectedDate.get(Calendar.DATE);
                        actionAdapter.timeblockId = substr[0];
                        // Checked shows the block's completed actions, and unchecked shows its
                        // incomplete ones.
                        new ActionFilter(actionAdapter).filter(isChecked ? "SHOW_COMPLETED_ACTIONS_FOR_TIMEBLOCK" : "SHOW_INCOMPLETED_ACTIONS_FOR_TIMEBLOCK");
                        Set<String> stored = outer().preferences.getStringSet("COMPLETED_GOAL_SWITCH", null);
                        // The set returned by SharedPreferences must not be modified in place, so work on a copy
                        Set<String> completedSwitch = stored != null ? new HashSet<>(stored) : null;
                        // Checking adds the title, creating the set when none exists. Unchecking
                        // removes it, and when nothing was stored a null set is written, which
                        // SharedPreferences treats as removing the key.
                        if (isChecked) {
                            if (completedSwitch != null) {
                                completedSwitch.add(substr[0]);
                            } else {
                                completedSwitch = new HashSet<>();
                                completedSwitch.add(substr[0]);
                            }
                        } else {
                            if (completedSwitch != null) {
                                completedSwitch.remove(substr[0]);
                            }
                        }
                        outer().preferences.edit().putStringSet("COMPLETED_GOAL_SWITCH", completedSwitch).apply();
                    }
                }
            });
        }

        @Override
        public void onItemSelected2(View layout, String item) {

        }

        @Override
        public boolean isExpanded(int position) {
            // True only for an ActionRow whose Tour has rank 1, the rank that showActionDone
            // assigns; section rows and other entries are never expanded.
            boolean expanded = false;
            Object entry = actionAdapter.getItemAt(position);
            if(entry instanceof ActionRow){
                Tour tour = (Tour) ((ActionRow)entry).item;
                if(tour != null && tour.rank == 1){
                    expanded = true;
                }
            }
            return expanded;
        }

        @Override
        public void showActionDetails(Task2 result) {

        }

        /**
         * A positive result removes the action from the list. -2 shows the training-goal removal
         * dialog and -1 the delete warning dialog; 0 or anything below -2 gives a failure toast.
         */
        @Override
        public void showActionDeleted(long result, long id) {
            if(result > 0){
                removeAction(id);
            }else if (result == -2) {
                showErrorDialog(EffectiveOne.getAppContext().getString(R.string.task_view_title), EffectiveOne.getAppContext().getString(R.string.goal_removal_failed_training_goal_text));
            }else{
                if(result == -1) {
                    showErrorDialog(EffectiveOne.getAppContext().getString(R.string.task_view_title), EffectiveOne.getAppContext().getString(R.string.task_delete_warning_msg));
                }else{
                    AppUtils.showShortToast(activityRef.get(), EffectiveOne.getAppContext().getString(R.string.task_delete_failure_msg));
                }
            }
        }

        /**
         * Negative ids and ids missing from groups are ignored. Otherwise the action leaves groups
         * and items, the row is notified as deleted, and the fragment's block counts change: the
         * first delta drops for rank 0, the second for any other rank.
         */
        public void removeAction(long id) {
            if(id >= 0){
                int index = actionAdapter.indexOfActionId(id);
                if(index != -1){
                    Tour item = (Tour) actionAdapter.groups.remove(index);
                    updateActionList(item, true);
                    actionAdapter.notifyItemDeleted(index);
                    if(item.rank == 0) {
                        timeblockFragment.updateBlockCounts(item.region, -1, 0);
                    }else{
                        timeblockFragment.updateBlockCounts(item.region, 0, -1);
                    }
                }
            }
        }

        @Override
        public void removeItem(int position) {

        }

        /**
         * On success the entry is marked rank 1, published and noted as done, redrawn and synced
         * into items. The block counts then move one from the first delta to the second, the
         * reverse of showActionUndone. On failure the row is redrawn unchanged and the user is
         * told through a dialog for -1 or a toast otherwise.
         */
        @Override
        public void showActionDone(long result, long id, int rank, String label) {
            if(result > 0){
                int index = this.actionAdapter.indexOfActionId(id);
                Tour entry = (Tour) this.actionAdapter.groups.get(index);
                entry.rank = 1;
                entry.published = true;
                entry.note = "MARK_ACTION_DONE";
                this.actionAdapter.groups.set(index, entry);
                this.actionAdapter.refreshItem(index);
                updateActionList(entry, false);
                timeblockFragment.updateBlockCounts(entry.region, -1, 1);
                AppUtils.showShortToast(activityRef.get(), EffectiveOne.getAppContext().getString(R.string.task_done_success_msg));
            }else if(result == -1) {
                hideAction(id);
                showErrorDialog(EffectiveOne.getAppContext().getString(R.string.task_view_title), EffectiveOne.getAppContext().getString(R.string.task_done_warning_msg));
            }else{
                hideAction(id);
                AppUtils.showShortToast(activityRef.get(), EffectiveOne.getAppContext().getString(R.string.task_done_error));
            }
        }

        /**
         * On success the entry goes back to rank 0 and the counts move one from the second delta
         * to the first; any non-positive result redraws the row and shows an error toast.
         */
        @Override
        public void showActionUndone(long result, long id, int rank, String label) {
            if(result > 0){
                AppUtils.showShortToast(activityRef.get(), EffectiveOne.getAppContext().getString(R.string.task_undone_success_msg));
                int index = this.actionAdapter.indexOfActionId(id);
                Tour entry = (Tour) this.actionAdapter.groups.get(index);
                entry.rank = 0;
                this.actionAdapter.groups.set(index, entry);
                this.actionAdapter.refreshItem(index);
                updateActionList(entry, false);
                timeblockFragment.updateBlockCounts(entry.region, 1, -1);
            }else {
                hideAction(id);
                AppUtils.showShortToast(activityRef.get(), EffectiveOne.getAppContext().getString(R.string.task_undone_error));
            }
        }

        @Override
        public void showActionDoneEvents(long result, String label) {

        }

        @Override
        public void showAddActionResults(String result, long id, long lastRunType, String description, String subj, boolean special, long statId, long rid, boolean task) {

        }

        @Override
        public void showCopyActionResults(String result, long id, long lastRunType, String description, String subj, boolean special, long statId, long rid) {

        }

        @Override
        public void onDayClicked(Calendar date) {

        }

        @Override
        public void onRefresh() {
            // Called when the shimmer starts, so the list and empty view do not show beneath it.
            actionList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onShown() {

        }

        @Override
        public void onHidden() {
            // When no bind has registered an observer yet, the empty view is shown directly
            // instead of computed.
            actionList.setVisibility(View.VISIBLE);
            if (emptyStateObserver != null) {
                emptyStateObserver.updateEmptyState(0);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLabelChanged(String goalName, boolean done) {

        }

        @Override
        public void onSelectionChanged(boolean taskStatus, int position) {

        }

        @Override
        public void onEventCreated(long result, long id, String label, boolean done) {

        }

        @Override
        public void updateActionRecylcerViewAdapter(String title, String label, String description, List<ListItem> items, String mode) {

        }

        @Override
        public void updateActionTimeblockViewModels(List<Long> ids, String title, List<ListItem> items, int limit, int completed, int pending) {

        }

        @Override
        public void onEventClicked(View view, long id, String title, Calendar selectedDate) {
            // The adapter's selectedDate is passed, not the selectedDate parameter.
            Bundle arguments = new Bundle();
            arguments.putLong("actionId", id);
            arguments.putString("actionTypeId", title);
            arguments.putSerializable("actionSelectedDate", outer().selectedDate);

            AddActionFragment addActionFragment = new AddActionFragment();
            addActionFragment.setArguments(arguments);

            addActionFragment.show(outer().activityRef.get().getSupportFragmentManager(), "AddActionFragment");
        }

        @Override
        public final void onTagClick(String title, int position) {
            // Edit opens AddActionFragment for the row's Tour and opens it with empty arguments
            // when the row is not an ActionRow. Delete only starts a validation load, with the
            // position carried in version and this holder as callback.
            if (title != null && title.equals("EDIT_ACTION_BUTTON_ID")) {
                Bundle args = new Bundle();
                Object entry = this.actionAdapter.getItemAt(position);
                Tour item = null;
                if(entry instanceof ActionRow) {
                    item = (Tour) ((ActionRow) entry).item;
                    if (item != null) {
                        args.putString("actionTypeId", item.code);
                        args.putLong("actionId", item.id);
                        args.putSerializable("actionSelectedDate", outer().selectedDate);
                    }
                }
                AddActionFragment fragment = new AddActionFragment();
                fragment.setArguments(args);
                fragment.show(outer().activityRef.get().getSupportFragmentManager(), "AddActionFragment");
            } else if (title != null && title.equals("DELETE_ACTION_BUTTON_ID")) {
                Object entry = this.actionAdapter.getItemAt(position);
                Tour item = null;
                if(entry instanceof ActionRow) {
                    item = (Tour) ((ActionRow) entry).item;
                    if (item != null) {
                        AsyncTask<Task2, String, List<Task2>> actionTask
                                = new ActionLoadTask(activity, false, this);

                        Task2 taskNode = new Task2();
                        taskNode.elapsedMillis = item.id;
                        taskNode.version = position;
                        taskNode.key = "VALIDATE_FOR_ACTION_COMPLETION";
                        actionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskNode);
                    }
                }

            }
        }

        @Override
        public void updateActionTimeblockViewModel(long checklistActionId, String title, List<ListItem> items, int limit) {

        }

        @Override
        public void updateSubItemStatus(String title, long result, long id, String label, String description, boolean done) {

        }

        @Override
        public void onItemSwiped(int position) {
            // Rank 0 actions are saved as done and rank 1 actions as undone, with this holder as
            // callback and the adapter's selectedDate as due date. Non-ActionRow entries and other
            // ranks do nothing.
            Object entry = this.actionAdapter.getItemAt(position);
            Tour item;
            if(entry instanceof ActionRow){
                item = (Tour) ((ActionRow) entry).item;
                if (item != null && item.rank == 0) {
                    AsyncTask<Task2, String, Task2> actionTask = new ActionSaveTask(activity, false, this);

                    Task2 taskEntry = new Task2();
                    taskEntry.elapsedMillis = item.id;
                    taskEntry.version = position;
                    taskEntry.key = "MARK_ACTION_DONE";
                    taskEntry.done = false;
                    taskEntry.dueDate = selectedDate;
                    actionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskEntry);
                } else if (item != null && item.rank == 1) {
                    AsyncTask<Task2, String, Task2> actionTask = new ActionSaveTask(activity, false, this);

                    Task2 taskEntry = new Task2();
                    taskEntry.elapsedMillis = item.id;
                    taskEntry.version = position;
                    taskEntry.key = "MARK_ACTION_UNDONE";
                    taskEntry.done = false;
                    taskEntry.dueDate = selectedDate;
                    actionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskEntry);
                }
            }
        }

        @Override
        public boolean onItemLongClick(RecyclerView recyclerView, int i, int i2) {
            // Negative positions return true without moving. An action row moves only onto another
            // action row or a section, a section row never moves, and any other entry moves
            // freely.
            if(i >= 0 && i2 >= 0){
                Object entry = this.actionAdapter.getItemAt(i);
                Object entry2 = this.actionAdapter.getItemAt(i2);
                if (entry instanceof ActionRow) {
                    if ((entry2 instanceof ActionRow) || (entry2 instanceof SectionItem)) {
                        return this.actionAdapter.moveItem(i, i2);
                    }
                    return false;
                } else if (entry instanceof SectionItem) {
                    return false;
                } else {
                    return this.actionAdapter.moveItem(i, i2);
                }
            }
            return true;
        }

        @Override
        public boolean onItemClick(RecyclerView recyclerView, int fromPosition, int toPosition) {
            // Stays true for negative positions and non-row targets other than sections, and
            // becomes false when the target is a section.
            boolean handled = true;
            if (fromPosition >= 0 && toPosition >= 0) {
                Object target = this.actionAdapter.getItemAt(toPosition);
                Object source = this.actionAdapter.getItemAt(fromPosition);
                if (target instanceof ActionRow) {
                    if (!(source instanceof ActionRow) && !(source instanceof SectionItem)) {
                        return false;
                    }
                    // The target row's Tour is looked up in groups by id; index stays -1 when no
                    // entry matches.
                    long movedId = ((Tour) ((ActionRow) target).item).id;
                    List<ListItem> entries = this.actionAdapter.groups;
                    int index = -1;
                    for (int k = 0; k < entries.size(); k++) {
                        if (((Tour) entries.get(k)).id == movedId) {
                            index = k;
                            break;
                        }
                    }
                    // Moving up shifts the groups entry back by the same distance; for example,
                    // from 5 to 2 with index 7 moves it to 4.
                    if (toPosition < fromPosition) {
                        AppUtils.moveListItem(index, index - (fromPosition - toPosition), this.actionAdapter.groups);
                        // Walks each neighbouring pair from toPosition up to fromPosition and
                        // swaps their priorities, stepping past section headers. For example,
                        // positions 2, 3 and 4 with priorities p2, p3 and p4 end as p3, p4 and p2.
                        // Each swap with unequal values is saved as a drag-position update with no
                        // callback.
                        while (toPosition < fromPosition) {
                            // Section headers are skipped when swapping the sort order of neighbouring actions
                            int current = this.actionAdapter.getItemAt(toPosition) instanceof SectionItem ? toPosition + 1 : toPosition;
                            toPosition++;
                            int next = this.actionAdapter.getItemAt(toPosition) instanceof SectionItem ? toPosition + 1 : toPosition;
                            if (this.actionAdapter.getItemAt(next) != null && this.actionAdapter.getItemAt(current) != null) {
                                Tour first = (Tour) ((ActionRow) this.actionAdapter.getItemAt(current)).item;
                                Tour second = (Tour) ((ActionRow) this.actionAdapter.getItemAt(next)).item;
                                int firstOrder = first.priority;
                                int secondOrder = second.priority;
                                if (firstOrder != secondOrder) {
                                    first.priority = secondOrder;
                                    second.priority = firstOrder;
                                    AsyncTask<Task2, String, Task2> actionTask = new ActionSaveTask(activity, false, null);
                                    Task2 taskEntry = new Task2();
                                    taskEntry.elapsedMillis = first.id;
                                    taskEntry.targetElapsedMillis = second.id;
                                    taskEntry.key = "UPDATE_DRAG_POSITIONS";
                                    actionTask.execute(taskEntry);
                                }
                            }
                        }
                        return handled;
                    }
                    // Moving down shifts the groups entry forward by the distance moved.
                    AppUtils.moveListItem(index, toPosition - fromPosition + index, this.actionAdapter.groups);
                    // Mirror of the upward walk: pairs are taken from toPosition down to
                    // fromPosition, and their priorities are swapped and saved the same way.
                    while (toPosition > fromPosition) {
                        int current = this.actionAdapter.getItemAt(toPosition) instanceof SectionItem ? toPosition + 1 : toPosition;
                        toPosition--;
                        int next = this.actionAdapter.getItemAt(toPosition) instanceof SectionItem ? toPosition + 1 : toPosition;
                        if (this.actionAdapter.getItemAt(next) != null && this.actionAdapter.getItemAt(current) != null) {
                            Tour first = (Tour) ((ActionRow) this.actionAdapter.getItemAt(current)).item;
                            Tour second = (Tour) ((ActionRow) this.actionAdapter.getItemAt(next)).item;
                            int firstOrder = first.priority;
                            int secondOrder = second.priority;
                            if (firstOrder != secondOrder) {
                                first.priority = secondOrder;
                                second.priority = firstOrder;
                                AsyncTask<Task2, String, Task2> actionTask = new ActionSaveTask(activity, false, null);
                                Task2 taskEntry = new Task2();
                                taskEntry.elapsedMillis = first.id;
                                taskEntry.targetElapsedMillis = second.id;
                                taskEntry.key = "UPDATE_DRAG_POSITIONS";
                                actionTask.execute(taskEntry);
                            }
                        }
                    }
                    return handled;
                }
                handled = !(target instanceof SectionItem);
            }
            return handled;
        }

        @Override
        public void onItemRemoved(int position) {
            // Strikes through the action name of a visible row whose ACTION_ACTIVE tag parses to
            // 1; rows that are off screen or untagged are left alone.
            RecyclerView.ViewHolder holder = this.actionList.findViewHolderForAdapterPosition(position);
            if (holder instanceof ActionViewHolder) {
                MaterialTextView actionNameView = ((ActionViewHolder) holder).itemView.findViewById(R.id.actionNameView);
                if (actionNameView != null && actionNameView.getTag(R.id.ACTION_ACTIVE) != null) {
                    int state = Integer.valueOf(actionNameView.getTag(R.id.ACTION_ACTIVE).toString());
                    if (state == 1) {
                        app.bootstrap.SwipeActionCallback.strikeThrough(actionNameView, activity.getResources());
                    }
                }
            }
        }

        /**
         * Only redraws the row for the action id, leaving groups and items unchanged, so the row
         * shows its stored state again.
         */
        public void hideAction(long actionId) {
            int index = this.actionAdapter.indexOfActionId(actionId);
            this.actionAdapter.refreshItem(index);
        }

        @Override
        public void onPageChanged(int position) {
            // Counterpart of onItemRemoved that clears the strike-through on a visible row tagged
            // ACTION_ACTIVE 1.
            RecyclerView.ViewHolder holder = this.actionList.findViewHolderForAdapterPosition(position);
            if (holder instanceof ActionViewHolder) {
                MaterialTextView actionNameView = ((ActionViewHolder) holder).itemView.findViewById(R.id.actionNameView);
                if (actionNameView != null && actionNameView.getTag(R.id.ACTION_ACTIVE) != null) {
                    int state = Integer.valueOf(actionNameView.getTag(R.id.ACTION_ACTIVE).toString());
                    if (state == 1) {
                        app.bootstrap.SwipeActionCallback.clearStrikeThrough(actionNameView, activity.getResources());
                    }
                }
            }
        }

        @Override
        public void validateActionCompletion(final int index, final long removedActionId, boolean value, String label) {
            // When validation fails, only a warning dialog appears. When it passes, actions with a
            // negative score are refused. Any other action is taken off the list at once, while a
            // snackbar offers to put it back before the delete runs.
            if (value) {
                int position = this.actionAdapter.indexOfActionId(removedActionId);
                final Tour removedAction = (Tour) this.actionAdapter.groups.get(position);
                if(removedAction != null && removedAction.score < 0) {
                    showErrorDialog(EffectiveOne.getAppContext().getString(R.string.task_view_title), EffectiveOne.getAppContext().getString(R.string.goal_removal_failed_training_goal_text));
                }else{
                    //Deleting a task
                    removeAction(removedActionId);
                    // The undo action puts the action back into groups at its old position,
                    // restores items and the block counts, and scrolls to it.
                    final Snackbar snackbar = Snackbar.make(this.actionList, activity.getResources().getString(R.string.task_deleting_msg), Snackbar.LENGTH_LONG)
                            .setAction(R.string.snackbar_stop_text, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    actionAdapter.groups.add(position, removedAction);
                                    updateActionList(removedAction, false);
                                    if(removedAction.rank == 0) {
                                        timeblockFragment.updateBlockCounts(removedAction.region, 1, 0);
                                    }else{
                                        timeblockFragment.updateBlockCounts(removedAction.region, 0, 1);
                                    }
                                    actionAdapter.notifyItemAdded(position);
                                    actionList.scrollToPosition(position);
                                }
                            }).setActionTextColor(activity.getResources().getColor(R.color.green));
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int i) {
                            // Only timeout, replacement by another snackbar or a programmatic
                            // dismiss start the delete task. Using the undo action does not.
                            if (i == Snackbar.Callback.DISMISS_EVENT_TIMEOUT || i == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE || i == Snackbar.Callback.DISMISS_EVENT_MANUAL) {
                                if (removedAction != null) {
                                    final AsyncTask<Task2, String, Task2> taskEntry
                                            = new DeleteActionTask(activity, null);

                                    Task2 taskNode = new Task2();
                                    taskNode.key = "DELETE_ACTION_BY_ID";
                                    taskNode.elapsedMillis = removedAction.id;
                                    taskNode.description = removedAction.label;
                                    taskEntry.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskNode);
                                }
                            }
                            super.onDismissed(snackbar, i);
                        }
                    });
                    // A progress bar is placed at index 0 of the snackbar text's parent, so it
                    // sits before the message. Its foreground gravity needs API 23 or higher.
                    ViewGroup contentLay = (ViewGroup) ((Snackbar.SnackbarLayout) snackbar.getView()).findViewById(R.id.snackbar_text).getParent();
                    ProgressBar item = new ProgressBar(EffectiveOne.getAppContext());
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        item.setForegroundGravity(Gravity.CENTER_VERTICAL);
                    }
                    contentLay.addView(item, 0);
                    snackbar.show();
                }
            }else{
                app.bootstrap.AppUtils.showOkDialog(activity,
                        activity.getResources().getString(R.string.task_view_title),
                        activity.getResources().getString(R.string.task_delete_warning_msg));
            }
        }

        /**
         * Matches on id in the nested adapter's items and replaces the entry, or removes it when
         * forceRemove is set, stopping at the first match. When no id matches, newAction is
         * appended, and a null action is ignored.
         */
        public void updateActionList(Tour newAction, boolean forceRemove){
            if(newAction == null){
                return;
            }
            boolean updated = false;
            ListIterator iterator = actionAdapter.items.listIterator();
            while(iterator.hasNext()){
                Tour localAction = (Tour) iterator.next();
                if(localAction.id == newAction.id) {
                    updated = true;
                    if(forceRemove){
                        iterator.remove();
                    }else{
                        iterator.set(newAction);
                    }
                    break;
                }
            }
            if(!updated){
                actionAdapter.items.add(newAction);
            }
        }

        /**
         * The dialog cannot be cancelled by back or outside touch, so the OK button with the no-op
         * listener is the way to close it.
         */
        public void showErrorDialog(final String titleText, final String messageText){
            new MaterialAlertDialogBuilder(outer().activity)
                    .setTitle(titleText)
                    .setMessage(messageText)
                    .setPositiveButton(android.R.string.ok, new EmptyClickListener())
                    .setIcon(R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        }

        /**
         * Gives the nested listeners and methods an explicit handle on the enclosing adapter.
         */
        private TimeblockAdapter outer(){
            return TimeblockAdapter.this;
        }
    }
}
