/*
 * Shows one day as expandable timeblock rows, built from TreeNode parents, with their actions as
 * child rows built from Tour children. setTimeblocks rebuilds childIdsByActionId from the full
 * list, loads the completion-filtered list through loadItems, scrolls to the initial or default
 * row when the selected date is today, and refreshes the day progress views. Timeblock rows take
 * either a free-time style or a titled card that can carry a completed switch, an add button and
 * an empty card. Action rows shape their card and side lines by the action's place within its
 * block. The nested ActionFilter swaps one block's children between its completed and incomplete
 * actions, and a static MediaPlayer shared by all instances plays the completion sound.
 */
package app.actions.list;

import android.animation.Animator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textview.MaterialTextView;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.bootstrap.ScheduleDragListener;
import app.bootstrap.SwipeActionCallback;
import app.calendar.CalendarActions;
import app.calendar.ItemActionCallbacks;
import app.calendar.SelectionCallbacks;
import app.calendar.ui.OverdueTasksCard;
import app.model.Task2;
import app.model2.Tour;
import app.model2.TreeNode;
import app.actions.rows.ActionRow;
import app.ads.AdItem;
import app.actions.holders.AdViewHolder;
import app.recycler.ExpandableViewHolder;
import app.actions.holders.HeaderHolder;
import app.actions.rows.SectionItem;
import app.recycler.SectionItemHolder;
import app.reminders.ReminderHelper;
import app.schedule.GoalStatsCallbacks;
import app.schedule.RoleGoalPresenter;
import app.schedule.ScheduleBuilder;
import androidx.core.text.HtmlCompat;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.SwitchCompactWithText;
import positions.DayPositions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The three holder types match what onCreateAdsViewHolder, onCreateActionViewHolder and
 * onCreateTimeblockViewHolder return. Filterable makes getFilter the entry point for swapping one
 * block's completed and incomplete actions.
 */
public final class DashboardAdapter extends BaseActionAdapter<AdViewHolder, HeaderHolder, ExpandableViewHolder> implements Filterable {

    public final ReminderHelper reminderHelper = new ReminderHelper();
    public final RoleGoalPresenter roleGoalPresenter = new RoleGoalPresenter();
    // 获取动作
    public final ScheduleBuilder scheduleBuilder = new ScheduleBuilder();
    /**
     * Held weakly so this adapter does not keep the activity reachable on its own. ActionFilter
     * posts UI work through it, and the progress updates receive it.
     */
    public final WeakReference<Activity> activityRef;

    public final Context context;
    /**
     * May be null; ActionFilter checks it before handing it the updated groups through
     * extractTasks.
     */
    public final OverdueTasksCard adapterCallback;
    public final CalendarActions listener;
    public final Guideline guideline;
    public final RecyclerView recyclerView;
    public final View headerView;
    public final View footerView;
    /**
     * Installed on every inflated action row and timeblock row view, so a drag can be received by
     * either kind of row.
     */
    public final ScheduleDragListener dragListener;
    /**
     * Maps a timeblock title to the ids of its Tour children. It is rebuilt on every setTimeblocks, and
     * ActionFilter reads it with selectedTimeblockId as the key.
     */
    public final HashMap<String, List<Long>> childIdsByActionId = new HashMap<String, List<Long>>();
    /**
     * Fixed at construction, so every setTimeblocks call made on today's date scrolls to this same
     * item, as long as the item is found.
     */
    public final String initialTaskId;
    /**
     * Read from the default preferences once, in the constructor; a preference change made later
     * does not reach this field.
     */
    public boolean plusSubscribed;
    /**
     * Private preference file whose COMPLETED_GOAL_SWITCH set holds the titles of blocks whose
     * completed switch is on. TimeblockViewHolder adds and removes titles as the switch changes.
     */
    public final SharedPreferences completedPrefs =
            EffectiveOne.getAppContext().getSharedPreferences("COMPLETED_SWITCH_PREF", Context.MODE_PRIVATE);
    /**
     * Title of the block the filter works on. ActionFilter uses it as the childIdsByActionId key
     * and to find the block in groups, and loads nothing while it is null. updateCompletedSwitch
     * also finds its row by this title.
     */
    public String selectedTimeblockId;
    /**
     * The date is passed to getItemsForDate and compared with today before the first scroll. Set
     * it through setSelectedDate before calling setTimeblocks.
     */
    public int filterDay;
    public int filterYear;
    public int filterMonth;
    /**
     * Static, so one player is shared by every adapter and every ActionViewHolder. Each
     * constructor releases the previous player before creating its own, onDetachedFromRecyclerView
     * releases and nulls it, and the chip click checks for null before playing.
     */
    public static MediaPlayer completionPlayer;

    /**
     * When initialItemID is non-null, setTimeblocks scrolls to that item instead of to the current-day
     * position.
     */
    /**
     * The shown list under the name the drag listener uses: always the same list as groups (set
     * again on every load).
     */
    public List<ListItem> nodes;

    @Override
    public void loadItems(List items, boolean showAds, int adInterval, boolean listFlag) {
        super.loadItems(items, showAds, adInterval, listFlag);
        this.nodes = groups;
    }

    public DashboardAdapter(Activity activity, Context context, List<ListItem> items, CalendarActions listener,
                            RecyclerView recyclerView, boolean multipleSelectionEnabled, Guideline guideline,
                            View headerView, View footerView, OverdueTasksCard adapterCallback,
                            ScheduleDragListener dragListener, String initialItemID) {
        // setTimeblocks passes the same 5 and false again to loadItems.
        super(items, listener, multipleSelectionEnabled, 5, false);
        new HashMap<>();
        this.context = context;
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        this.guideline = guideline;
        this.recyclerView = recyclerView;
        // Releasing first leaves only the newest adapter's player alive when adapters are built
        // repeatedly. MediaPlayer.create returns null when it cannot prepare the sound, and the
        // chip click allows for that.
        if (completionPlayer != null) {
            completionPlayer.release();
        }
        completionPlayer = MediaPlayer.create(context, R.raw.task_done);
        this.headerView = headerView;
        this.footerView = footerView;
        this.adapterCallback = adapterCallback;
        this.dragListener = dragListener;
        this.initialTaskId = initialItemID;
        // A missing key yields the default string, which differs from the value checked below.
        // plusSubscribed therefore stays false unless the preference holds that exact value.
        String plusSub = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext()).getString("PLUS_SUBSCRIBED", "VALUE_ILLA");
        if ("HOUDU".equals(plusSub))
            plusSubscribed = true;
    }

    @Override
    public final void onBindCustomViewHolder(final RecyclerView.ViewHolder holder, final AdItem item) {
        // Only the cast runs here; a holder that is not a SectionItemHolder throws
        // ClassCastException.
        final SectionItemHolder sectionHolder = (SectionItemHolder) holder;
    }

    @Override
    public final void onItemsReset() {
    }

    @Override
    public final AdViewHolder onCreateAdsViewHolder(final ViewGroup parent) {
        // 创建广告的ViewHolder
        final View view = LayoutInflater.from(context).inflate(R.layout.ads_items, parent, false);
        return new AdViewHolder(view);
    }

    /**
     * Action rows are built with inSubList false, so long-press dragging is on and a card click
     * casts the callbacks to CalendarActions. actionListener must therefore implement
     * CalendarActions.
     */
    @Override
    public final HeaderHolder onCreateActionViewHolder(ViewGroup parent, ItemActionCallbacks actionListener) {
        // 创建动作项的ViewHolder
        final View view = LayoutInflater.from(context).inflate(R.layout.tasks_recycle_view_items, parent, false);
        view.setOnDragListener(dragListener); // 设置拖动监听器
        // The holder receives groups as it stands now. bind looks up the parent timeblock and
        // this action's position in that list.
        return new ActionViewHolder(actionListener, view, false, groups);
    }

    @Override
    public final ExpandableViewHolder onCreateTimeblockViewHolder(ViewGroup parent, ItemActionCallbacks actionListener) {
        // 创建时间块项的ViewHolder
        final View view = LayoutInflater.from(context).inflate(R.layout.dashboard_recycler_view_items, parent, false);
        view.setOnDragListener(dragListener); // 设置拖动监听器
        // TimeblockViewHolder is an inner class, so its listeners reach this adapter's listener,
        // completedPrefs and getItemAt.
        return new TimeblockViewHolder(view);
    }

    /**
     * Scans flatItems in order and returns the region of the first Tour whose id matches, or null
     * when no Tour has that id. Each call walks the whole flat list in the worst case.
     */
    public final String findTimeblockIdForAction(long actionId) {
        String timeblockName = null;

        // 查找指定动作所属的时间块
        for (int i = 0; i < flatItems.size(); i++) {
            if (flatItems.get(i) instanceof Tour && ((Tour) flatItems.get(i)).id == actionId) {
                timeblockName = ((Tour) flatItems.get(i)).region;
                break;
            }
        }

        return timeblockName;
    }

    @Override
    public final void bindAdsViewHolder(final AdViewHolder holder, final int position, final Object adsId) {
        if (position < getItemCount() && getItemAt(position) != null && getItemAt(position) instanceof SectionItem) {
            final SectionItem sectionItem = (SectionItem) getItemAt(position);
        }
    }

    @Override
    public final void bindActionViewHolder(final HeaderHolder headerViewHolder, final int position, final Object object) {
        // object must be a Tour and the holder must be the ActionViewHolder made in
        // onCreateActionViewHolder; either cast throws otherwise.
        final ActionViewHolder actionViewHolder = (ActionViewHolder) headerViewHolder;
        final Tour tour = (Tour) object;

        // isNotSubList is true when the action's block is missing from groups, is not a TreeNode
        // or has no details; otherwise it equals !showCompleted. Example: a found block whose
        // details have showCompleted true gives false, so a just-completed action in it stays in
        // the list.
        final int taskDataIndex = AppUtils.indexOfItemByName(tour.region, groups);
        final boolean isNotSubList = taskDataIndex >= 0 && taskDataIndex < groups.size()
                && groups.get(taskDataIndex) instanceof TreeNode && groups.get(taskDataIndex).getDetails() != null
                ? !groups.get(taskDataIndex).getDetails().showCompleted : true;
        if (isNotSubList) {
            // rank is the value bind receives as isActive, where 1 draws the completed state, so
            // only completed actions reach the delayed removal.
            if (1 == tour.rank) {
                if (taskDataIndex >= 0 && taskDataIndex < groups.size()) {
                    // 已标记完成的动作延迟移除
                    if ("MARK_ACTION_DONE".equals(tour.note)) {
                        final Handler h = new Handler(Looper.getMainLooper());
                        // The row is bound in its completed state now and handed to
                        // ItemRemovalTask 700 ms later on the main looper. note is cleared
                        // straight after, so a rebind within that delay does not post a second
                        // removal.
                        h.postDelayed(new ItemRemovalTask(this, tour, taskDataIndex, object), 700);
                        tour.note = null;
                    }
                }
            }
        }

        // Arguments map by position. label is the name, code the action type, title the overdue
        // text, priority the drag position, address the role text and kind the goal text. tag is
        // the schedule text, rank the completed flag, enabled the repeat flag and email the parent
        // name. highlight is false, so the guideline sits at 4%.
        actionViewHolder.bind(tour.id, tour.label, tour.code, tour.title, tour.priority, tour.address, tour.kind, tour.score, tour.tag, tour.rank, tour.enabled, true, tour.email, false, tour, false);
    }

    @Override
    public final void bindTimeblockViewHolder(
            ExpandableViewHolder expandableViewHolder, int position,
            ListItem item
    ) {
        final TimeblockViewHolder holder = (TimeblockViewHolder) expandableViewHolder;

        // A null item returns before any view is touched, so the recycled holder keeps whatever it
        // showed last.
        if (item == null)
            return;

        // Every non-null parent item must be a TreeNode; the cast throws otherwise.
        final TreeNode node = (TreeNode) item;

        // 如果是自由时间，则使用时间块颜色
        boolean isFreeTime = "FREE_TIME_COLOR".equals(node.mode);
        // A node without content (free time built from the gaps between blocks) has no switch,
        // add button or empty card either, so it is shown the same way.
        if (node.content == null) {
            isFreeTime = true;
        }

        if (isFreeTime) {
            holder.timeblockTitle.setText(holder.itemView.getResources().getString(R.string.free_time_text));
            holder.timeblockTitle.setTag(R.id.ID, node.title);
            holder.timeblockTitle.setTag(R.id.SCHEDULE_DAY_VAL, node.date);
            holder.roleNameView.setVisibility(View.GONE);
            // Colors start from the FREE_TIME_COLOR part and switch to node.mode's part only when
            // isKnown accepts the mode, so valueOf is only called with a mode that isKnown
            // accepts.
            int backColorId = DayPart.FREE_TIME_COLOR.backgroundColor();
            int textColorId = DayPart.FREE_TIME_COLOR.textColor();
            if (node.mode != null && DayPart.isKnown(node.mode)) {
                backColorId = DayPart.valueOf(node.mode).backgroundColor();
                textColorId = DayPart.valueOf(node.mode).textColor();
            }
            holder.timeblockTitle.setTextColor(holder.itemView.getResources().getColor(textColorId));
            holder.timeblockCard.setBackgroundColor(holder.itemView.getResources().getColor(backColorId));
            holder.timeblockCard.setBackgroundTintList(holder.itemView.getResources().getColorStateList(backColorId));
            // Free-time rows hide the role image, switch, add button, empty card and gradient
            // line. In their place they show the two plain lines, tinted with the text color.
            holder.roleImage.setVisibility(View.INVISIBLE);
            holder.line1View.setVisibility(View.VISIBLE);
            holder.line1View.setBackgroundTintList(holder.itemView.getResources().getColorStateList(textColorId));
            holder.line2View.setVisibility(View.VISIBLE);
            holder.line2View.setBackgroundTintList(holder.itemView.getResources().getColorStateList(textColorId));
            holder.timeFromToView.setTextColor(holder.itemView.getResources().getColor(textColorId));
            holder.completedSwitch.setVisibility(View.INVISIBLE);
            holder.addActionButton.setVisibility(View.INVISIBLE);
            holder.emptyActionCard.setVisibility(View.GONE);
            holder.line3View.setVisibility(View.GONE);
        } else {
            // Reaching this branch means node.content is non-null, because a null content forced
            // the free-time branch above. The unchecked reads of content further down depend on
            // this.
            holder.roleImage.setVisibility(View.VISIBLE);
            holder.line1View.setVisibility(View.INVISIBLE);
            holder.line2View.setVisibility(View.INVISIBLE);

            // getExpandableGroup supplies the expansion state and must not return null here.
            final ActionRow actionRow = getExpandableGroup(item);
            // A null or blank summary falls back to node.code for the title.
            if (node.summary != null && !node.summary.trim().isEmpty()) {
                holder.timeblockTitle.setText(node.summary);
            } else {
                holder.timeblockTitle.setText(node.code);
            }
            holder.timeblockTitle.setTag(R.id.ID, node.title);
            holder.timeblockTitle.setTag(R.id.SCHEDULE_DAY_VAL, node.date);
            holder.roleNameView.setVisibility(View.GONE);
            holder.roleNameView.setText(node.code);
            final boolean isExpanded = actionRow.expanded;

            boolean isValidTimeblockColor = DayPart.isKnown(node.mode);
            if (!"FREE_TIME_COLOR".equals(node.mode)) {
                if (isValidTimeblockColor) {
                    DayPart.valueOf(node.mode).image();
                }

                holder.timeblockCard.setBackgroundColor(holder.itemView.getResources().getColor(R.color.day_view_background));
                holder.timeblockCard.setBackgroundTintList(holder.itemView.getResources().getColorStateList(R.color.day_view_background));

                holder.lockIcon.setVisibility(View.GONE);

                {
                    // The switch label is "index/total" with total = count + index: index 2 and
                    // count 3 give "2/5", and both 0 give "0". The label goes to textOff when
                    // showCompleted is true and to textOn otherwise, with the other side left
                    // empty. The check listener does the same on each toggle.
                    final int actionsCount = node.count + node.index;
                    if (node.content.showCompleted) {
                        holder.completedSwitch.setTextOff(String.valueOf((actionsCount) == 0 ? 0 : node.index + "/" + actionsCount));
                        holder.completedSwitch.setTextOn("");
                    } else {
                        holder.completedSwitch.setTextOn(String.valueOf((actionsCount) == 0 ? 0 : node.index + "/" + actionsCount));
                        holder.completedSwitch.setTextOff("");
                    }
                    if (node.content != null && node.content.showCompletedSwitch) {
                        holder.completedSwitch.setVisibility(View.VISIBLE);
                        holder.completedSwitch.setTag("ignorecheck"); // 避免触发选中监听
                        holder.completedSwitch.setChecked(node.content.showCompleted);
                        // Clearing the tag right after setChecked lets the next user toggle reach
                        // onLabelChanged and the preference update.
                        holder.completedSwitch.setTag("");
                    } else {
                        holder.completedSwitch.setVisibility(View.INVISIBLE);
                    }
                }

                // The click listener reads content.key (the block id, times, role and goal joined)
                // back from this tag.
                if (null != holder.addActionButton) {
                    if (node.content != null && node.content.showCompletedSwitch) {
                        holder.addActionButton.setTag(node.content.key);
                        holder.addActionButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.addActionButton.setVisibility(View.INVISIBLE);
                    }
                }

                // 在文本更改后设置颜色
                holder.roleImage.setImageDrawable(AppUtils.getIconOrDefault(context, node.kind, node.mode));
                holder.timeblockTitle.setTextColor(holder.itemView.getResources().getColor(R.color.timeblock_text_color));
                holder.roleNameView.setTextColor(holder.itemView.getResources().getColor(R.color.timeblock_text_color));
                holder.timeFromToView.setTextColor(holder.itemView.getResources().getColor(R.color.timeblock_text_color));

                holder.line3View.setVisibility(View.VISIBLE);

                // line3View fades from top to bottom, from the color parsed out of node.mode into
                // the viewBackgroundTransparent color. That color is turned into a "#" hex string
                // so the same parser reads both ends.
                int color1 = AppUtils.parseColorOrDefault(holder.itemView.getContext(), node.mode);
                int color3 = AppUtils.parseColorOrDefault(holder.itemView.getContext(), "#" + Integer.toHexString(holder.itemView.getResources().getColor(R.color.viewBackgroundTransparent)));

                int gradientColors[] = new int[2];

                gradientColors[0] = color1;
                gradientColors[1] = color3;

                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
                gd.setCornerRadius(0f);

                holder.line3View.setBackground(gd);
            }

            // The holder copies the group's expansion state; setExpanded only stores such a value
            // and changes no view.
            holder.expanded = actionRow.expanded;
            // Whenever showCompletedSwitch is set, these two are shown again here, after the
            // styling block above has run.
            if (node.content.showCompletedSwitch) {
                holder.completedSwitch.setVisibility(View.VISIBLE);
                holder.addActionButton.setVisibility(View.VISIBLE);
            }
            // The empty card and gradient line are hidden only when showEmptyCard is false and the
            // block has children. With showEmptyCard true they show even for a block that has
            // actions.
            if (!node.content.showEmptyCard) {
                if (node.children == null || node.children.isEmpty() || node.children.isEmpty()) {
                    holder.emptyActionCard.setVisibility(View.VISIBLE);
                    holder.line3View.setVisibility(View.VISIBLE);
                } else {
                    holder.emptyActionCard.setVisibility(View.GONE);
                    holder.line3View.setVisibility(View.GONE);
                }
            } else {
                holder.emptyActionCard.setVisibility(View.VISIBLE);
                holder.line3View.setVisibility(View.VISIBLE);
            }
        }

        // Runs for free-time and regular rows alike. formatTimeBlock builds HTML from imageUrl and
        // linkUrl, and legacy-mode parsing turns its tags into spans.
        holder.timeFromToView.setText(HtmlCompat.fromHtml(
                AppUtils.formatTimeBlock(holder.itemView.getContext(),
                        node.imageUrl, node.linkUrl, true), HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public final Filter getFilter() {
        // A new filter is made on each call; inside this class the name ActionFilter refers to the
        // nested class below.
        return new ActionFilter(this);
    }

    /**
     * Refreshes one parent row, then recomputes the progress views from groups.
     */
    public final void updateGroupProgress(final int position) {
        refreshItem(position);
        AppUtils.updateDayProgress(activityRef.get(), context, groups, guideline, headerView, footerView);
    }

    /**
     * Call before setTimeblocks so its scroll check uses this date; until then all three fields are 0.
     */
    public final void setSelectedDate(int year, int month, int day) {
        filterYear = year;
        filterMonth = month;
        filterDay = day;
    }

    /**
     * 根据传递项更新列表项和对应动作。仅在创建页面或刷新列表时使用，而不是在添加/删除/更新单个条目时。
     *
     * @param items           新的列表项
     * @param isDetailedItems 包含详细动作的项
     */
    public final void setTimeblocks(List<ListItem> items, boolean isDetailedItems) {
        // 重置缓存的子项并用新的子项重新填充它们。这有助于避免重复项
        synchronized (childIdsByActionId) {
            // The map is cleared and refilled under its own lock. ActionFilter reads it under the
            // same lock on its worker thread, so it sees either the old entries or the complete
            // new ones.
            childIdsByActionId.clear();
            for (ListItem item : items) {
                final List<Long> childIds = new ArrayList<Long>();
                final List<ListItem> childItems = item.getChildren(); // 从父项获取子项
                // 提取子项的所有 ID 并添加到列表中
                if (childItems != null) {
                    // Only non-null Tour children add ids; a block whose children list is null
                    // still gets an empty list.
                    for (ListItem childItem : childItems) {
                        if (childItem != null && childItem instanceof Tour) {
                            final Tour childActionItem = (Tour) childItem;
                            childIds.add(childActionItem.id);
                        }
                    }
                }
                // 将子列表放入 HashMap
                childIdsByActionId.put(((TreeNode) item).title, childIds);
            }
        }
        // 使用默认配置过滤传递的列表
        List filteredItems = AppUtils.filterTasksByCompletion(items, null, null);
        // isDetailedItems is passed to loadItems as showAds. The map above is built from the
        // unfiltered items, so the filter can later bring back actions that this call leaves out.
        loadItems(filteredItems, isDetailedItems, 5, false);

        final Context ctx = recyclerView.getContext();
        int itemPosition = -1;
        // initialTaskId takes precedence, and without it DayPositions picks the default row. Both
        // look in items, the list before completion filtering.
        if (initialTaskId != null) {
            itemPosition = AppUtils.indexOfItemByName(initialTaskId, items);
        } else {
            final int currentDayPosition = DayPositions.findDefaultPosition(this, null, items);
            itemPosition = currentDayPosition;
        }

        // A position of -1 skips only the scroll; the progress views are still updated at the end.
        if (itemPosition != -1) {
            final Calendar selectedDate = DateTimeUtils.createDate(filterYear, filterMonth, filterDay);
            // 只有当所选日期是今天时，才滚动到该位置
            if (DateTimeUtils.isSameDay(selectedDate, DateTimeUtils.getStartOfToday())) {
                final int finalPosition = itemPosition;
                // The scroll waits 10 ms on the recycler view's queue instead of running now, so
                // it comes after the item change loadItems just made. The item count is read again
                // when the runnable fires.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (finalPosition <= getItemCount()) {
                            // TopSnapScroller stops with the target row at the top of the list.
                            final RecyclerView.SmoothScroller layoutManagerToListItem = new TopSnapScroller(ctx);
                            layoutManagerToListItem.setTargetPosition(finalPosition);
                            recyclerView.getLayoutManager().startSmoothScroll(layoutManagerToListItem);
                        }
                    }
                }, 10);
            }
        }
        // ctx here is the recycler view's context, while updateGroupProgress passes the adapter's
        // own context.
        AppUtils.updateDayProgress(activityRef.get(), ctx, groups, guideline, headerView, footerView);
    }

    @Override
    public final void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Once released here the static player stays null, so chip clicks play no sound until
        // another adapter is constructed.
        if (completionPlayer != null) {
            // 释放 MediaPlayer
            completionPlayer.release();
            completionPlayer = null;
        }
    }

    // 更新所选时间块后一项的过滤状态并刷新该项
    public static void updateCompletedSwitch(final DashboardAdapter adapter, final boolean status) {
        // The row after the selected block is the one changed. Both runnables call this with true
        // while the filter works, and publishResults calls it with false.
        int position = AppUtils.indexOfItemByName(adapter.selectedTimeblockId, adapter.groups);
        // Only an AdItem in that spot is changed; any other item, a null flatItems or an index
        // past the end leaves everything as it is.
        if (adapter.flatItems != null && position + 1 < adapter.flatItems.size() && adapter.flatItems.get(position + 1) instanceof AdItem) {
            ((AdItem) adapter.flatItems.get(position + 1)).filtering = status;
            adapter.notifyItemChanged(position + 1);
        }
    }

    /**
     * One parent row. Its switch shows and stores the block's completed-actions choice, and its
     * add button hands the stored content key to the listener.
     */
    public final class TimeblockViewHolder extends ExpandableViewHolder {
        public MaterialTextView timeblockTitle;
        public MaterialTextView roleNameView;
        public MaterialTextView timeFromToView;
        public AppCompatImageView roleImage;
        public AppCompatImageView lockIcon;
        public MaterialCardView timeblockCard;
        public SwitchCompactWithText completedSwitch; // 显示/隐藏完成状态
        public AppCompatImageButton addActionButton;

        public View line1View;
        public View line2View;
        public View line3View;
        public MaterialCardView emptyActionCard;

        public TimeblockViewHolder(final View v) {
            super(v);
            timeblockTitle = v.findViewById(R.id.timeblock);
            roleNameView = v.findViewById(R.id.roleName);
            lockIcon = v.findViewById(R.id.timeblockImageViewLockIcon);
            timeFromToView = v.findViewById(R.id.timeblockFromTo);
            timeblockCard = v.findViewById(R.id.timeblockCardView);
            roleImage = v.findViewById(R.id.roleImage);
            line1View = v.findViewById(R.id.line);
            line2View = v.findViewById(R.id.line2);
            // line3View holds the view whose id is line1, and line1View the one whose id is line;
            // the bind code styles them by field name.
            line3View = v.findViewById(R.id.line1);
            completedSwitch = v.findViewById(R.id.showCompletedActionsButton);
            addActionButton = v.findViewById(R.id.addActionButton);

            // Passes the tag set in bind, content.key. An unset tag arrives as "null".
            addActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemSelected2(view, String.valueOf(addActionButton.getTag()));
                }
            });

            completedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final int position = getAdapterPosition();
                    // The row at this position must be an ActionRow wrapping a TreeNode; the null
                    // check covers a wrapper with no item.
                    final TreeNode tour = (TreeNode) ((ActionRow) getItemAt(position)).item;
                    if (tour != null && !"ignorecheck".equals(completedSwitch.getTag())) {
                        // 键由时间块 ID、时间段和 imageUrl 以 "#@708090123" 连接而成
                        final String key = tour.title
                                .concat("#@708090123")
                                .concat(AppUtils.appendTimeBlock(tour.summary, tour.imageUrl, tour.linkUrl, false))
                                .concat("#@708090123")
                                .concat(tour.imageUrl == null ? "" : tour.imageUrl);

                        getAdapterPosition();
                        // The listener gets the whole key and the new state; only the title part
                        // is kept in preferences below.
                        listener.onLabelChanged(key, isChecked);
                        final int actionsCount = tour.count + tour.index;
                        if (isChecked) {
                            completedSwitch.setTextOff(String.valueOf((actionsCount) == 0 ? 0 : tour.index + "/" + actionsCount));
                            completedSwitch.setTextOn("");
                        } else {
                            completedSwitch.setTextOn(String.valueOf((actionsCount) == 0 ? 0 : tour.index + "/" + actionsCount));
                            completedSwitch.setTextOff("");
                        }
                        final String[] tourLabels = key.split("#@708090123");
                        // 在共享首选项中切换时间块 id
                        Set<String> savedCompletedGoalLabels = completedPrefs.getStringSet("COMPLETED_GOAL_SWITCH", null);
                        if (savedCompletedGoalLabels != null)
                            savedCompletedGoalLabels = new HashSet<String>(savedCompletedGoalLabels);
                        // Checking adds the title and creates the set if none was saved;
                        // unchecking removes it. Unchecking with nothing saved writes null, which
                        // putStringSet treats as removing the key.
                        if (isChecked) {
                            if (savedCompletedGoalLabels != null) {
                                savedCompletedGoalLabels.add(tourLabels[0]);
                            } else {
                                savedCompletedGoalLabels = new HashSet<String>();
                                savedCompletedGoalLabels.add(tourLabels[0]);
                            }
                        } else {
                            if (savedCompletedGoalLabels != null)
                                savedCompletedGoalLabels.remove(tourLabels[0]);
                        }
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background.
                        completedPrefs.edit().putStringSet("COMPLETED_GOAL_SWITCH", savedCompletedGoalLabels).apply();
                    }
                }
            });

            emptyActionCard = v.findViewById(R.id.emptyActionCardView);
        }

        @Override
        public final void onActionsCleared() {
        }

        @Override
        public final void setExpanded(final boolean isExpanded) {
            expanded = isExpanded;
        }
    }

    /**
     * Child row for one action. inSubList switches click handling to SelectionCallbacks and turns
     * off dragging. actionsList is searched in bind to shape the card by the action's place in its
     * block.
     */
    public static final class ActionViewHolder extends HeaderHolder implements GoalStatsCallbacks, View.OnLongClickListener {
        public final MaterialCardView actionListCard;
        public final boolean inSubList;
        public ItemActionCallbacks actionListener;
        public final ConstraintLayout actionLayout;
        public final ConstraintLayout actionItemsLayout;
        public MaterialTextView actionNameView;
        public MaterialTextView scheduleTypeView;
        public MaterialTextView goalNameView;
        public MaterialTextView roleNameView;
        public MaterialTextView overdueAgeView;

        public final Chip doTaskChip;
        public AppCompatImageView actionTypeIcon;
        public ConstraintLayout subItemOfLayout;
        public MaterialTextView subItemOfSelected;
        public AppCompatImageView repeatTypeIcon;
        public ConstraintLayout hitIconLayout;

        public final LottieAnimationView doTaskAnimation;

        public final View bottomLine;
        public final View separatorLine; // actionListCard 下方显示分隔线
        public MaterialTextView goalNameLabel;

        public final List<ListItem> actionsList;
        public final Guideline guideline;
        public final View topLine;
        public final View dragDropLine; // 拖放线
        public final View leftLine;
        public final View rightLine;
        public final View dotView;
        public final View line1View;

        public ActionViewHolder(final ItemActionCallbacks actionListener, final View v,
                                final boolean inSubList,
                                final List<ListItem> items) {
            super(v);

            this.inSubList = inSubList;
            actionListCard = v.findViewById(R.id.actionListCardView);
            // A drag starts from a long press on the card, and only outside a sub list.
            if (!inSubList)
                actionListCard.setOnLongClickListener(this);

            actionItemsLayout = v.findViewById(R.id.actionItemsLayout);
            actionLayout = v.findViewById(R.id.layout);
            actionNameView = v.findViewById(R.id.actionNameView);
            goalNameView = v.findViewById(R.id.goalNameView);
            roleNameView = v.findViewById(R.id.roleNameViewForActionView);
            scheduleTypeView = v.findViewById(R.id.scheduleTypeViewForActionView);
            overdueAgeView = v.findViewById(R.id.overdueAgeViewForActionView);
            repeatTypeIcon = v.findViewById(R.id.repeatTypeIconActionView);
            hitIconLayout = v.findViewById(R.id.is_hit_icon_layout);
            doTaskChip = v.findViewById(R.id.dotaskicon);
            doTaskAnimation = v.findViewById(R.id.animationView_dotask);
            actionTypeIcon = v.findViewById(R.id.actionTypeView);

            goalNameLabel = v.findViewById(R.id.goalNameViewLabel);
            subItemOfLayout = v.findViewById(R.id.subItemOfLayout);
            subItemOfSelected = v.findViewById(R.id.subItemOfSelected);
            line1View = v.findViewById(R.id.line1);
            leftLine = v.findViewById(R.id.leftLine);
            leftLine.setVisibility(View.VISIBLE); // 始终设置为可见，通过更改 bottom margin，top margin 更改视图高度
            rightLine = v.findViewById(R.id.rightLine);
            rightLine.setVisibility(View.VISIBLE); // 始终设置为可见，通过更改 bottom margin，top margin 更改视图高度
            topLine = v.findViewById(R.id.topLine);
            this.dragDropLine = v.findViewById(R.id.drag_drop_line);
            dotView = v.findViewById(R.id.dot);
            bottomLine = v.findViewById(R.id.bottomLine);
            this.separatorLine = v.findViewById(R.id.item_separator_line);
            guideline = v.findViewById(R.id.guideline2);

            actionsList = items;
            this.actionListener = actionListener;

            actionListCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // bind stores the id as a Long tag, and it is read back through its text. A
                    // missing view or an empty tag gives 0, and a tag that is not a number throws
                    // NumberFormatException.
                    final long actionId = actionNameView == null || actionNameView.getTag() == null || actionNameView.getTag().toString().isEmpty() ? 0 : Long.valueOf(actionNameView.getTag().toString());
                    final String actionType = actionTypeIcon.getTag(R.id.ACTION_TYPE) == null ? "" : actionTypeIcon.getTag(R.id.ACTION_TYPE).toString();
                    // Outside a sub list, or when the callbacks are not SelectionCallbacks, they
                    // are cast to CalendarActions, which throws for any other callback type.
                    if (inSubList && actionListener instanceof SelectionCallbacks) {
                        ((SelectionCallbacks) actionListener).onTimestamp(actionId, actionType);
                    } else {
                        ((CalendarActions) actionListener).onEventClicked(view, actionId,
                                actionType,
                                null);
                    }
                }
            });

            // do the thing handler
            doTaskChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sound plays only when the player exists and is idle, and the
                    // ACTION_ACTIVE tag set from isActive in bind is present and not "1". Example:
                    // isActive 0 gives "0" and plays, while 1 stays silent. The pin or swipe
                    // callback runs either way.
                    if (completionPlayer != null && !completionPlayer.isPlaying()) {
                        final String actionState = actionNameView.getTag(R.id.ACTION_ACTIVE) != null ? actionNameView.getTag(R.id.ACTION_ACTIVE).toString() : null;
                        // 仅在动作尚未完成时播放音频
                        if (actionState != null && !"1".equals(actionState)) {
                            completionPlayer.start();
                        }
                    }
                    if (inSubList && actionListener instanceof SelectionCallbacks) {
                        ((SelectionCallbacks) actionListener).onItemPinned(getAdapterPosition());
                    } else {
                        actionListener.onItemSwiped(getAdapterPosition());
                    }
                }
            });

            // The animation view routes clicks the same way as the chip but plays no sound.
            doTaskAnimation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inSubList && actionListener instanceof SelectionCallbacks) {
                        ((SelectionCallbacks) actionListener).onItemPinned(getAdapterPosition());
                    } else {
                        actionListener.onItemSwiped(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Called from bindActionViewHolder for each bound action. Most views are set on every path
         * because a holder is reused for different actions.
         */
        public final void bind(final long actionId, final String actionName, final String category,
                               final String overdueTime, final int actionIndex, final String roleNameAttributes, String goalNameAttributes,
                               final int actionScore, final String schedule,
                               final int isActive, final boolean isRepeating, final boolean enabled, final String course,
                               final boolean published, final Tour uniteDetailEntity, final boolean highlight) {
            final String scheduleSumTimeAttributes = schedule;
            goalNameView.setVisibility(View.VISIBLE);
            // Card side margins and elevation are reset on each bind; the block-position styling
            // below then sets the top and bottom margins.
            ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) actionListCard.getLayoutParams();
            cardParams.setMarginStart(AppUtils.dpToPx(itemView.getContext(), 15));
            cardParams.setMarginEnd(AppUtils.dpToPx(itemView.getContext(), 15));
            actionListCard.setCardElevation(2);

            actionListCard.setLayoutParams(cardParams);
            actionListCard.requestLayout();
            // A null or blank goal shows the goal_not_set text instead.
            if (goalNameAttributes != null && !goalNameAttributes.trim().isEmpty())
                goalNameView.setText(AppUtils.highlightSpecialLabels(goalNameAttributes));
            else
                goalNameView.setText(itemView.getContext().getString(R.string.goal_not_set));
            // bindActionViewHolder passes false, which gives the 0.04 guideline and a visible
            // line1View.
            if (highlight) {
                // 将 guideline 设置为 0，视图将对齐到顶部
                guideline.setGuidelinePercent(0.0f);
                line1View.setVisibility(View.GONE);
            } else {
                // 将 guideline 设置回
                guideline.setGuidelinePercent(0.04f);
                line1View.setVisibility(View.VISIBLE);
            }
            goalNameLabel.setVisibility(View.VISIBLE);

            // 如果 actionsLayout 可见，则为项添加线条
            final int timeblockPosition = AppUtils.indexOfItemByName(uniteDetailEntity.region, actionsList);
            boolean line1ViewVisible = false;

            if (timeblockPosition != -1 && timeblockPosition < actionsList.size()) {
                final int taskPosition = AppUtils.findTaskIndex(actionId, actionsList.get(timeblockPosition));
                // A block with one action gets both end lines, a fully rounded card and 12 dp
                // insets at both ends of each side line. The card has 3 dp above it and 10 dp
                // below.
                if (1 == actionsList.get(timeblockPosition).getChildren().size()) {
                    bottomLine.setVisibility(View.VISIBLE);
                    separatorLine.setVisibility(View.GONE);
                    topLine.setVisibility(View.VISIBLE);

                    ViewGroup.MarginLayoutParams leftlineParams = (ViewGroup.MarginLayoutParams) leftLine.getLayoutParams();
                    leftlineParams.topMargin = AppUtils.dpToPx(itemView.getContext(), 12);
                    leftlineParams.bottomMargin = AppUtils.dpToPx(itemView.getContext(), 12);
                    leftLine.setLayoutParams(leftlineParams);
                    leftLine.requestLayout();

                    ViewGroup.MarginLayoutParams rightlineParams = (ViewGroup.MarginLayoutParams) rightLine.getLayoutParams();
                    rightlineParams.bottomMargin = AppUtils.dpToPx(itemView.getContext(), 12);
                    rightlineParams.topMargin = AppUtils.dpToPx(itemView.getContext(), 12);
                    rightLine.setLayoutParams(rightlineParams);
                    rightLine.requestLayout();

                    // 仅设置时间块线颜色
                    int color1 = AppUtils.parseColorOrDefault(itemView.getContext(), uniteDetailEntity.owner);
                    int color3 = AppUtils.parseColorOrDefault(itemView.getContext(), "#" + Integer.toHexString(itemView.getResources().getColor(R.color.viewBackgroundTransparent)));

                    int gradientColors[] = new int[2];

                    gradientColors[0] = color1;
                    gradientColors[1] = color3;

                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
                    gd.setCornerRadius(0f);

                    line1View.setBackground(gd);

                    final ShapeAppearanceModel shapeAppearanceModel1 = ShapeAppearanceModel
                            .builder(itemView.getContext(), 0,
                                    R.style.rounded_material_card_view)
                            .build();
                    actionListCard.setShapeAppearanceModel(shapeAppearanceModel1);
                    ViewGroup.MarginLayoutParams cardLayoutParams = (ViewGroup.MarginLayoutParams) actionListCard.getLayoutParams();
                    cardLayoutParams.bottomMargin = AppUtils.dpToPx(itemView.getContext(), 10);
                    cardLayoutParams.topMargin = AppUtils.dpToPx(itemView.getContext(), 3);
                    actionListCard.setLayoutParams(cardLayoutParams);
                    actionListCard.invalidate();
                } else {
                    // Worked example for a block of three actions: position 0 gets the top style,
                    // position 2 the bottom style, and position 1 falls through to the middle
                    // style below.
                    if (taskPosition == 0) {
                        // 对于动作列表中的第一个条目，我们只显示顶部缩短线
                        topLine.setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams leftlineParams = (ViewGroup.MarginLayoutParams) leftLine.getLayoutParams();
                        leftlineParams.topMargin = AppUtils.dpToPx(itemView.getContext(), 12);
                        leftlineParams.bottomMargin = AppUtils.dpToPx(itemView.getContext(), 0);
                        leftLine.setLayoutParams(leftlineParams);
                        leftLine.requestLayout();

                        ViewGroup.MarginLayoutParams rightlineParams = (ViewGroup.MarginLayoutParams) rightLine.getLayoutParams();
                        rightlineParams.topMargin = AppUtils.dpToPx(itemView.getContext(), 12);
                        rightlineParams.bottomMargin = AppUtils.dpToPx(itemView.getContext(), 0);
                        rightLine.setLayoutParams(rightlineParams);
                        rightLine.requestLayout();
                        // 只设置时间块线颜色
                        int color1 = AppUtils.parseColorOrDefault(itemView.getContext(), uniteDetailEntity.owner);
                        line1View.setBackgroundColor(color1);

                        separatorLine.setVisibility(View.VISIBLE);
                        bottomLine.setVisibility(View.GONE);

                        final ShapeAppearanceModel shapeAppearanceModel1 = ShapeAppearanceModel
                                .builder(itemView.getContext(), 0,
                                        R.style.top_rounded_material_card_view)
                                .build();
                        actionListCard.setShapeAppearanceModel(shapeAppearanceModel1);
                        ViewGroup.MarginLayoutParams cardLayoutParams = (ViewGroup.MarginLayoutParams) actionListCard.getLayoutParams();
                        cardLayoutParams.topMargin = AppUtils.dpToPx(itemView.getContext(), 3);
                        cardLayoutParams.bottomMargin = AppUtils.dpToPx(itemView.getContext(), 0);
                        actionListCard.setLayoutParams(cardLayoutParams);
                        actionListCard.invalidate();
                    } else if (taskPosition == actionsList.get(timeblockPosition).getChildren().size() - 1) {
                        // 对于动作列表中的最后一个条目，我们只显示底部缩短线
                        bottomLine.setVisibility(View.VISIBLE);
                        separatorLine.setVisibility(View.GONE);

                        ViewGroup.MarginLayoutParams leftlineParams = (ViewGroup.MarginLayoutParams) leftLine.getLayoutParams();
                        leftlineParams.topMargin = AppUtils.dpToPx(itemView.getContext(), 0);
                        leftlineParams.bottomMargin = AppUtils.dpToPx(itemView.getContext(), 12);
                        leftLine.setLayoutParams(leftlineParams);
                        leftLine.requestLayout();

                        // 只设置时间块线颜色
                        int color1 = AppUtils.parseColorOrDefault(itemView.getContext(), uniteDetailEntity.owner);
                        int color3 = AppUtils.parseColorOrDefault(itemView.getContext(), "#" + Integer.toHexString(itemView.getResources().getColor(R.color.viewBackgroundTransparent)));

                        int gradientColors[] = new int[2];

                        gradientColors[1] = color3;
                        gradientColors[0] = color1;
                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
                        gd.setCornerRadius(0f);

                        line1View.setBackground(gd);

                        ViewGroup.MarginLayoutParams rightlineParams = (ViewGroup.MarginLayoutParams) rightLine.getLayoutParams();
                        rightlineParams.bottomMargin = AppUtils.dpToPx(itemView.getContext(), 12);
                        rightlineParams.topMargin = AppUtils.dpToPx(itemView.getContext(), 0);
                        rightLine.setLayoutParams(rightlineParams);
                        rightLine.requestLayout();
                        topLine.setVisibility(View.GONE);

                        final ShapeAppearanceModel shapeAppearanceModel1 = ShapeAppearanceModel
                                .builder(itemView.getContext(), 0,
                                        R.style.bottom_rounded_material_card_view)
                                .build();
                        actionListCard.setShapeAppearanceModel(shapeAppearanceModel1);
                        ViewGroup.MarginLayoutParams cardLayoutParams = (ViewGroup.MarginLayoutParams) actionListCard.getLayoutParams();
                        cardLayoutParams.topMargin = AppUtils.dpToPx(itemView.getContext(), 0);
                        cardLayoutParams.bottomMargin = AppUtils.dpToPx(itemView.getContext(), 10);
                        actionListCard.setLayoutParams(cardLayoutParams);
                        actionListCard.invalidate();
                    } else {
                        // 对于动作列表中任何非第一或非最后条目，我们显示一条分隔线
                        line1ViewVisible = true;
                    }
                }
                if (line1ViewVisible) {
                    topLine.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                    separatorLine.setVisibility(View.VISIBLE);

                    ViewGroup.MarginLayoutParams leftlineParams = (ViewGroup.MarginLayoutParams) leftLine.getLayoutParams();
                    leftlineParams.bottomMargin = AppUtils.dpToPx(itemView.getContext(), 0);
                    leftlineParams.topMargin = AppUtils.dpToPx(itemView.getContext(), 0);
                    leftLine.setLayoutParams(leftlineParams);
                    leftLine.requestLayout();

                    // 只设置时间块线颜色
                    int color1 = AppUtils.parseColorOrDefault(itemView.getContext(), uniteDetailEntity.owner);
                    line1View.setBackgroundColor(color1);

                    ViewGroup.MarginLayoutParams rightlineParams = (ViewGroup.MarginLayoutParams) rightLine.getLayoutParams();
                    rightlineParams.bottomMargin = AppUtils.dpToPx(itemView.getContext(), 0);
                    rightlineParams.topMargin = AppUtils.dpToPx(itemView.getContext(), 0);
                    rightLine.setLayoutParams(rightlineParams);
                    rightLine.requestLayout();

                    // A default ShapeAppearanceModel has square corners, so middle cards join
                    // their neighbours without rounding.
                    actionListCard.setShapeAppearanceModel(new ShapeAppearanceModel());
                    ViewGroup.MarginLayoutParams cardLayoutParams = (ViewGroup.MarginLayoutParams) actionListCard.getLayoutParams();
                    cardLayoutParams.topMargin = AppUtils.dpToPx(itemView.getContext(), 0);
                    cardLayoutParams.bottomMargin = AppUtils.dpToPx(itemView.getContext(), 0);
                    actionListCard.setLayoutParams(cardLayoutParams);
                    actionListCard.invalidate();
                }
            }
            actionNameView.setText(AppUtils.highlightSpecialLabels(actionName));
            // 将唯一动作 id 设置为标签。
            actionNameView.setTag(actionId);
            // 将拖动位置设置为此标签。
            actionNameView.setTag(R.id.DRAG_POS, actionIndex);
            // 将动作 state 设置为此标签。
            actionNameView.setTag(R.id.ACTION_ACTIVE, isActive);
            // 将日历时间块 id 设置为此标签。
            actionNameView.setTag(R.id.TIMEBLOCK_ID, uniteDetailEntity.region);
            // 将日历时间块名称设置为此标签。
            actionNameView.setTag(R.id.TIMEBLOCK_NAME, uniteDetailEntity.sortName);
            // 将日历日期值设置为此标签。
            actionNameView.setTag(R.id.SCHEDULE_DAY_VAL, uniteDetailEntity.createdAt == null ?
                    uniteDetailEntity.startDate : uniteDetailEntity.createdAt);
            roleNameView.setText(AppUtils.highlightSpecialLabels(roleNameAttributes));
            // The card carries the same id, name, drag position, type and state as tags, since the
            // card is the view passed to onLongClick when a drag starts.
            actionListCard.setTag(R.id.ACTION_ID, actionId);
            actionListCard.setTag(R.id.ACTION_NAME, actionName);
            actionListCard.setTag(R.id.DRAG_POS, actionIndex);
            actionListCard.setTag(R.id.ACTION_TYPE, category);
            actionListCard.setTag(R.id.IS_ACTIVE, isActive);
            // The type is matched ignoring case. A null or unrecognised category matches none of
            // the three and leaves the icon and its tag untouched.
            if (category != null && category.equalsIgnoreCase("TASK_TYPE_SINGLE_TASK")) {
                actionTypeIcon.setVisibility(View.GONE);
                actionTypeIcon.setImageDrawable(null);
                actionTypeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_SINGLE_TASK");
            } else if (category != null && category.equalsIgnoreCase("TASK_TYPE_PROJECT")) {
                actionTypeIcon.setVisibility(View.VISIBLE);
                actionTypeIcon.setImageDrawable(itemView.getResources().getDrawable(R.drawable.ic_project, null));
                actionTypeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_PROJECT");
            } else if (category != null && category.equalsIgnoreCase("TASK_TYPE_CHECKLIST")) {
                actionTypeIcon.setVisibility(View.VISIBLE);
                actionTypeIcon.setImageDrawable(itemView.getResources().getDrawable(R.drawable.ic_checklist, null));
                actionTypeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_CHECKLIST");
            }
            // Overdue text shows only for an action whose isActive is not 1 and whose text is
            // non-empty. The repeats-done message gets the Task_overdue_suffix string appended.
            final boolean overdueAgeEmpty = overdueTime == null || overdueTime.isEmpty();
            if (overdueAgeEmpty || isActive == 1) {
                overdueAgeView.setVisibility(View.GONE);
                overdueAgeView.setText("");
            } else {
                overdueAgeView.setVisibility(View.VISIBLE);
                if ("Planned repeats are done.".equals(overdueTime)) {
                    overdueAgeView.setText(overdueTime.concat(" ")
                            .concat(itemView.getContext().getString(R.string.Task_overdue_suffix)));
                } else {
                    overdueAgeView.setText(overdueTime);
                }
            }

            if (schedule != null) {
                // Outside a sub list, only the part before the SCHEDULE_TIMEBLOCK_SEPARATOR text,
                // with its font tags removed, is shown: for "A SEP B" that is "A", trimmed. The
                // separator must be present, since substring(0, -1) throws. Sub lists show the
                // whole string.
                final String timeStats = !inSubList
                        ? schedule.substring(0, schedule.
                        indexOf(itemView.getContext().getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR).
                                replace("<font color=\"#918F87\">", "").
                                replace("</font>", ""))).
                        trim() : scheduleSumTimeAttributes;
                scheduleTypeView.setText(HtmlCompat.fromHtml(timeStats, HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else
                scheduleTypeView.setText("");

            // 已完成状态
            if (isActive == 1) {
                // Completed state (isActive 1): the text is struck through, and the animation view
                // takes the chip's place.
                SwipeActionCallback.strikeThrough(actionNameView, itemView.getResources());
                SwipeActionCallback.strikeThrough(scheduleTypeView, itemView.getResources());
                SwipeActionCallback.strikeThrough(goalNameView, itemView.getResources());
                SwipeActionCallback.strikeThrough(goalNameLabel, itemView.getResources());
                doTaskChip.setVisibility(View.INVISIBLE);
                doTaskChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 36));
                doTaskAnimation.setVisibility(View.VISIBLE);
                // published requests one play of the completion animation. Both end and cancel
                // reset it to false and restore the 28 dp check chip, so a later bind shows the
                // static icon.
                if (uniteDetailEntity.published) {
                    // Playing is posted to the view's queue, so it starts on a later pass after
                    // this bind finishes.
                    doTaskAnimation.post(new Runnable() {
                        @Override
                        public void run() {
                            doTaskAnimation.playAnimation();
                        }
                    });

                    // Old listeners are removed first so a reused view does not gather one more
                    // listener on each bind.
                    doTaskAnimation.removeAllAnimatorListeners();
                    doTaskAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            uniteDetailEntity.published = false;
                            doTaskAnimation.setVisibility(View.INVISIBLE);
                            doTaskChip.setVisibility(View.VISIBLE);
                            doTaskChip.setChipIconResource(R.drawable.ic_check_circle_small);
                            doTaskChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            uniteDetailEntity.published = false;
                            doTaskAnimation.setVisibility(View.INVISIBLE);
                            doTaskChip.setVisibility(View.VISIBLE);
                            doTaskChip.setChipIconResource(R.drawable.ic_check_circle_small);
                            doTaskChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                } else {
                    doTaskAnimation.cancelAnimation();
                    doTaskAnimation.setVisibility(View.INVISIBLE);
                    doTaskChip.setVisibility(View.VISIBLE);
                    doTaskChip.setChipIconResource(R.drawable.ic_check_circle_small);
                    doTaskChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
                }
            } else {
                SwipeActionCallback.clearStrikeThrough(actionNameView, itemView.getResources());
                SwipeActionCallback.clearStrikeThrough(scheduleTypeView, itemView.getResources());
                SwipeActionCallback.clearStrikeThrough(goalNameView, itemView.getResources());
                SwipeActionCallback.clearStrikeThrough(goalNameLabel, itemView.getResources());
                doTaskChip.setVisibility(View.VISIBLE);
                doTaskAnimation.setVisibility(View.GONE);
                doTaskAnimation.cancelAnimation();
                // An incomplete repeating action shows the repeat icon on the chip; other
                // incomplete actions show the empty circle.
                if (isRepeating) {
                    doTaskChip.setChipIconResource(R.drawable.ic_repeat_once);
                    doTaskChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
                } else {
                    doTaskChip.setChipIconResource(R.drawable.empty_circle_colored);
                    doTaskChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
                }
            }

            // repeatTypeIcon is visible only for a completed repeating action: isRepeating true
            // and isActive 1.
            if (!isRepeating || isActive != 1) {
                repeatTypeIcon.setVisibility(View.INVISIBLE);
            } else {
                repeatTypeIcon.setVisibility(View.VISIBLE);
            }

            // An empty or null course hides the parent row and clears its text and tag.
            if (course == null || course.isEmpty()) {
                subItemOfLayout.setVisibility(View.GONE);
                subItemOfSelected.setText("");
                subItemOfSelected.setTag(null);
            } else {
                subItemOfLayout.setVisibility(View.VISIBLE);
                subItemOfSelected.setText(AppUtils.highlightSpecialLabels(itemView.getResources().getString(R.string.sub_item_of_label).concat(" ").concat(course)));
            }
            actionItemsLayout.setBackgroundColor(itemView.getResources().getColor(R.color.day_view_background));
            this.actionLayout.setBackgroundColor(itemView.getResources().getColor(R.color.colorTransparent));
            this.doTaskChip.setChipBackgroundColor(itemView.getResources().getColorStateList(R.color.card_view_default_color));

            if (uniteDetailEntity.selectedFlag) {
                hitIconLayout.setVisibility(View.VISIBLE);
            } else {
                hitIconLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public final void showGoalActionStats(final int actionsCount, final int done, final int pending, final int overdue,
                                              final float scoreSum) {
        }

        @Override
        public final boolean onLongClick(View v) {
            // Below API 26 a 100 ms vibration uses the older call; from API 26 on, a 200 ms
            // one-shot effect at default amplitude is used.
            Vibrator vibrator = (Vibrator) EffectiveOne.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT < 26) {
                vibrator.vibrate(100);
            } else {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            final View.DragShadowBuilder shadowBuilder = new GoalDragShadowBuilder(v);
            // The clip text is the shadow's centerX, and the shadow builder also goes as local
            // state, so a drag listener can read it back from the drag event.
            final ClipData dragData = ClipData.newPlainText("", String.valueOf(((GoalDragShadowBuilder) shadowBuilder).centerX));

            // 从 Nougat 版本和更高版本启动拖动事件。
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                v.startDragAndDrop(dragData, shadowBuilder, shadowBuilder, 0);
            } else {
                v.startDrag(dragData, shadowBuilder, shadowBuilder, 0);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        @Override
        public final void returnAllSingleActions(final List<Task2> allSingleActions) {
        }

        @Override
        public final void returnAllProjectActions(final List<Task2> allProjectActions) {
        }

        @Override
        public final void returnAllCheckListActions(final List<Task2> allCheckListActions) {
        }
    }

    /**
     * Runs the completed/incomplete swap for one block: performFiltering on Filter's worker
     * thread, publishResults on the UI thread.
     */
    public static final class ActionFilter extends Filter {
        public final DashboardAdapter adapter;

        public ActionFilter(final DashboardAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // values stays null unless a command matches and a block is selected.
            final FilterResults results = new FilterResults();
            final String query = constraint != null ? constraint.toString() : null;

            if ("SHOW_INCOMPLETED_ACTIONS_FOR_TIMEBLOCK".equals(query)) {
                // Each command first posts a runnable that marks the row after the selected block
                // as filtering; publishResults resets that flag.
                adapter.activityRef.get().runOnUiThread(new ShowIncompleteRunnable(this));
                if (adapter.selectedTimeblockId != null) {
                    // Ids come from the last setTimeblocks, so actions hidden by an earlier filter can show
                    // again.
                    // The map is read under the lock that setTimeblocks refills it under.
                    synchronized (adapter.childIdsByActionId) {
                        final List actionIds = (List) adapter.childIdsByActionId.get(adapter.selectedTimeblockId);
                        final List actionItems = adapter.scheduleBuilder.getItemsForDate(actionIds, true, adapter.filterYear, adapter.filterMonth, adapter.filterDay, false);
                        // false goes with the incomplete command and true with the completed one
                        // when calling filterTasksByCompletion.
                        final List filteredItems = AppUtils.filterTasksByCompletion(actionItems, false, adapter.selectedTimeblockId);
                        results.values = filteredItems;
                    }
                }
            } else if ("SHOW_COMPLETED_ACTIONS_FOR_TIMEBLOCK".equals(query)) {
                adapter.activityRef.get().runOnUiThread(new ShowCompletedRunnable(this));

                if (adapter.selectedTimeblockId != null) {
                    synchronized (adapter.childIdsByActionId) {
                        final List taskIds = (List) adapter.childIdsByActionId.get(adapter.selectedTimeblockId);
                        final List adapterTasks = adapter.scheduleBuilder.getItemsForDate(taskIds, true, adapter.filterYear, adapter.filterMonth, adapter.filterDay, false);
                        final List filteredItems = AppUtils.filterTasksByCompletion(adapterTasks, true, adapter.selectedTimeblockId);

                        results.values = filteredItems;
                    }
                }
            }
            return results;
        }

        // 用过滤结果替换所选时间块的子项
        @Override
        protected void publishResults(final CharSequence query, final FilterResults results) {
            // Called on the UI thread; the flag reset comes first, whatever the query.
            DashboardAdapter.updateCompletedSwitch(adapter, false);

            if (results != null && ("SHOW_COMPLETED_ACTIONS_FOR_TIMEBLOCK".equals(query) || "SHOW_INCOMPLETED_ACTIONS_FOR_TIMEBLOCK".equals(query)
            )) {
                // The block is found by title in groups; an index outside the list skips the swap.
                final int position = AppUtils.indexOfItemByName(adapter.selectedTimeblockId, adapter.groups);
                if (position >= 0 && position < adapter.groups.size()) {
                    // The old size is read before clear so the removal notice covers those rows.
                    // The size is read again after addAll for the insertion notice.
                    int actionsCount = adapter.groups.get(position).getChildren().size();
                    adapter.groups.get(position).getChildren().clear();
                    adapter.notifyChildRangeRemoved(position, actionsCount);
                    final List children = adapter.groups.get(position).getChildren();
                    final Object values = results.values;
                    if (values != null) {
                        children.addAll((Collection) values);
                    }
                    // extractTasks gets the full groups list after the new children are in place.
                    if (adapter.adapterCallback != null) {
                        adapter.adapterCallback.extractTasks(adapter.groups, null);
                    }
                    actionsCount = adapter.groups.get(position).getChildren().size();
                    adapter.notifyChildRangeInserted(position, actionsCount);
                    // refreshItem redraws the parent, whose empty card depends on whether it has
                    // children.
                    adapter.refreshItem(position);
                }
            }
        }
    }
}
