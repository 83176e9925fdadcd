/*
 * Drives a collapsible card that lists overdue tours with a count badge. Tours arrive through
 * setTasks, which pulls them out of a tree of list items, or through showTasks and updateTasks,
 * which sort them by priority and hand a copy to a lazily built TaskListAdapter with swipe
 * actions. The reschedule chip opens a bottom sheet that answers through reminderHandler. The
 * handler empties the list and offers a snackbar whose undo puts the old items back and whose
 * dismissal saves the new dates. removeTask, rescheduleTasks and the count helpers keep the
 * adapter and the badge in step after single edits.
 */
package app.calendar.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.RescheduleBottomSheet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import app.actions.list.ListItem;
import app.actions.list.TaskListAdapter;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.bootstrap.ReorderSwipeCallback;
import app.calendar.SelectionCallbacks;
import org.joda.time.DateTime;
import app.model2.Tour;
import app.model2.TreeNode;
import app.actions.holders.ActionViewHolder;
import app.actions.holders.HeaderHolder;

public final class OverdueTasksCard {
    public final View root;
    /**
     * Held weakly so the card alone does not keep the activity from being collected.
     */
    public final WeakReference<Activity> activity;
    public final SelectionCallbacks callbacks;
    public final RecyclerView recyclerView;
    public final RelativeLayout header;
    public final AppCompatImageView expandIcon;
    public final RelativeLayout expandedLayout;
    public final MaterialTextView countView;
    public ReorderSwipeCallback touchCallback;
    public OverscrollTouchListener swipeListener;
    public TaskListAdapter taskAdapter;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the card. The sheet's message carries a Calendar under dateSelectedLocal and an
     * optional customLabel string.
     */
    public Handler reminderHandler = new Handler() {
        public final void handleMessage(Message message) {
            Bundle data = message.getData();
            Calendar selectedDate = (Calendar) data.getSerializable("dateSelectedLocal");
            String customLabel = data.getString("customLabel");

            LinkedList taskIds = new LinkedList();
            LinkedList dates = new LinkedList();

            for (Tour tour : (ArrayList<Tour>) OverdueTasksCard.this.taskAdapter.items) {
                // Rank 1 tours are skipped here, so they get neither an id nor a date.
                if (tour.rank == 1) {
                    continue;
                }

                taskIds.add(Long.valueOf(tour.id));

                // With a custom label, each tour gets its own date, its start date copied to UTC
                // plus seven days, so ids and dates pair by index; without one, dates holds just
                // the single chosen date. Example: three tours and no label give three ids and one
                // date.
                if (customLabel != null) {
                    Calendar copy = DateTimeUtils.copyInUtc(tour.startDate);
                    copy.add(Calendar.DAY_OF_MONTH, 7);
                    dates.add(copy);
                } else {
                    if (0 == dates.size()) {
                        dates.add(selectedDate);
                    }
                }
            }

            // The current list is captured before clearing; updateTasks with reset swaps in a new
            // empty list rather than clearing this one, so the captured list still holds the tours
            // for undo.
            ArrayList items = OverdueTasksCard.this.taskAdapter.items;
            updateTasks(new ArrayList(), true);

            // The save happens only through the snackbar callback, so it needs at least one id, a
            // live activity and the main_layout view.
            if (taskIds.size() > 0) {
                if (OverdueTasksCard.this.activity != null
                        && OverdueTasksCard.this.activity.get() != null) {
                    View view = OverdueTasksCard.this.activity.get().findViewById(R.id.main_layout);
                    if (view != null) {
                        Snackbar snackbar = Snackbar.make(
                                view,
                                OverdueTasksCard.this.activity.get().getResources().getString(R.string.task_rescheduled_success_msg),
                                Snackbar.LENGTH_LONG
                        );
                        // Undo shows the captured list again, while saving waits for the snackbar
                        // to be dismissed.
                        snackbar.setAction(R.string.snackbar_undo_text, new UndoClickListener(OverdueTasksCard.this, items));
                        snackbar.setActionTextColor(
                                OverdueTasksCard.this.activity.get().getResources().getColor(R.color.green)
                        );
                        snackbar.addCallback(new RescheduleCallback(OverdueTasksCard.this, taskIds, dates));
                        snackbar.setAnchorView(R.id.overdue_tasks_cardview);
                        snackbar.show();
                    }
                }
            }
        }
    };

    public OverdueTasksCard(View root, SelectionCallbacks callbacks, Activity activity) {
        this.root = root;
        this.activity = new WeakReference(activity);
        this.callbacks = callbacks;
        recyclerView = (RecyclerView) root.findViewById(R.id.overdue_tasks_recycler_view);
        header = (RelativeLayout) root.findViewById(R.id.overdue_layout);
        // The tag starts as expanded so that the toggleExpanded call below flips it, leaving the
        // card collapsed at first.
        header.setTag(R.id.ID, "expanded");
        expandIcon = (AppCompatImageView) root.findViewById(R.id.expandBtn);
        expandedLayout = (RelativeLayout) root.findViewById(R.id.overdue_tasks_expanded);
        countView = (MaterialTextView) root.findViewById(R.id.overdue_tasks_count);
        Chip reschedule = (Chip) root.findViewById(R.id.reschedule_btn);
        toggleExpanded();
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                OverdueTasksCard.this.toggleExpanded();
            }
        });

        reschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                OverdueTasksCard card = OverdueTasksCard.this;
                // All three sheet dates start at the current time, and the badge text is passed as
                // the task count.
                DateTime initialBounds = new DateTime();
                DateTime restricted = new DateTime();
                DateTime select = new DateTime();
                if (card.activity != null && card.activity.get() != null && card.activity.get() instanceof FragmentActivity) {
                    RescheduleBottomSheet rescheduleBSFragment = new RescheduleBottomSheet(card.activity.get(), card.reminderHandler, initialBounds, restricted, select, card.countView.getText().toString());
                    FragmentManager fragmentManager = ((FragmentActivity) card.activity.get()).getSupportFragmentManager();
                    Fragment fragmentByTag = fragmentManager.findFragmentByTag("reschedule_bs");
                    // Drop a sheet that is still attached before showing a new one
                    if (fragmentByTag != null) {
                        FragmentTransaction fragmentTransactionCompat = fragmentManager.beginTransaction();
                        fragmentTransactionCompat.remove(fragmentByTag);
                        fragmentTransactionCompat.commit();
                    }
                    FragmentTransaction transactionCompat = fragmentManager.beginTransaction();
                    // Added by tag so the next click can find and replace it.
                    transactionCompat.add(rescheduleBSFragment, "reschedule_bs");
                    transactionCompat.commit();
                }
            }
        });
    }

    /**
     * Removes the first tour whose id matches, notifying the adapter at the index counted during
     * the scan and lowering the badge; an unknown id changes nothing. The id must not be null,
     * since it is unboxed.
     */
    public final void removeTask(Long l) {
        int i = 0;

        ListIterator mlistItr = taskAdapter.items.listIterator();
        while (mlistItr.hasNext()) {
            if (((Tour) mlistItr.next()).id == l.longValue()) {
                mlistItr.remove();
                taskAdapter.notifyItemRemoved(i);
                decrementCount();
                break;
            }
            i++;
        }
    }

    public final void showTasks(List<Tour> items) {
        // A null or empty list hides the card and leaves the badge text as it was.
        if (items == null || items.isEmpty()) {
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);
            countView.setText(new StringBuilder().append("").append(items.size()).toString());
        }

        if (items != null) {
            // Sorting is done in place on the caller's list, by ascending priority.
            Collections.sort(items, new ItemOrderComparator());
        }
        // The adapter, layout manager, swipe callback and touch listener are built only on the
        // first call; later calls only swap in a copy of the items.
        if (taskAdapter == null) {
            taskAdapter = new TaskListAdapter(root.getContext());
            taskAdapter.listener = callbacks;
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(taskAdapter);
            ReorderSwipeCallback helper = new ReorderSwipeCallback(root.getContext(), recyclerView, callbacks) {
                @Override
                public final void collectActions(RecyclerView.ViewHolder holder, List<app.bootstrap.SwipeActionCallback.SwipeAction> list) {
                    // Only header rows get swipe actions, delete then edit, both routed to the
                    // shared callbacks; task rows and other holders get none.
                    if (!(holder instanceof ActionViewHolder)) {
                        if (holder instanceof HeaderHolder) {
                            OverdueTasksCard.this.root.getContext().getString(R.string.delete_underlying_button_text);
                            int deleteColor = OverdueTasksCard.this.root.getContext().getResources().getColor(R.color.alert_red_light);
                            list.add(new app.bootstrap.SwipeActionCallback.SwipeAction("DELETE_ACTION_BUTTON_ID", R.drawable.ic_delete_white, deleteColor, OverdueTasksCard.this.callbacks, 10.0f, true));

                            OverdueTasksCard.this.root.getContext().getString(R.string.edit_underlying_button_text);
                            int editColor = OverdueTasksCard.this.root.getContext().getResources().getColor(R.color.lightest_yellow);
                            list.add(new app.bootstrap.SwipeActionCallback.SwipeAction("EDIT_ACTION_BUTTON_ID", R.drawable.ic_edit_white, editColor, OverdueTasksCard.this.callbacks, 10.0f, true));
                        }
                    }
                }
            };
            touchCallback = helper;
            new ItemTouchHelper(touchCallback).attachToRecyclerView(recyclerView);
            swipeListener = new OverscrollTouchListener(recyclerView, new OverscrollTouchListener.OffsetListener() {
                @Override
                public final void onOffsetChanged(float f) {
                    if (f > 0.0f) {
                        OverdueTasksCard.this.swipeListener.maxOffset = -99;
                    }
                }
            });
            recyclerView.setOnTouchListener(swipeListener);
            if (items != null) {
                // The adapter gets its own copy, so later sorting or edits of the caller's list do
                // not reach it directly.
                taskAdapter.items = new ArrayList(items);
                taskAdapter.notifyDataSetChanged();
            }
        } else {
            if (items != null) {
                taskAdapter.items = new ArrayList(items);
                taskAdapter.notifyDataSetChanged();
            }
        }
    }

    public final void updateTasks(List<Tour> items, boolean reset) {
        // A null list goes through as null, which hides the card and leaves the adapter as it was.
        List components = null;
        if (items != null) {
            if (reset) {
                components = new ArrayList();
            } else {
                // Merging keeps existing tours first and appends new ones, dropping duplicates as
                // Tour's equals and hashCode judge them. Example: existing A, B plus new B, C
                // gives A, B, C before showTasks sorts by priority.
                LinkedHashSet linkedSet = new LinkedHashSet(taskAdapter.items);
                linkedSet.addAll(items);
                components = new ArrayList(linkedSet);
            }
        }

        showTasks((List<Tour>) components);
    }

    public final void decrementCount() {
        if (countView != null && countView.getText() != null && !countView.getText().toString().isEmpty()) {
            // The badge text must parse as an integer, because Integer.valueOf throws
            // NumberFormatException otherwise.
            countView.setText(String.valueOf(Integer.valueOf(countView.getText().toString()) - 1));
        }
    }

    public final void setTasks(List<ListItem> list) {
        List listItems = null;
        if (list != null) {
            // Tours are moved out of the given tree into a fresh list, so the caller's list items
            // lose those children.
            listItems = new ArrayList();
            extractTasks(list, listItems);
        }

        showTasks((List<Tour>) listItems);
    }

    /**
     * Each parent must be a TreeNode when a tour is removed from it, and its children list must
     * support removal through the iterator.
     */
    public final void extractTasks(List<ListItem> parent, List<Tour> child) {
        for (ListItem listItem : parent) {
            List<ListItem> allchildren = (List<ListItem>) listItem.getChildren();
            if (allchildren == null) {
                continue;
            }

            ListIterator<ListItem> itr = allchildren.listIterator();
            while (itr.hasNext()) {
                ListItem itemData = itr.next();
                if (itemData != null && itemData instanceof Tour) {
                    Tour tour = (Tour) itemData;
                    // Only tours with a non-empty title and a rank other than 1 are taken, and
                    // each one taken lowers its parent's count by one.
                    if (tour.title != null && !tour.title.isEmpty() && tour.rank != 1) {
                        if (child != null) {
                            child.add(tour);
                        }

                        itr.remove();
                        if (tour.rank == 1) {
                            ((TreeNode) listItem).index -= 1;
                        } else {
                            ((TreeNode) listItem).count -= 1;
                        }
                    }
                }
            }
        }
    }

    public final void incrementCount() {
        // Follows the same parsing rule as decrementCount.
        if (countView != null && countView.getText() != null && !countView.getText().toString().isEmpty()) {
            countView.setText(String.valueOf(Integer.valueOf(countView.getText().toString()) + 1));
        }
    }

    /**
     * For each id, scans the refreshed tree. A null entry removes that id from the card, and a
     * matching child tour either replaces the card's entry at the same index, if it has a title,
     * or is removed with the badge lowered. Finally list2 is merged in, and a null list2 hides the
     * card.
     */
    public final void rescheduleTasks(List<Long> asLongList, List<ListItem> list, List<Tour> list2) {
        if (asLongList == null) {
            return;
        }

        Iterator iterator = asLongList.iterator();
        while (iterator.hasNext()) {
            Long next = (Long) iterator.next();
            Iterator<ListItem> itr = list.iterator();
            while (itr.hasNext()) {
                ListItem listItem = itr.next();
                if (listItem == null) {
                    removeTask(next);
                }

                if (listItem == null) {
                    continue;
                }

                // Every non-null entry is cast to TreeNode and each child to Tour, so the tree
                // must hold only those.
                List<ListItem> children = ((TreeNode) listItem).children;
                for (ListItem childItem : children) {
                    Tour t = (Tour) childItem;
                    if (t.id != next.longValue()) {
                        continue;
                    }

                    // Refresh the overdue entry if it still has a title, otherwise drop it
                    int i = 0;
                    ListIterator<Tour> mlistItr = taskAdapter.items.listIterator();
                    while (mlistItr.hasNext()) {
                        if (mlistItr.next().id == t.id) {
                            if (t.title != null && !t.title.isEmpty()) {
                                taskAdapter.items.set(i, t);
                                taskAdapter.notifyItemChanged(i);
                                break;
                            } else {
                                mlistItr.remove();
                                taskAdapter.notifyItemRemoved(i);
                                decrementCount();
                                break;
                            }
                        }
                        i++;
                    }
                }
            }

            // With an empty tree nothing can be refreshed, so the id is simply dropped from the
            // card.
            if (list.isEmpty()) {
                removeTask(next);
            }
        }

        updateTasks(list2, false);
    }

    public final void toggleExpanded() {
        // The state lives in the header's tag under R.id.ID; anything other than expanded,
        // including no tag, is treated as collapsed and expands.
        if (header != null && header.getTag(R.id.ID) != null && "expanded".equals(header.getTag(R.id.ID).toString())) {
            expandedLayout.setVisibility(View.GONE);
            header.setTag(R.id.ID, "collapsed");
            AppUtils.rotateArrowView(false, expandIcon);
        } else {
            expandedLayout.setVisibility(View.VISIBLE);
            header.setTag(R.id.ID, "expanded");
            AppUtils.rotateArrowView(true, expandIcon);
        }
    }

    public static final class ItemOrderComparator implements Comparator {
        /**
         * Orders by ascending priority, so priorities 3, 1, 2 sort to 1, 2, 3. Both items must be
         * Tour instances.
         */
        public final int compare(Object a, Object b) {
            int priority1 = ((Tour) (ListItem) a).priority;
            int priority2 = ((Tour) (ListItem) b).priority;
            return priority1 > priority2 ? 1 : priority1 < priority2 ? -1 : 0;
        }
    }
}
