/*
 * Shows the tasks of a goal as cards through BaseActionAdapter. Item rows are TaskItemViewHolder
 * cards bound from Tour items, with the id, name, position and type stored as view tags. A click
 * reads those tags back and passes them to listener.onEventClicked. A long click vibrates and
 * starts a drag with a GoalDragShadowBuilder shadow. The action-holder and ad-binding hooks do no
 * work, and compactMode and calendar are fixed in the constructor.
 */
package app.actions.list;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import app.calendar.CalendarActions;
import app.calendar.ItemActionCallbacks;
import app.model.Task2;
import app.model2.Tour;
import app.schedule.GoalStatsCallbacks;
import app.bootstrap.AppUtils;
import app.actions.holders.ActionViewHolder;
import app.actions.holders.AdContentViewHolder;
import app.ads.AdItem;
import app.actions.holders.AdViewHolder;
import app.viewholders.RoleViewHolderBase;

import io.torlatia.effectiveone.R;

import java.util.Calendar;
import java.util.List;

public final class TasksByGoalsAdapter extends BaseActionAdapter<AdViewHolder, RoleViewHolderBase, ActionViewHolder> {
    public final Context context;
    public final CalendarActions listener;
    public final LayoutInflater inflater;
    public final boolean compactMode;
    public final Calendar calendar;

    public TasksByGoalsAdapter(final Context context,
                               final List<ListItem> items,
                               final CalendarActions listener) {
        super(items, listener, false, 1, true);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
        // Fixed to false, so the smaller text size in bindTimeblockViewHolder does not apply.
        this.compactMode = false;
        // Stays null and is passed as-is to every onEventClicked call.
        this.calendar = null;
    }

    @Override
    public ActionViewHolder onCreateTimeblockViewHolder(final ViewGroup parent, final ItemActionCallbacks listener) {
        // The listener must be a CalendarActions, or this cast throws ClassCastException.
        return new TaskItemViewHolder((CalendarActions) listener, inflater.inflate(R.layout.tasks_by_goals_recycle_view_items, parent, false));
    }

    public final class TaskItemViewHolder extends ActionViewHolder implements GoalStatsCallbacks, View.OnLongClickListener {
        public final MaterialCardView card;
        public AppCompatImageView typeIcon;

        public CalendarActions listener;

        public MaterialTextView nameView;

        public TaskItemViewHolder(final CalendarActions listener, final View view) {
            super(view);
            card = view.findViewById(R.id.actionListCardView);
            nameView = view.findViewById(R.id.actionNameView);
            card.setOnLongClickListener(this);
            typeIcon = view.findViewById(R.id.actionTypeView);
            this.listener = listener;
        }

        @Override
        public void setDraggable(boolean flag) {
            // Ignores the flag and always turns dragging off through the base class's draggable
            // field.
            draggable = false;
        }

        @Override
        public void onDragEnd() {

        }

        @Override
        public void onClick(final View view) {
            long actionId = 0;
            String actionType = "";
            // A missing or empty tag leaves actionId at 0.
            if (nameView != null && nameView.getTag() != null && !nameView.getTag().toString().isEmpty()) {
                // The tag is the long id set in bindTimeblockViewHolder, read back from its string form. A
                // non-numeric tag would throw NumberFormatException.
                actionId = Long.valueOf(nameView.getTag().toString());
            }

            // bindTimeblockViewHolder sets this tag only for the three known type codes. For other codes a
            // recycled holder keeps the tag from its earlier bind.
            if (typeIcon.getTag(R.id.ACTION_TYPE) != null) {
                actionType = typeIcon.getTag(R.id.ACTION_TYPE).toString();
            }

            // The listener receives the id, the type (possibly an empty string) and a null
            // calendar.
            listener.onEventClicked(view, actionId, actionType, calendar);
        }

        @Override
        public boolean onLongClick(final View v) {
            // Below API 26 the legacy call vibrates for 100 ms; on newer versions a one-shot
            // effect lasts 200 ms at the default amplitude.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT < 26) {
                vibrator.vibrate(100);
            } else {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            // créer un élément de drag and drop
            final GoalDragShadowBuilder shadow = new GoalDragShadowBuilder(v);
            // The clip holds the shadow's centerX as text, and the shadow is also passed as the
            // drag's local state so drop handlers can reach it.
            final ClipData data = ClipData.newPlainText("", String.valueOf(shadow.centerX));

            // startDragAndDrop exists from API 24; earlier versions use startDrag with the same
            // arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                v.startDragAndDrop(data, shadow, shadow, 0);
            } else {
                v.startDrag(data, shadow, shadow, 0);
            }

            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        @Override
        public void showGoalActionStats(final int totalItems, final int totalScheduled, final int totalCompleted, final int percentageCompleted, final float size) {
        }

        @Override
        public void returnAllSingleActions(final List<Task2> actions) {

        }

        @Override
        public void returnAllProjectActions(final List<Task2> actions) {

        }

        @Override
        public void returnAllCheckListActions(final List<Task2> actions) {

        }
    }

    @Override
    public void bindTimeblockViewHolder(final ActionViewHolder viewHolder, final int position, final ListItem item) {
        // This cast assumes every item holder was made by onCreateTimeblockViewHolder.
        TaskItemViewHolder holder = (TaskItemViewHolder) viewHolder;
        // A null item leaves the holder showing whatever it was last bound to.
        if (item != null) {
            // récupérer les données de l'élément
            Tour anItem = (Tour) item;
            final long id = anItem.id;
            final String name = anItem.label;
            final String type = anItem.code;
            final int updatedPosition = anItem.priority;
            final int isActive = anItem.rank;

            // The id is boxed as a Long here; onClick reads it back through toString and
            // Long.valueOf.
            holder.nameView.setTag(id);
            holder.card.setTag(R.id.ACTION_ID, id);
            holder.card.setTag(R.id.ACTION_NAME, name);
            holder.card.setTag(R.id.DRAG_POS, updatedPosition);
            // This stores the raw code first. The branches below overwrite it with the canonical
            // upper-case name for the three known types, so "task_type_project" becomes
            // "TASK_TYPE_PROJECT".
            holder.card.setTag(R.id.ACTION_TYPE, type);
            holder.card.setTag(R.id.IS_ACTIVE, isActive);
            holder.nameView.setText(AppUtils.highlightSpecialLabels(name));


            if (compactMode) {
                holder.nameView.setTextSize(15.0f);
            }

            if (type != null && type.equalsIgnoreCase("TASK_TYPE_SINGLE_TASK")) {
                // Single tasks show no type icon, and the previous drawable is cleared because the
                // holder may be recycled.
                holder.typeIcon.setImageDrawable(null);
                holder.typeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_SINGLE_TASK");
                holder.card.setTag(R.id.ACTION_TYPE, "TASK_TYPE_SINGLE_TASK");
            } else if (type != null && type.equalsIgnoreCase("TASK_TYPE_PROJECT")) {
                holder.typeIcon.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.ic_project, null));
                holder.typeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_PROJECT");
                holder.card.setTag(R.id.ACTION_TYPE, "TASK_TYPE_PROJECT");
            } else if (type != null && type.equalsIgnoreCase("TASK_TYPE_CHECKLIST")) {
                holder.typeIcon.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.ic_checklist, null));
                holder.typeIcon.setTag(R.id.ACTION_TYPE, "TASK_TYPE_CHECKLIST");
                holder.card.setTag(R.id.ACTION_TYPE, "TASK_TYPE_CHECKLIST");
            }
        }
    }

    @Override
    public RoleViewHolderBase onCreateActionViewHolder(ViewGroup parent, ItemActionCallbacks listener) {
        // No action holders are made; this adapter shows only task rows and ads.
        return null;
    }

    @Override
    public void bindActionViewHolder(RoleViewHolderBase viewHolder, int position, final Object item) {

    }

    @Override
    public AdViewHolder onCreateAdsViewHolder(ViewGroup parent) {
        // The ad row is inflated here, but bindAdsViewHolder leaves it unchanged.
        return new AdViewHolder(inflater.inflate(R.layout.ads_items, parent, false));
    }

    @Override
    public void bindAdsViewHolder(AdViewHolder viewHolder, int position, final Object item) {

    }

    @Override
    public void onItemsReset() {

    }

    @Override
    public void onBindCustomViewHolder(final RecyclerView.ViewHolder holder, final AdItem item) {
        ((AdContentViewHolder) holder).bind(item.headline, item.body, item.callToAction, item.advertiser, item.icon, item.price, false);
        throw null;
    }

    @Override
    public Object getItemAt(int position) {
        // Only delegates to the base class's lookup.
        return super.getItemAt(position);
    }
}
