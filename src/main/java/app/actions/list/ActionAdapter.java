/*
 * Binds goal, timeblock and day lists of actions to a RecyclerView, turning each Tour entry into a
 * task card and keeping list state in public fields that ActionFilter reads and writes. getFilter
 * hands the adapter to a new ActionFilter. That filter fetches entries off the UI thread, stores
 * progress counters on the adapter under its lock and then replaces the contents of groups. Each
 * bind reads one Tour and sets text, icons, colours and the done animation on a TaskViewHolder; in
 * timeblock or day mode it may also schedule a delayed mark-done. One MediaPlayer is shared by
 * every task holder and is released when the adapter is detached.
 */
package app.actions.list;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ActionViewByGoalFragment;
import io.torlatia.effectiveone.activities.ActionViewByGoalMainFragment;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import app.actions.holders.ActionViewHolder;
import app.actions.holders.AdContentViewHolder;
import app.ads.AdItem;
import app.actions.holders.AdViewHolder;
import app.actions.holders.HeaderHolder;
import app.actions.rows.SectionItem;
import holders.ShowTaskRunnable;
import holders.TaskAnimationListener;
import app.actions.holders.TaskViewHolder;
import app.bootstrap.AppUtils;
import app.bootstrap.SwipeActionCallback;
import app.calendar.CalendarActions;
import app.calendar.ItemActionCallbacks;
import app.model2.Tour;
import androidx.core.text.HtmlCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ActionAdapter extends BaseActionAdapter<AdViewHolder, HeaderHolder, ActionViewHolder> implements Filterable
{
    public boolean reloadRequested = false;
    /**
     * Held weakly so the adapter does not keep the screen alive; callers must check get() for
     * null, as ActionFilter does before pushing progress.
     */
    public final WeakReference<Activity> activityRef;
    public final WeakReference<Fragment> fragmentRef;
    public final CalendarActions actionListener;
    public final LayoutInflater inflater;
    /**
     * Created once per adapter and handed to each TaskViewHolder, so all rows play through the
     * same player.
     */
    public final MediaPlayer mTaskDoneSound;
    /**
     * Source for ActionFilter's timeblock filters, which pass only the ids of its Tour entries to
     * the schedule query.
     */
    public final ArrayList items = new ArrayList();


    /**
     * Zero selects ActionFilter's timeblock branch; any other value makes the filter load that
     * goal's tasks and publish progress counters.
     */
    public final long goalId;
    /**
     * While this switch is checked, binding never schedules the delayed mark-done for a completed
     * action.
     */
    public final SwitchMaterial completedSwitch;
    public final DelayedShimmerLayout shimmerLayout;
    public final RecyclerView recyclerView;
    public final boolean timeblockMode;
    public final boolean dayMode;
    public final ActionViewByGoalMainFragment mainFragment;


    /**
     * Read by ActionFilter when goalId is 0; the timeblock filters run only while timeblockId
     * is non-null.
     */
    public String timeblockId;
    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;
    /**
     * The four counters are written in ActionFilter.performFiltering on the filter thread and read
     * in publishResults, both inside synchronized(adapter).
     */
    public int totalActions = 0;
    public int completedActions = 0;
    public int scheduledActions = 0;
    public int unscheduledActions = 0;


    /**
     * The shown list under the name the goal view uses: always the same list as groups (set again
     * on every load).
     */
    public List<ListItem> dataList;

    @Override
    public void loadItems(List items, boolean showAds, int adInterval, boolean listFlag) {
        // The base load runs first, so dataList picks up whatever groups holds once loading has
        // finished.
        super.loadItems(items, showAds, adInterval, listFlag);
        this.dataList = groups;
    }

    public ActionAdapter(Activity activity, ActionViewByGoalFragment fragment,
                         List<ListItem> entries, CalendarActions actionListener,
                         long list, DelayedShimmerLayout recyclerLayout,
                         RecyclerView recyclerView, boolean timeblockMode, boolean useStickyHeaders,
                         boolean dayMode, SwitchMaterial switchCompletedT, boolean useLayoutAnimation,
                         ActionViewByGoalMainFragment mainFragment) {
        super(entries, actionListener, useStickyHeaders, 10, true);
        this.completedSwitch = switchCompletedT;
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = new WeakReference<>(fragment);
        // The inflater and the MediaPlayer context both come from the activity just wrapped, so
        // they use the activity passed in rather than an application context.
        this.inflater = LayoutInflater.from(activityRef.get());

        final Context context = activityRef.get();
        this.actionListener = actionListener;
        // The list argument is the goal id; pass 0 for timeblock or day lists.
        this.goalId = list;
        this.shimmerLayout = recyclerLayout;
        this.recyclerView = recyclerView;
        this.timeblockMode = timeblockMode;
        this.dayMode = dayMode;
        mTaskDoneSound = MediaPlayer.create(context, R.raw.task_done);
        this.mainFragment = mainFragment;

        // When requested, the fall-down layout animation is installed on the RecyclerView once, at
        // construction.
        if (useLayoutAnimation) {
            recyclerView.setLayoutAnimation(
                    AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_fall_down)
            );
        }
    }

    /**
     * Gathers the id of each Tour entry in list order and skips all other entry types. Duplicates
     * are kept, and an empty list gives an empty result.
     */
    public static List<Long> collectActionIds(ActionAdapter adapter, List<ListItem> entries) {
        List<Long> actionIds = new ArrayList<>();
        for (ListItem entry : entries) {
            if (entry instanceof Tour) {
                actionIds.add(((Tour) entry).id);
            }
        }
        return actionIds;
    }


    @Override
    public final void bindAdsViewHolder(AdViewHolder holder, int i, Object payload) {
        SectionItem item = (SectionItem) payload;
    }

    @Override
    public final void bindActionViewHolder(HeaderHolder h, int p, Object i) {
    }

    @Override
    public final void bindTimeblockViewHolder(ActionViewHolder viewHolder, int position, ListItem entry) {
        // The cast holds because onCreateTimeblockViewHolder always builds a TaskViewHolder.
        TaskViewHolder holder = (TaskViewHolder) viewHolder;

        // A null entry returns before anything is set, so the holder keeps the content of its
        // previous bind.
        if (entry == null) return;

        Tour action = (Tour) entry;

        // Only a done action (rank 1) carrying the MARK_ACTION_DONE note, in timeblock or day mode
        // with the completed switch off, gets MarkDoneRunnable posted to the main looper 700 ms
        // later. The note is cleared right away so that a later bind of the same entry does not
        // post it a second time.
        if (((timeblockMode) || (dayMode)) && !(completedSwitch != null && completedSwitch.isChecked()) && (action.rank == 1)) {
            if ("MARK_ACTION_DONE".equals(action.note)) {
                new Handler(Looper.getMainLooper()).postDelayed(
                        new MarkDoneRunnable(this, action), 700);
                action.note = null;
            }
        }

        final long id = action.id;
        final String label = action.label;
        final String repeat = action.code;
        final String name = action.title;
        final String access = action.address;
        final String gh = action.kind;
        final String tags = action.tag;
        final int done = action.rank;
        final boolean deployed = action.enabled;
        // darkTheme is just timeblockMode and showTimeblock is just dayMode; rank 1 means done
        // throughout this method.
        final boolean darkTheme = timeblockMode;
        final String hierarchyPath = action.email;
        final boolean showTimeblock = dayMode;
        holder.cardView.setOnClickListener(holder);
        // Plain goal lists hide the goal row and use square card corners. Timeblock and day lists
        // show the goal name, or the goal_not_set string when kind is null or blank.
        if (!darkTheme && !showTimeblock) {
            holder.cardView.setRadius(0);
            holder.goalText.setVisibility(View.GONE);
            holder.goalText.setText("");
            holder.goalLayout.setVisibility(View.GONE);
        } else {
            holder.goalText.setVisibility(View.VISIBLE);
            if (gh == null || gh.trim().isEmpty()) {
                holder.goalText.setText(holder.itemView.getContext().getString(R.string.goal_not_set));
            } else {
                holder.goalText.setText(AppUtils.formatText(gh));
            }
            holder.goalLayout.setVisibility(View.VISIBLE);
        }
        holder.titleText.setText(AppUtils.formatText(label));
        // The id goes in the default tag and the rank under R.id.ACTION_ACTIVE, so both can be
        // read back from the title view alone.
        holder.titleText.setTag(id);
        holder.titleText.setTag(R.id.ACTION_ACTIVE, done);
        holder.subtitleText.setText(AppUtils.formatText(access));
        // The type code is compared case-insensitively. A single task hides the icon, while
        // project and checklist show their own drawables, and the matched type is also stored as a
        // tag.
        if (repeat!=null && repeat.equalsIgnoreCase("TASK_TYPE_SINGLE_TASK")){
            holder.typeIcon.setVisibility(View.GONE);
            holder.typeIcon.setImageDrawable(null);
            holder.typeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_SINGLE_TASK");
        } else if (repeat!=null && repeat.equalsIgnoreCase("TASK_TYPE_PROJECT")) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.ic_project, null));
            holder.typeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_PROJECT");
        } else if (repeat != null && repeat.equalsIgnoreCase("TASK_TYPE_CHECKLIST")) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.ic_checklist, null));
            holder.typeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_CHECKLIST");
        }
        // Only unfinished actions with a non-empty title show the overdue line. The exact text
        // "Planned repeats are done." gets the suffix appended. Any other title, such as "2 days",
        // becomes a leading space, the prefix string, a space and then "2 days".
        if (name != null && !name.isEmpty() && done != 1) {
            holder.overdueText.setVisibility(View.VISIBLE);
            if ("Planned repeats are done.".equals(name)){
                holder.overdueText.setText(name.concat(" ").concat(holder.itemView.getContext().getString(R.string.Task_overdue_suffix)));
            } else {
                holder.overdueText.setText(new StringBuilder().append(" ")
                                .append(holder.itemView.getContext().getString(R.string.Task_overdue_prefix).concat(" ").concat(name)).toString()
                );
            }
        } else {
            holder.overdueText.setVisibility(View.GONE);
            holder.overdueText.setText("");
        }
        // Tags are rendered as legacy-mode HTML. In timeblock mode only the trimmed text before
        // the separator resource is kept, matched after its font tag wrapper is stripped; for
        // example "A<separator>B" shows "A".
        if (tags != null) {
            String displayTags = tags;
            if (darkTheme) {
                displayTags = displayTags.substring(0, displayTags.indexOf(
                        holder.itemView.getContext().getString(R.string.SCHEDULE_TIMEBLOCK_SEPARATOR)
                                .replace("<font color=\"#918F87\">", "").replace("</font>", "")
                )).trim();
            }
            holder.scheduleText.setText(HtmlCompat.fromHtml(displayTags, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            holder.scheduleText.setText("");
        }
        // A done action swaps the chip for the done animation at a 36 dp icon size. When published
        // is set, the animation starts once the view is laid out, and old listeners are removed
        // first so a recycled holder does not gather listeners from earlier binds. When published
        // is not set, the animation is stopped and a static 28 dp check icon is shown.
        if (done == 1) {
            SwipeActionCallback.strikeThrough(holder.titleText, holder.itemView.getResources());
            holder.checkChip.setVisibility(View.INVISIBLE);
            holder.checkChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 36));
            holder.doneAnimation.setVisibility(View.VISIBLE);
            if (action.published) {
                holder.doneAnimation.post(new ShowTaskRunnable(holder));
                holder.doneAnimation.removeAllAnimatorListeners();
                holder.doneAnimation.addAnimatorListener(new TaskAnimationListener(holder, action));
            } else {
                holder.doneAnimation.cancelAnimation();
                holder.doneAnimation.setVisibility(View.INVISIBLE);
                holder.checkChip.setVisibility(View.VISIBLE);
                holder.checkChip.setChipIconResource(R.drawable.ic_check_circle_small);
                holder.checkChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
            }
        } else {
            // An unfinished action clears the strike-through, stops and hides the animation, and
            // shows a repeat-once icon if enabled or an empty circle otherwise.
            SwipeActionCallback.clearStrikeThrough(holder.titleText, holder.itemView.getResources());
            holder.checkChip.setVisibility(View.VISIBLE);
            holder.doneAnimation.setVisibility(View.GONE);
            holder.doneAnimation.cancelAnimation();
            if (deployed) {
                holder.checkChip.setChipIconResource(R.drawable.ic_repeat_once);
                holder.checkChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
            } else {
                holder.checkChip.setChipIconResource(R.drawable.empty_circle_colored);
                holder.checkChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
            }
        }
        // The repeat icon shows only when the action is both enabled and done; INVISIBLE keeps its
        // space in the layout.
        if (deployed && done == 1) {
            holder.repeatIcon.setVisibility(View.VISIBLE);
        } else {
            holder.repeatIcon.setVisibility(View.INVISIBLE);
        }

        // An empty hierarchy path hides the parent row and clears its tag, so a recycled holder
        // does not keep an old parent.
        if (hierarchyPath == null || hierarchyPath.isEmpty()) {
            holder.parentLayout.setVisibility(View.GONE);
            holder.parentText.setText("");
            holder.parentText.setTag(null);
        } else {
            holder.parentLayout.setVisibility(View.VISIBLE);

            holder.parentText.setText(AppUtils.formatText(holder.itemView.getResources().getString(R.string.sub_item_of_label).concat(" ").concat(hierarchyPath)));
        }

        // Timeblock mode uses the day-view background with a transparent content area, while every
        // other list uses viewBackground for both.
        if (darkTheme) {
            holder.rootLayout.setBackgroundColor(holder.itemView.getResources().getColor(R.color.day_view_background));
            holder.contentLayout.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorTransparent));
            holder.checkChip.setChipBackgroundColor(holder.itemView.getResources().getColorStateList(R.color.card_view_default_color));
        } else {
            holder.rootLayout.setBackgroundColor(holder.itemView.getResources().getColor(R.color.viewBackground));
            holder.contentLayout.setBackgroundColor(holder.itemView.getResources().getColor(R.color.viewBackground));
            holder.checkChip.setChipBackgroundColor(holder.itemView.getResources().getColorStateList(R.color.viewBackgroundDoTask));
        }

        if (action.selectedFlag) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final ActionViewHolder onCreateTimeblockViewHolder(ViewGroup parent, ItemActionCallbacks listener) {
        // The listener is cast to CalendarActions, and every task holder receives the adapter's
        // single sound player.
        return new TaskViewHolder((CalendarActions) listener, inflater.inflate(R.layout.tasks_recycle_view_items, parent, false), mTaskDoneSound);
    }

    @Override
    public final HeaderHolder onCreateActionViewHolder(ViewGroup p, ItemActionCallbacks callbacks) {
        return null;
    }

    @Override
    public final void onBindCustomViewHolder(RecyclerView.ViewHolder holder, AdItem adItem) {
        AdContentViewHolder realHolder = (AdContentViewHolder) holder;
        // Passes the ad fields to bind in the order it expects them; the holder must be an
        // AdContentViewHolder.
        realHolder.bind(adItem.headline, adItem.body, adItem.callToAction, adItem.iconUrl, adItem.advertiser, adItem.imageUrl, adItem.clickUrl);
    }

    @Override
    public final AdViewHolder onCreateAdsViewHolder(ViewGroup p) {
        return new AdViewHolder(inflater.inflate(R.layout.ads_items, p, false));
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The player is released once the adapter leaves its RecyclerView, and holders made
        // earlier still reference it.
        if (mTaskDoneSound != null) {
            mTaskDoneSound.release();
        }
    }

    @Override
    public final Object getItemAt(int objectPosition) {
        return super.getItemAt(objectPosition);
    }

    /**
     * Linear scan returning the first position whose Tour id matches, or -1 if none does; every
     * entry in groups must be a Tour.
     */
    public final int indexOfActionId(long actionId) {
        for (int i = 0; i < groups.size(); i++) {
            if (((Tour) groups.get(i)).id == actionId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Filter getFilter() {
        // A fresh filter is returned on each call; all filter state lives in the adapter fields.
        return new ActionFilter(this);
    }

    @Override
    public final void clearSelection() {
    }
}
