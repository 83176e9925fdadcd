/*
 * Binds a horizontally snapped list of day cards, one Section per card, and serves as the callback
 * that background load and save tasks report back to. Each card's layout depends on how many days
 * its date lies from the start of today: timeblocks only, activity logs only, or both when that
 * distance is zero. Binding happens in two phases. A Section flagged selected or expanded shows a
 * shimmer and starts ActionLoadTask or ActivityLogLoadTask; the result callback then finds the
 * card by a year-month-day key, stores the loaded list, clears the flag and calls
 * notifyItemChanged, so the next bind builds the nested list. Swiping an action in the snapped
 * card starts ActionSaveTask, and showActionDone or showActionUndone then patch the nested
 * DashboardAdapter of whichever card PagerSnapHelper reports as current.
 */
package app.actions.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.textview.MaterialTextView;

import app.schedule.ActionCallbacks;
import app.schedule.EventCallbacks;
import app.model.EventRecord;
import app.model.Task2;
import app.calendar.CalendarActions;
import app.calendar.EmptyStateObserver2;
import app.model2.Section;
import app.model2.Tour;
import app.model2.TreeNode;
import app.tasks.ActionLoadTask;
import app.tasks.ActionSaveTask;
import app.tasks.ActivityLogLoadTask;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.bootstrap.ScheduleDragListener;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ScheduleFragment;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements three callback interfaces, so the same instance can be handed to the load and save
 * tasks, to every nested DashboardAdapter and to the drag callbacks it creates.
 */
public final class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ActionCallbacks, EventCallbacks, CalendarActions {
    public final Activity activity;
    public final ScheduleFragment fragment;
    public final ScheduleDragListener dragListener;
    /**
     * Receives the events this adapter does not handle itself: onEventClicked and onItemSelected2
     * are forwarded to it, and every ScheduleActivityLogsAdapter built during binding is given it
     * too.
     */
    public CalendarActions listener;
    /**
     * Decides which card counts as current. onItemSwiped, showActionDone, showActionUndone and
     * onLabelChanged all take the view it snaps to in recyclerView and work on that card's nested
     * timeblock list.
     */
    public final PagerSnapHelper snapHelper;

    public Context context;
    /**
     * Day sections in display order. The result callbacks change entries in place (flags,
     * timeblocks, notes) and refresh by position, so this order must match what recyclerView
     * shows.
     */
    public List<Section> items;
    public RecyclerView recyclerView;

    /**
     * Only stores references: items is kept as given, so the caller and the result callbacks work
     * on the same list object.
     */
    public ScheduleAdapter(final Activity activity, ScheduleFragment fragment, final Context context, final List<Section> items, final CalendarActions listener, final RecyclerView rv, ScheduleDragListener dragListener, final PagerSnapHelper snapHelper) {
        this.context = context;
        this.items = items;
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
        this.recyclerView = rv;
        this.dragListener = dragListener;
        this.snapHelper = snapHelper;
    }

    @Override
    public final void onItemSwiped(final int position) {
        // The position refers to the nested timeblock adapter of the snapped card, not to this
        // adapter, so the snapped card is resolved first and its inner list is found by view id.
        final View centerView = this.snapHelper.findSnapView(recyclerView.getLayoutManager());

        final RecyclerView.ViewHolder selectedHolder = recyclerView.getChildViewHolder(centerView);
        final RecyclerView subRv = selectedHolder.itemView.findViewById(R.id.timeblockRecyclerViewForSchedule);

        final BaseActionAdapter adapter = getTimeblockAdapter(subRv);
        // Only a Tour row leads to a save; header rows and any other row type fall through without
        // doing anything.
        final Object model = adapter.getItemAt(position);

        if (model instanceof Tour) {
            // When no group title matches, goalPos stays -1 and is still sent in version.
            int goalPos = -1;
            final Tour action = (Tour) model;

            // Find goal index
            for (int i = 0; i < adapter.groups.size(); i++) {
                // Every entry of adapter.groups is cast to TreeNode. The goal is the first entry
                // whose title equals action.region, ignoring case. With no match, goalPos stays
                // -1.
                final TreeNode goal = (TreeNode) adapter.groups.get(i);
                if(goal.title.equalsIgnoreCase(action.region)) {
                    goalPos = i;
                    break;
                }
            }

            final MaterialTextView titleView = selectedHolder.itemView.findViewById(R.id.scheduleCardTitle);
            Calendar date = null;
            // onBindViewHolder stores the section's Calendar on the title view under R.id.ID.
            // Reading it back gives the card's day without going through its adapter position;
            // with no stored date, nothing is saved.
            if(titleView.getTag(R.id.ID) != null) {
                date = (Calendar)titleView.getTag(R.id.ID);
            }

            if(date == null) return;

            // A rank of 0 starts a MARK_ACTION_DONE save and a rank of 1 starts
            // MARK_ACTION_UNDONE, matching the ranks that showActionDone and showActionUndone
            // write back; any other rank saves nothing. Both branches pass this adapter as the
            // callback.
            if (action.rank == 0) {

                android.os.AsyncTask<Task2, String, Task2> task = new ActionSaveTask(activity, false, this);
                final Task2 model2 = new Task2();
                model2.elapsedMillis = action.id;
                model2.key = "MARK_ACTION_DONE";
                model2.done = false;
                model2.version = goalPos; // Goal position within adapter
                // label carries the card's day key, built as in loadActions, so the result can
                // find this card again.
                model2.label = String.valueOf(date.get(Calendar.YEAR)) + String.valueOf(date.get(Calendar.MONTH)) + String.valueOf(date.get(Calendar.DAY_OF_MONTH));
                // dueDate is built from the same three Calendar fields as label, so the saved
                // record and the day key refer to the same day.
                model2.dueDate = DateTimeUtils.createDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                // Saves run on the thread pool, so two quick swipes can be in flight at the same
                // time and their results may come back in either order.
                task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, model2);

            } else if (action.rank == 1) {
                // Same payload as the done branch except for the key. goalPos and the day key
                // travel in the same fields.
                android.os.AsyncTask<Task2, String, Task2> task = new ActionSaveTask(activity, false, this);
                final Task2 model2 = new Task2();
                model2.elapsedMillis = action.id;
                model2.key = "MARK_ACTION_UNDONE";
                model2.done = false;
                model2.version = goalPos; // Goal position within adapter
                model2.label = String.valueOf(date.get(Calendar.YEAR)) + String.valueOf(date.get(Calendar.MONTH)) + String.valueOf(date.get(Calendar.DAY_OF_MONTH));
                model2.dueDate = DateTimeUtils.createDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, model2);
            }
        }
    }

    /**
     * Linear scan for the first section whose date DateTimeUtils.isSameDay matches with day.
     * Returns -1 when nothing matches or the list is empty.
     */
    public final int findDayPosition(Calendar day) {
        int pos = -1;
        for (int i = 0; i < this.items.size(); i++) {
            if (DateTimeUtils.isSameDay(day, this.items.get(i).date)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

     /**
      * Picks the layout from DateTimeUtils.daysBetween(start of today, section date): a positive
      * count gives 1 (CalendarHolder), exactly 0 gives 3 (ExpandableLogsHolder) and a negative
      * count gives 2 (LogsHolder). The type is recomputed on every call and is not cached on the
      * Section.
      */
     @Override
    public final int getItemViewType(int position)
     {
         Calendar today = DateTimeUtils.getStartOfToday();

         Section pastView = this.items.get(position);
         if (DateTimeUtils.daysBetween(today, pastView.date) > 0) {
             return 1;
         } else if (DateTimeUtils.daysBetween(today, pastView.date) == 0) {
            return 3;
         } else {
             return 2;
         }
    }

    /**
     * Finds the card whose day key equals key. The key is the year, the zero-based month and the
     * day of month written as decimal digits and joined without padding or separators: MONTH 0
     * with DAY_OF_MONTH 7 appends "07", and MONTH 10 with DAY_OF_MONTH 7 appends "107". It must be
     * built the same way as in loadActions, loadActivityLogs and onItemSwiped, or results cannot
     * find their card. Returns -1 when there is no match.
     */
    public final int findDayPositionByKey(String key) {
        int pos = -1;
        // The loop is bounded by getItemCount, which returns 0 when items is null, so a null list
        // gives -1 without touching items.
        for (int i = 0; i < this.getItemCount(); i++) {
            final Calendar day = this.items.get(i).date;
            String key2 = String.valueOf(day.get(Calendar.YEAR)) + String.valueOf(day.get(Calendar.MONTH)) + String.valueOf(day.get(Calendar.DAY_OF_MONTH));
            if (key2.equalsIgnoreCase(key)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Result path for loadActions. Only closeKey is used to locate the card, and when no card
     * carries that key the loaded actions are dropped.
     */
    @Override
    public final void updateActionRecylcerViewAdapter(final String key1, final String key2, String key, final List<ListItem> actions, final String closeKey) {
        int position = findDayPositionByKey(closeKey);

        if (position != -1) {
            final Section section = this.items.get(position);
            // Clearing selected before notifyItemChanged ends the load cycle. The rebind then
            // takes the branch that builds the nested list, instead of showing the shimmer and
            // calling loadActions again.
            section.selected = false;
            section.timeblocks = actions;

            notifyItemChanged(position);
        }
    }

    /**
     * Fills one card according to its holder class. Each branch first tags the title with the
     * section date and colors it for today. It then either starts a load (flag set) or builds
     * nested adapters from data already loaded (flag clear). Nested adapters are rebuilt on every
     * bind because a recycled holder may have shown another day.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Section section = null;

        if(holder instanceof CalendarHolder) {
            // A position outside items binds a new, empty Section instead of reading past the end
            // of the list.
            if(position >= 0 && position < this.items.size()) {
                section = this.items.get(position);
            } else {
                section = new Section();
            }
            final CalendarHolder calHolder = (CalendarHolder)holder;
            calHolder.titleView.setText(section.title);

            // onItemSwiped and onLabelChanged read this tag back to learn which day the snapped
            // card shows.
            calHolder.titleView.setTag(R.id.ID, section.date);

            // Set Item background color
            calHolder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
            calHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
            calHolder.titleView.setBackgroundColor(Color.TRANSPARENT);

            final Calendar day = section.date;
            Calendar today = DateTimeUtils.getStartOfToday();

            boolean isToday = DateTimeUtils.isSameDay(today, day);

            if(isToday) {
                // Only the title color marks today; the backgrounds above are set to transparent
                // on every card.
                calHolder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor((R.color.colorBlue)));
            } else {
                calHolder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor((R.color.text_color_for_highlights)));
            }

            // Actions of this day still have to be loaded
            if(section.selected) {
                // Show progress loading
                calHolder.shimmerLayout.setBackgroundColor(Color.TRANSPARENT);

                // The holder is the shimmer's listener, so its onShown hides the nested list while
                // loading runs. The result callback later clears selected and triggers a rebind
                // into the other branch.
                calHolder.shimmerLayout.showWithDelay();

                // Load actions
                loadActions(day);

            } else {
                // Hide progress
                if(calHolder.shimmerLayout != null) {
                    // Hiding the shimmer lets the holder's onHidden make the nested list visible
                    // again.
                    calHolder.shimmerLayout.hideWithDelay();
                    calHolder.timeblockRecyclerView.setBackgroundColor(Color.TRANSPARENT);
                }

                // These tags let code that only holds the nested list find out which day and title
                // it belongs to.
                calHolder.timeblockRecyclerView.setTag(R.id.SCHEDULE_DAY_ID, section.date);
                calHolder.timeblockRecyclerView.setTag(R.id.SCHEDULE_DAY_VAL, section.title);
                if(section.timeblocks != null) {

                    // Detaching the adapter and layout manager first discards the previous nested
                    // state before a fresh DashboardAdapter is attached. When timeblocks is null,
                    // the old nested list is left as it was.
                    calHolder.timeblockRecyclerView.setAdapter(null);
                    calHolder.timeblockRecyclerView.setLayoutManager(null);

                    // The nested adapter starts with an empty list and this adapter as its
                    // callback. Its rows arrive through setTimeblocks after it has been attached.
                    DashboardAdapter adapter = new DashboardAdapter(activity,
                            ((CalendarHolder) holder).itemView.getContext(),
                            new ArrayList<>(),
                            this,
                            ((CalendarHolder) holder).timeblockRecyclerView,
                            false,
                            null,
                            null,
                            null,
                            null,
                            dragListener,
                            null);

                    LinearLayoutManager llm2 = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                    ((CalendarHolder) holder).timeblockRecyclerView.setLayoutManager(llm2);
                    ((CalendarHolder) holder).timeblockRecyclerView.setAdapter(adapter);
                    ((CalendarHolder) holder).timeblockRecyclerView.setTag(R.id.IS_ACTIVE, 1);
                    ((CalendarHolder) holder).timeblockRecyclerView.setOnDragListener(this.dragListener);

                    adapter.setTimeblocks(section.timeblocks, false);

                    // Calculate templates/workspaces applied for this day
                    final List<String> workspaces = new ArrayList<>();
                    // Each timeblock entry is cast to TreeNode. A distinct, non-blank startText
                    // counts as one applied template, and duplicates are compared as exact
                    // strings, so ["A", "A", " ", "B"] yields ["A", "B"].
                    for (final Object o : section.timeblocks) {
                        final TreeNode tn2 = (TreeNode) o;

                        if(tn2.startText != null && !tn2.startText.trim().isEmpty() && !workspaces.contains(tn2.startText)) {
                            workspaces.add(tn2.startText);
                        }
                    }

                    // Show template count
                    if(workspaces.size() > 0) {
                        // With at least one template, the chip shows its close icon and opens a
                        // popup listing them on click; otherwise it is made non-clickable and the
                        // icon is hidden.
                        calHolder.templatesChip.setCloseIconVisible(true);
                        calHolder.templatesChip.setClickable(true);

                        calHolder.templatesChip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds one line per template, joined by <br/>. For example,
                                // ["A", "B"] gives "- A<br/>- B", with no trailing break. The list
                                // is the one captured in this bind.
                                StringBuilder str = new StringBuilder();
                                for(int i = 0;i < workspaces.size();i++) {
                                    str.append("- ").append(workspaces.get(i));
                                    if(i != workspaces.size() - 1) {
                                        str.append("<br/>");
                                    }
                                }

                                // The popup is anchored to this holder's chip and inflated with
                                // the adapter's context.
                                AppUtils.showChipDetailPopup(LayoutInflater.from(context), ((CalendarHolder) holder).templatesChip, str.toString());
                            }
                        });
                    } else {
                        calHolder.templatesChip.setCloseIconVisible(false);
                        calHolder.templatesChip.setClickable(false);
                    }

                    // The chip animation restarts on every bind of a loaded card, whether or not
                    // the count changed.
                    Animation translate = AnimationUtils.loadAnimation(context, R.anim.reveal_fade_in_bottom);
                    calHolder.templatesChip.startAnimation(translate);

                    // Two or more templates use the plural label with its "-" placeholder replaced
                    // by the count, so 3 gives "3". Otherwise the singular label gets "1" for one
                    // template, or keeps "-" unchanged when there are none.
                    if (workspaces.size() > 1) {
                        calHolder.templatesChip.setText(context.getResources().getString(R.string.templates_applied_for_this_day_label).replace("-", !workspaces.isEmpty() ? String.valueOf(workspaces.size()) : "0"));
                    } else {
                        calHolder.templatesChip.setText(context.getResources().getString(R.string.template_applied_for_this_day_label).replace("-", workspaces.isEmpty() ? "-" : String.valueOf(workspaces.size())));
                    }


                    // The callback takes this adapter as its listener. Because of the flag below,
                    // only the instance from a holder's first bind with timeblocks is ever
                    // attached.
                    TimeblockDragCallback callback2 = new TimeblockDragCallback(((CalendarHolder) holder).itemView.getContext(), ((CalendarHolder) holder).timeblockRecyclerView, this);

                    // The list keeps its touch helper across binds, so it is attached only once.
                    if (!calHolder.touchHelperAttached) {
                        calHolder.touchHelperAttached = true;
                        new ItemTouchHelper(callback2).attachToRecyclerView(((CalendarHolder) holder).timeblockRecyclerView);
                    }

                    // Empty state
                    adapter.registerAdapterDataObserver(new EmptyStateObserver2(((CalendarHolder) holder).timeblockRecyclerView, null));
                }
            }

        } else if(holder instanceof LogsHolder) {

            // Logs-only card (view type 2). It follows the same two-phase pattern, driven by
            // section.expanded and loadActivityLogs instead of selected and loadActions.
            if(position >= 0 && position < this.items.size()) {
                section = this.items.get(position);
            } else {
                section = new Section();
            }
            final LogsHolder calHolder = (LogsHolder)holder;
            calHolder.titleView.setText(section.title);

            // Same date tag as on the calendar card, read back when this card is the snapped one.
            calHolder.titleView.setTag(R.id.ID, section.date);

            // Set Item background color
            calHolder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
            calHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
            calHolder.titleView.setBackgroundColor(Color.TRANSPARENT);

            final Calendar day = section.date;
            Calendar today = DateTimeUtils.getStartOfToday();

            boolean isToday = DateTimeUtils.isSameDay(today, day);

            if(isToday) {
                calHolder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor((R.color.colorBlue)));
            } else {
                calHolder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor((R.color.text_color_for_highlights)));
            }

            // Activity logs of this day still have to be loaded
            if(section.expanded) {
                // Show progress loading
                calHolder.shimmerLayout.setBackgroundColor(Color.TRANSPARENT);

                // Results come back through onEventsChanged, which clears expanded and stores the
                // records in notes.
                calHolder.shimmerLayout.showWithDelay();

                // Load activity logs
                loadActivityLogs(holder, day);

            } else {
                // Hide progress
                if(calHolder.shimmerLayout != null) {
                    calHolder.shimmerLayout.hideWithDelay();
                    calHolder.logsRecyclerView.setBackgroundColor(Color.TRANSPARENT);
                }

                calHolder.logsRecyclerView.setTag(R.id.SCHEDULE_DAY_ID, section.date);

                // The logs adapter is rebuilt from section.notes each time this branch binds,
                // after the previous adapter and layout manager are detached.
                calHolder.logsRecyclerView.setAdapter(null);
                calHolder.logsRecyclerView.setLayoutManager(null);

                final ScheduleActivityLogsAdapter logsAdapter = new ScheduleActivityLogsAdapter(this.fragment, ((LogsHolder)holder).itemView.getContext(), section.notes, this.listener);

                LinearLayoutManager llm2 = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                ((LogsHolder)holder).logsRecyclerView.setLayoutManager(llm2);
                ((LogsHolder)holder).logsRecyclerView.setAdapter(logsAdapter);
            }

        } else if(holder instanceof ExpandableLogsHolder) {

            // Current-day card (view type 3). It runs both pipelines in one bind: first the
            // timeblock part, keyed on selected, then the logs part, keyed on expanded.
            if(position >= 0 && position < this.items.size()) {
                section = this.items.get(position);
            } else {
                section = new Section();
            }
            final ExpandableLogsHolder calHolder = (ExpandableLogsHolder)holder;
            calHolder.titleView.setText(section.title);

            calHolder.titleView.setTag(R.id.ID, section.date);

            // Set Item background color
            calHolder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
            calHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
            calHolder.titleView.setBackgroundColor(Color.TRANSPARENT);

            final Calendar day = section.date;
            Calendar today = DateTimeUtils.getStartOfToday();

            boolean isToday = DateTimeUtils.isSameDay(today, day);

            if(isToday) {
                calHolder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor((R.color.colorBlue)));
            } else {
                calHolder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor((R.color.text_color_for_highlights)));
            }

            // Actions of this day still have to be loaded
            if(section.selected) {
                // Show progress loading
                calHolder.shimmerLayout.setBackgroundColor(Color.TRANSPARENT);

                calHolder.shimmerLayout.showWithDelay();

                // Load actions
                loadActions(day);

            } else {
                // Hide progress
                if(calHolder.shimmerLayout != null) {
                    calHolder.shimmerLayout.hideWithDelay();
                    calHolder.timeblockRecyclerView.setBackgroundColor(Color.TRANSPARENT);
                }

                if(section.timeblocks != null) {

                    calHolder.timeblockRecyclerView.setAdapter(null);
                    calHolder.timeblockRecyclerView.setLayoutManager(null);
                    // Unlike on the calendar card, these tags are set only when timeblocks is
                    // non-null.
                    calHolder.timeblockRecyclerView.setTag(R.id.SCHEDULE_DAY_ID, section.date);
                    calHolder.timeblockRecyclerView.setTag(R.id.SCHEDULE_DAY_VAL, section.title);
                    final Calendar clockTime;
                    // Reference time for the nested list: the startDate of the last entry in
                    // notes, or the current time when notes is null or empty. It is stored under
                    // R.id.DATETIME for code that reads that tag.
                    if(section.notes != null && section.notes.size() > 0) {
                        clockTime = section.notes.get(section.notes.size() - 1).startDate;
                    } else {
                        clockTime = DateTimeUtils.getNow();
                    }

                    calHolder.timeblockRecyclerView.setTag(R.id.DATETIME, clockTime);

                    DashboardAdapter adapter = new DashboardAdapter(activity,
                            ((ExpandableLogsHolder) holder).itemView.getContext(),
                            new ArrayList<>(),
                            this,
                            ((ExpandableLogsHolder) holder).timeblockRecyclerView,
                            false,
                            null,
                            null,
                            null,
                            null,
                            dragListener,
                            null);

                    LinearLayoutManager llm2 = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                    ((ExpandableLogsHolder) holder).timeblockRecyclerView.setLayoutManager(llm2);
                    ((ExpandableLogsHolder) holder).timeblockRecyclerView.setAdapter(adapter);
                    ((ExpandableLogsHolder) holder).timeblockRecyclerView.setTag(R.id.IS_ACTIVE, 1);
                    ((ExpandableLogsHolder) holder).timeblockRecyclerView.setOnDragListener(this.dragListener);

                    adapter.setTimeblocks(section.timeblocks, false);

                    // Calculate templates/workspaces applied for this day
                    final List<String> workspaces = new ArrayList<>();
                    for (final Object o : section.timeblocks) {
                        final TreeNode tn2 = (TreeNode) o;

                        if(tn2.startText != null && !tn2.startText.trim().isEmpty() && !workspaces.contains(tn2.startText)) {
                            workspaces.add(tn2.startText);
                        }
                    }

                    // Show template count
                    if(workspaces.size() > 0) {
                        ((ExpandableLogsHolder) holder).templatesChip.setCloseIconVisible(true);
                        ((ExpandableLogsHolder) holder).templatesChip.setClickable(true);

                        ((ExpandableLogsHolder) holder).templatesChip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StringBuilder str = new StringBuilder();
                                for(int i = 0;i < workspaces.size();i++) {
                                    str.append("- ").append(workspaces.get(i));
                                    if(i != workspaces.size() - 1) {
                                        str.append("<br/>");
                                    }
                                }

                                AppUtils.showChipDetailPopup(LayoutInflater.from(context), ((ExpandableLogsHolder) holder).templatesChip, str.toString());
                            }
                        });
                    } else {
                        ((ExpandableLogsHolder) holder).templatesChip.setCloseIconVisible(false);
                        ((ExpandableLogsHolder) holder).templatesChip.setClickable(false);
                    }

                    Animation translate7 = AnimationUtils.loadAnimation(context, R.anim.reveal_fade_in_bottom);
                    ((ExpandableLogsHolder) holder).templatesChip.startAnimation(translate7);

                    // Same plural rule as on the calendar card, except that zero templates put "0"
                    // into the singular label instead of leaving "-".
                    if (workspaces.size() > 1) {
                        ((ExpandableLogsHolder) holder).templatesChip.setText(context.getResources().getString(R.string.templates_applied_for_this_day_label).replace("-", !workspaces.isEmpty() ? String.valueOf(workspaces.size()) : "0"));
                    } else {
                        ((ExpandableLogsHolder) holder).templatesChip.setText(context.getResources().getString(R.string.template_applied_for_this_day_label).replace("-", !workspaces.isEmpty()  ? String.valueOf(workspaces.size()) : "0"));
                    }


                    // This card uses LogsDragCallback rather than TimeblockDragCallback, under the
                    // same attach-once flag.
                    LogsDragCallback callback2 = new LogsDragCallback(((ExpandableLogsHolder) holder).itemView.getContext(), ((ExpandableLogsHolder) holder).timeblockRecyclerView, this);

                    // The list keeps its touch helper across binds, so it is attached only once.
                    if (!calHolder.touchHelperAttached) {
                        calHolder.touchHelperAttached = true;
                        new ItemTouchHelper(callback2).attachToRecyclerView(((ExpandableLogsHolder) holder).timeblockRecyclerView);
                    }

                    // Empty state
                    adapter.registerAdapterDataObserver(new EmptyStateObserver2(((ExpandableLogsHolder) holder).timeblockRecyclerView, null));
                }
            }

            // This check runs regardless of the timeblock branch above, so a section with both
            // selected and expanded set starts loadActions and loadActivityLogs in the same bind.
            if(section.expanded) {
                // Show progress loading
                calHolder.shimmerLayout.setBackgroundColor(Color.TRANSPARENT);

                calHolder.shimmerLayout.showWithDelay();

                // Load activity logs
                loadActivityLogs(holder, day);

            } else {
                if(calHolder.shimmerLayout != null) {
                    calHolder.logsRecyclerView.setBackgroundColor(Color.TRANSPARENT);
                }

                calHolder.logsRecyclerView.setTag(R.id.SCHEDULE_DAY_ID, section.date);

                calHolder.logsRecyclerView.setAdapter(null);
                calHolder.logsRecyclerView.setLayoutManager(null);

                final ScheduleActivityLogsAdapter logsAdapter = new ScheduleActivityLogsAdapter(this.fragment, ((ExpandableLogsHolder)holder).itemView.getContext(), section.notes, this.listener);

                LinearLayoutManager llm22 = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                ((ExpandableLogsHolder)holder).logsRecyclerView.setLayoutManager(llm22);
                ((ExpandableLogsHolder)holder).logsRecyclerView.setAdapter(logsAdapter);

                // The count shows " - " when notes is null, is empty, or holds a single all-day
                // record. Otherwise it shows the size followed by " - ": three records give "3 - "
                // and one timed record gives "1 - ".
                calHolder.countView.setText((section.notes == null || section.notes.isEmpty() || (section.notes.size() == 1 && section.notes.get(0).allDay == true)) ? " - " : section.notes.size() + " - ");


                // A new holder starts with the list GONE but tagged "expanded". When visibility
                // and tag disagree like this, toggleExpanded runs once, which rewrites the tag to
                // "collapsed" so later binds skip this step.
                if (calHolder.logsRecyclerView.getVisibility() != View.VISIBLE && "expanded".equals(String.valueOf(calHolder.logsLayout.getTag(R.id.ID)))) {
                    toggleExpanded((ExpandableLogsHolder)holder);
                }

                // Toggle the logs list on click
                calHolder.logsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleExpanded((ExpandableLogsHolder)holder);
                    }
                });
            }
        }
    }

    /**
     * Switches the logs list between GONE and VISIBLE, using the tag on logsLayout as the state.
     * Only the exact tag "expanded" collapses; a null logsLayout, a null tag or any other value
     * expands. The arrow is rotated to match either way.
     */
    public final void toggleExpanded(final ExpandableLogsHolder expLogsHolder) {
        if(expLogsHolder.logsLayout != null && expLogsHolder.logsLayout.getTag(R.id.ID) != null && "expanded".equals(expLogsHolder.logsLayout.getTag(R.id.ID).toString())) {
            expLogsHolder.logsRecyclerView.setVisibility(View.GONE);
            expLogsHolder.logsLayout.setTag(R.id.ID, "collapsed");

            AppUtils.rotateArrowView(false, expLogsHolder.expandButton);
        } else {
            expLogsHolder.logsRecyclerView.setVisibility(View.VISIBLE);
            expLogsHolder.logsLayout.setTag(R.id.ID, "expanded");

            AppUtils.rotateArrowView(true, expLogsHolder.expandButton);
        }
    }




    /**
     * Returns the nested adapter only when the list exists and holds a DashboardAdapter. A null
     * list, a missing adapter or any other adapter type gives null.
     */
    public final DashboardAdapter getTimeblockAdapter(RecyclerView timeblockRecyclerView) {
        if (timeblockRecyclerView != null && timeblockRecyclerView.getAdapter() != null && timeblockRecyclerView.getAdapter() instanceof  DashboardAdapter ) {
            return (DashboardAdapter) timeblockRecyclerView.getAdapter();
        } else {
            return null;
        }
    }

    /**
     * Maps the values from getItemViewType to layouts: 1 to the calendar card, 3 to the card with
     * both lists, and any other value, in practice 2, to the logs card.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (1 == viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.schedule_card_calendar_layout, parent, false);
            return new CalendarHolder(view);
        } else if (3 == viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.schedule_card_calendar_logs_layout, parent, false);
            return new ExpandableLogsHolder(view);
        } else {
            View view = LayoutInflater.from(this.context).inflate(R.layout.schedule_card_logs_layout, parent, false);
            return new LogsHolder(view);
        }
    }

    /**
     * Holder for view type 1. As the shimmer's listener, it hides the timeblock list while the
     * shimmer shows and shows the list again once the shimmer hides.
     */
    public final class CalendarHolder extends RecyclerView.ViewHolder implements DelayedShimmerLayout.ShimmerListener {
        public MaterialTextView titleView;
        public DelayedShimmerLayout shimmerLayout;
        public RecyclerView timeblockRecyclerView;
        public MaterialCardView cardView;
        public RelativeLayout contentLayout;
        public Chip templatesChip;
        /**
         * Set on the first bind that attaches an ItemTouchHelper. It lives with the holder, so
         * recycling the holder for another day does not attach a second helper to the same list.
         */
        public boolean touchHelperAttached;

        public CalendarHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.scheduleCardTitle);
            shimmerLayout = itemView.findViewById(R.id.schedulecard_shimmer_layout);
            shimmerLayout.setListener(this);
            timeblockRecyclerView = itemView.findViewById(R.id.timeblockRecyclerViewForSchedule);
            cardView = itemView.findViewById(R.id.scheduleCard);
            contentLayout = itemView.findViewById(R.id.scheduleCardContentlayout);
            templatesChip = itemView.findViewById(R.id.templates_count_chip);
        }

        @Override
        public final void onShown() {
            timeblockRecyclerView.setVisibility(View.GONE);
        }

        @Override
        public final void onHidden() {
            timeblockRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder for view type 2. Here the shimmer shows and hides the logs list instead of a
     * timeblock list.
     */
    public final class LogsHolder extends RecyclerView.ViewHolder implements DelayedShimmerLayout.ShimmerListener {
        public final MaterialTextView titleView;
        public final DelayedShimmerLayout shimmerLayout;
        public final RecyclerView logsRecyclerView;
        public final MaterialCardView cardView;
        public final RelativeLayout contentLayout;


        public LogsHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.scheduleCardTitle);
            shimmerLayout = itemView.findViewById(R.id.schedulecard_logs_shimmer_layout);
            shimmerLayout.setListener(this);
            logsRecyclerView = itemView.findViewById(R.id.logs_recycler_view);
            cardView = itemView.findViewById(R.id.scheduleCard);
            contentLayout = itemView.findViewById(R.id.scheduleCardLogsContentlayout);
        }

        @Override
        public final void onShown() {
            logsRecyclerView.setVisibility(View.GONE);
        }

        @Override
        public final void onHidden() {
            logsRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder for view type 3. Its shimmer listener only affects the timeblock list; the logs
     * list's visibility is controlled through toggleExpanded and the tag on logsLayout.
     */
    public final class ExpandableLogsHolder extends RecyclerView.ViewHolder implements DelayedShimmerLayout.ShimmerListener {
        public final MaterialTextView titleView;
        public final DelayedShimmerLayout shimmerLayout;
        public final RecyclerView timeblockRecyclerView;
        public final RecyclerView logsRecyclerView;
        public final MaterialCardView cardView;
        public final ConstraintLayout contentLayout;
        public final RelativeLayout logsLayout;
        public final MaterialTextView countView;
        public final AppCompatImageView expandButton;
        public final Chip templatesChip;
        public boolean touchHelperAttached;

        public ExpandableLogsHolder(final View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.scheduleCardTitle);
            shimmerLayout = itemView.findViewById(R.id.schedulecard_logs_shimmer_layout);
            shimmerLayout.setListener(this);
            logsRecyclerView = itemView.findViewById(R.id.logs_recycler_view);
            cardView = itemView.findViewById(R.id.scheduleCard);
            contentLayout = itemView.findViewById(R.id.scheduleCardLogsContentlayout);
            timeblockRecyclerView = itemView.findViewById(R.id.timeblockRecyclerViewForSchedule);
            logsLayout = itemView.findViewById(R.id.logs_recycler_view_layout);
            templatesChip = itemView.findViewById(R.id.templates_count_chip);
            countView = itemView.findViewById(R.id.count);
            expandButton = itemView.findViewById(R.id.expandBtn);

            // Starts with the list hidden and the arrow unrotated. The mismatched "expanded" tag
            // is reconciled on the first bind that does not load logs.
            logsRecyclerView.setVisibility(View.GONE);
            logsLayout.setTag(R.id.ID, "expanded");

            AppUtils.rotateArrowView(false, expandButton);
        }

        @Override
        public final void onShown() {
            timeblockRecyclerView.setVisibility(View.GONE);
        }

        @Override
        public final void onHidden() {
            timeblockRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null items list counts as zero cards.
     */
    @Override
    public int getItemCount() {
        if (null != this.items) {
            return this.items.size();
        } else {
            return 0;
        }
    }

    @Override
    public final void removeItem(int position) {

    }

    @Override
    public boolean isExpanded(int position) {
        return false;
    }

    @Override
    public void showAddActionResults(String message, long taskId, long actionId,
                                     String actionName, String goalId, boolean status, long startDate,
                                     long endDate, boolean isAllDay) {

    }

    @Override
    public void showCopyActionResults(String message, long taskId, long actionId,
                                     String actionName, String goalId, boolean status, long startDate,
                                     long endDate) {

    }

    /**
     * The user may have moved to another day before a done or undone result came back. When the
     * result's day (closeKey) is not the snapped card, that day's card is marked for reloading, as
     * the snapped card's lists belong to another day, and true is returned.
     */
    private boolean reloadOtherDay(final String closeKey, final RecyclerView.ViewHolder selectedHolder) {
        final int dayPos = findDayPositionByKey(closeKey);
        // An unmatched key also returns false, so the caller goes on to patch the snapped card as
        // if it showed that day.
        if (dayPos == -1 || selectedHolder.getAdapterPosition() == dayPos) {
            return false;
        }
        // Setting selected makes the next bind of that card reload its actions, which picks up the
        // saved change.
        this.items.get(dayPos).selected = true;
        notifyItemChanged(dayPos);
        return true;
    }

    /**
     * Handles the MARK_ACTION_DONE result. A row above 0 means success: unless the result belongs
     * to another card's day, the matching task in the snapped card is updated in memory without a
     * reload, and a toast confirms. A row of -1 shows a warning dialog, and any other value shows
     * an error toast.
     */
    @Override
    public final void showActionDone(final long row, final long taskId, int taskPos, final String closeKey) {
        if (row > 0) {

            // taskPos is used as an index into adapter.groups; -1 skips the in-memory update, but
            // success is still reported.
            if(taskPos != -1) {
                // Find the selected card
                final View centerView = this.snapHelper.findSnapView(recyclerView.getLayoutManager());
                // The snapped view is looked up when the result arrives, and it may differ from
                // the card that was swiped; reloadOtherDay handles that case through closeKey.
                RecyclerView.ViewHolder selectedHolder = recyclerView.getChildViewHolder(centerView);

                if (!reloadOtherDay(closeKey, selectedHolder)) {
                    final RecyclerView subRv = selectedHolder.itemView.findViewById(R.id.timeblockRecyclerViewForSchedule);

                    final DashboardAdapter adapter = getTimeblockAdapter(subRv);
                    final TreeNode goal = (TreeNode) adapter.groups.get(taskPos);
                    // The child index comes from AppUtils.findGoalTaskIndex, given taskId and the
                    // goal's title. It is used only when it falls within the group's child count
                    // as reported by getExpandableGroup.
                    final int goalTaskPos = AppUtils.findGoalTaskIndex(taskId, goal.title, adapter.groups);
                    if (goalTaskPos != -1 && goalTaskPos < adapter.getExpandableGroup(goal).getChildren().size()) {
                        final Tour task = (Tour) goal.children.get(goalTaskPos);
                        // Rank 1 is the state onItemSwiped treats as done, so the next swipe on
                        // this row starts an undone save.
                        task.rank = 1;
                        task.published = true;
                        task.note = "MARK_ACTION_DONE";
                        goal.children.set(goalTaskPos, task);

                        adapter.notifyChildChanged(taskPos, goalTaskPos);

                        // count moves one step down from its absolute value, so both -3 and 3
                        // become 2, and index grows by one. updateGroupProgress then refreshes the
                        // group using these numbers.
                        goal.count = (goal.count < 0) ? (Math.abs(goal.count) -1) : (goal.count - 1);
                        goal.index = goal.index + 1;

                        adapter.updateGroupProgress(taskPos);
                    }
                }
            }

            final String message1 = this.activity.getString(R.string.task_done_success_msg);
            AppUtils.showShortToast(activity, message1);

        } else if (row == -1) {
            // A row of -1 gets a dialog instead of a toast; 0 and every other value fall through
            // to the error toast below.
            final String message1 = this.activity.getString(R.string.task_done_warning_msg);
            AppUtils.showOkDialog(this.activity, this.activity.getString(R.string.task_view_title), message1);
        } else {
            final String message1 = this.activity.getString(R.string.task_done_error);
            AppUtils.showShortToast(this.activity, message1);
        }
    }

    /**
     * Counterpart of showActionDone for MARK_ACTION_UNDONE. The rank returns to 0, count rises by
     * one and index becomes its absolute value minus one, so both 4 and -4 become 3. Any row of 0
     * or below shows the same error toast, with no separate case for -1.
     */
    @Override
    public final void showActionUndone(final long row, final long taskId, int goalPos, final String closeKey) {
        if (row > 0) {

            final View centerView = this.snapHelper.findSnapView(recyclerView.getLayoutManager());
            RecyclerView.ViewHolder selectedHolder = recyclerView.getChildViewHolder(centerView);

            if (!reloadOtherDay(closeKey, selectedHolder)) {
                final RecyclerView subRv = selectedHolder.itemView.findViewById(R.id.timeblockRecyclerViewForSchedule);

                final DashboardAdapter adapter = getTimeblockAdapter(subRv);
                // As in showActionDone, goalPos -1 skips the local update but still reports success.
                if (goalPos != -1) {
                    // The child is looked up again by taskId and the group's title, and it is used
                    // only when it lies within the group's child count.
                    final TreeNode goal = (TreeNode) adapter.groups.get(goalPos);
                    final int taskPos = AppUtils.findGoalTaskIndex(taskId, goal.title, adapter.groups);
                    if(taskPos != -1 && taskPos < adapter.getExpandableGroup(goal).getChildren().size()) {
                        final Tour task = (Tour)goal.children.get(taskPos);
                        task.rank = 0;

                        goal.children.set(taskPos, task);

                        adapter.notifyChildChanged(goalPos, taskPos);

                        goal.count = goal.count + 1;
                        goal.index = Math.abs(goal.index) - 1;

                        adapter.updateGroupProgress(goalPos);
                    }
                }
            }

            final String message1 = this.activity.getString(R.string.task_undone_success_msg);
            AppUtils.showShortToast(activity, message1);
        } else {
            final String message1 = this.activity.getString(R.string.task_undone_error);
            AppUtils.showShortToast(this.activity, message1);
        }
    }

    @Override
    public void updateSubItemStatus(String goalId, long elapsedMillis, long schedId, String goalTitle, String startText, boolean currentStatus) {

    }


    @Override
    public void onPageChanged(int position) {

    }

    @Override
    public final void onRefresh() {

    }

    @Override
    public final boolean onItemClick(RecyclerView view, int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public final boolean onItemLongClick(RecyclerView view, int fromPosition, int toPosition) {
        return false;
    }


    @Override
    public void onDayClicked(Calendar date) {

    }

    @Override
    public void showActionDoneEvents(long taskId, String targetText) {
    }

    @Override
    public final void showActionDetails(final Task2 model) {
    }

    /**
     * Only failures are reported; a positive row shows nothing and changes no card. Rows of -2 and
     * -1 each get a dialog with their own message, and other values get a toast.
     */
    @Override
    public final void showActionDeleted(final long row, final long taskId) {
        if (row <= 0) {
            if (row == -2) {
                final String message1 = this.activity.getString(R.string.goal_removal_failed_training_goal_text);
                AppUtils.showOkDialog(this.activity, this.activity.getString(R.string.task_view_title), message1);
            } else if (row == -1) {
                final String message1 = this.activity.getString(R.string.task_delete_warning_msg);
                AppUtils.showOkDialog(this.activity, this.activity.getString(R.string.task_view_title), message1);
            } else {
                final String message1 = this.activity.getString(R.string.task_delete_failure_msg);
                AppUtils.showShortToast(this.activity, message1);
            }
        }
    }

    @Override
    public void onEventCreated(long startMillis, long endMillis, String title, boolean isAllDay) {

    }

    /**
     * Clicks from the nested lists are forwarded to listener unchanged.
     */
    @Override
    public void onEventClicked(View view, long eventId, String title, Calendar eventDay) {
        this.listener.onEventClicked(view, eventId, title, eventDay);
    }

    @Override
    public final void updateActionTimeblockViewModel(final long elapsedTime, final String subtaskId, final List<ListItem> dataset,
                                                     final int position) {

    }

    @Override
    public final void updateActionTimeblockViewModels(List<Long> subtaskIds, final String closeKey, final List<ListItem> dataset,
                                                      final int position, int oldPosition, final int version) {

    }

    @Override
    public final void validateActionCompletion(final int dayPosition, final long actionId, final boolean sortOrder, String title) {

    }

    @Override
    public final void onItemRemoved(final int position) {

    }

    @Override
    public final void onSelectionChanged(final boolean selected, final int position) {

    }

    /**
     * Applies a show-completed or show-incomplete filter to one timeblock of the snapped card. The
     * part of key before the separator literal used in split names the timeblock, and value
     * chooses which filter command is run.
     */
    @Override
    public final void onLabelChanged(final String key, final boolean value) {
        View centerView = snapHelper.findSnapView(recyclerView.getLayoutManager());
        final RecyclerView.ViewHolder selectedHolder = recyclerView.getChildViewHolder(centerView);

        RecyclerView subRv = selectedHolder.itemView.findViewById(R.id.timeblockRecyclerViewForSchedule);
        // A card whose timeblock list has no DashboardAdapter, for example one that is still
        // loading, has nothing to filter.
        if (getTimeblockAdapter(subRv) == null) {
            return;
        }

        if (null != key) {

            final DashboardAdapter adapter = getTimeblockAdapter(subRv);

            final int selectedIndex = AppUtils.indexOfItemByName(key.split("#@708090123")[0], adapter.groups);

            if(selectedIndex != -1) {
                // The flag is stored on the group's details even when the date check below returns
                // early.
                getTimeblockAdapter(subRv).groups.get(selectedIndex).getDetails().showCompleted = value;
            }

            // Get current selected date
            final MaterialTextView titleView = selectedHolder.itemView.findViewById(R.id.scheduleCardTitle);
            Calendar date = null;
            if(titleView.getTag(R.id.ID) != null) {
                date = (Calendar)titleView.getTag(R.id.ID);
            }

            if (date == null) {
                return;
            }

            // The adapter's selected date and selectedTimeblockId are both set before the filter
            // is created and run.
            adapter.setSelectedDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));

            adapter.selectedTimeblockId = key.split("#@708090123")[0];

            // true requests completed actions and false requests incomplete ones.
            final String month = value ? "SHOW_COMPLETED_ACTIONS_FOR_TIMEBLOCK" : "SHOW_INCOMPLETED_ACTIONS_FOR_TIMEBLOCK";
            final DashboardAdapter.ActionFilter filt = new DashboardAdapter.ActionFilter(adapter);
            filt.filter(month);
        }
    }

    /**
     * Item selections from the nested lists are forwarded to listener unchanged.
     */
    @Override
    public final void onItemSelected2(final View view, final String path) {
        this.listener.onItemSelected2(view, path);
    }

    @Override
    public void onTagClick(String selectedTagId, int position) {
    }

    @Override
    public void onEventsLoaded(List<EventRecord> events) {
    }

    /**
     * Result path for loadActivityLogs. A null list is ignored. Otherwise the card is found by
     * reading the day key from the timezone field of the first record, and the records are dropped
     * when no card matches.
     */
    @Override
    public void onEventsChanged(List<EventRecord> events) {
        if(events != null) {
            final int position = findDayPositionByKey(events.get(0).timezone);
            if (position == -1) return;
            final Section section = this.items.get(position);
            // Clearing expanded before the refresh keeps the rebind from loading the logs again,
            // just as clearing selected does for actions.
            section.expanded = false;
            section.notes = events;

            notifyItemChanged(position);
        }
    }

    /**
     * Requests the actions of one day. The year, the zero-based month and the day of month travel
     * in progress, sortOrder and day, and location carries the same day key that
     * findDayPositionByKey compares.
     */
    public final void loadActions(Calendar selectedDate) {
        int year = selectedDate.get(Calendar.YEAR);
        int month = selectedDate.get(Calendar.MONTH);
        int dayOfMonth = selectedDate.get(Calendar.DAY_OF_MONTH);

        android.os.AsyncTask<Task2, String, List<Task2>> task = new ActionLoadTask(this.activity, false, this);
        final Task2 model = new Task2();
        model.progress = year;
        model.sortOrder = month;
        model.day = dayOfMonth;
        model.archived = true;
        model.selected = true;
        model.location = String.valueOf(year) + String.valueOf(month) + String.valueOf(dayOfMonth);
        model.key = "LOAD_ACTIONS_BY_DATE";
        // Loads run on the thread pool, so several cards can load in parallel, and each finishes
        // through this adapter's callbacks.
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, model);
    }

    /**
     * Requests the activity logs of one day. timezone carries the day key, color carries the
     * UTC-formatted start of that day, and organizer carries the command name.
     */
    public final void loadActivityLogs(RecyclerView.ViewHolder holder, Calendar selectedDate) {
        int year = selectedDate.get(Calendar.YEAR);
        int month = selectedDate.get(Calendar.MONTH);
        int dayOfMonth = selectedDate.get(Calendar.DAY_OF_MONTH);

        android.os.AsyncTask<EventRecord, String, List<EventRecord>> task = new ActivityLogLoadTask(holder.itemView.getContext(), this);
        final EventRecord model = new EventRecord();
        model.timezone = String.valueOf(year) + String.valueOf(month) + String.valueOf(dayOfMonth);
        model.color = DateTimeUtils.formatUtcDate(DateTimeUtils.createDate(year, month, dayOfMonth));
        model.organizer = "LOAD_ACTIVITY_LOGS_BY_DATE_RANGE";
        // Plain execute uses AsyncTask's default serial executor, so log loads queue one behind
        // another, unlike loadActions.
        task.execute(model);
    }

}
