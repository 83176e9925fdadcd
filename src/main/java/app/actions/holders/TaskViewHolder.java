/*
 * Holds the views of one task row, looked up once by id in the constructor, and turns the row's
 * two taps into calls on the CalendarActions listener. What the taps need arrives as view tags set
 * elsewhere: the title's plain tag holds the task id, its ACTION_ACTIVE tag the done state, and
 * the type icon's ACTION_TYPE tag the task type.
 */
package app.actions.holders;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.textview.MaterialTextView;

import app.calendar.CalendarActions;
import io.torlatia.effectiveone.R;

/**
 * Task row of ActionAdapter (tasks_recycle_view_items). A tap on the card opens the task; a tap
 * on the check chip reports the row as swiped, that is done or undone, with the done sound for a
 * task not yet done.
 */
public class TaskViewHolder extends ActionViewHolder {

    public final CalendarActions listener;
    public final MediaPlayer doneSound;
    public final MaterialCardView cardView;
    public final MaterialTextView titleText;
    public final MaterialTextView subtitleText;
    public final MaterialTextView goalText;
    public final MaterialTextView overdueText;
    public final MaterialTextView scheduleText;
    public final MaterialTextView parentText;
    public final ImageView typeIcon;
    public final ImageView repeatIcon;
    public final Chip checkChip;
    public final LottieAnimationView doneAnimation;
    public final View goalLayout;
    public final View parentLayout;
    public final View rootLayout;
    public final View contentLayout;
    public final View selectedIndicator;

    /**
     * doneSound may be null, in which case a chip tap is silent but still reported.
     */
    public TaskViewHolder(CalendarActions listener, View itemView, MediaPlayer doneSound) {
        super(itemView);
        this.listener = listener;
        this.doneSound = doneSound;
        cardView = itemView.findViewById(R.id.actionListCardView);
        titleText = itemView.findViewById(R.id.actionNameView);
        subtitleText = itemView.findViewById(R.id.roleNameViewForActionView);
        goalText = itemView.findViewById(R.id.goalNameView);
        overdueText = itemView.findViewById(R.id.overdueAgeViewForActionView);
        scheduleText = itemView.findViewById(R.id.scheduleTypeViewForActionView);
        parentText = itemView.findViewById(R.id.subItemOfSelected);
        typeIcon = itemView.findViewById(R.id.actionTypeView);
        repeatIcon = itemView.findViewById(R.id.repeatTypeIconActionView);
        checkChip = itemView.findViewById(R.id.dotaskicon);
        doneAnimation = itemView.findViewById(R.id.animationView_dotask);
        goalLayout = itemView.findViewById(R.id.goalNameViewLabel);
        parentLayout = itemView.findViewById(R.id.subItemOfLayout);
        rootLayout = itemView.findViewById(R.id.actionItemsLayout);
        contentLayout = itemView.findViewById(R.id.layout);
        selectedIndicator = itemView.findViewById(R.id.is_hit_icon_layout);

        checkChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ACTION_ACTIVE tag is the task's done state; 1 means done already.
                final Object done = titleText.getTag(R.id.ACTION_ACTIVE);
                // The sound plays only when a player exists, is not already playing, and the done
                // tag is present and not "1"; a tag of "0" plays it, while a missing tag or one of
                // "1" stays silent. A sound already under way is not restarted.
                if (doneSound != null && !doneSound.isPlaying() && done != null && !"1".equals(done.toString())) {
                    doneSound.start();
                }
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or laid out; it is passed on as is.
                TaskViewHolder.this.listener.onItemSwiped(getAdapterPosition());
            }
        });
    }

    /**
     * Opens the task whose id the title carries as its tag; a row without one is ignored.
     */
    @Override
    public void onClick(View view) {
        final Object id = titleText.getTag();
        if (id == null || id.toString().isEmpty()) {
            return;
        }
        final Object type = typeIcon.getTag(R.id.ACTION_TYPE);
        // The tag is parsed with Long.parseLong, so a non-numeric id throws NumberFormatException;
        // a missing type tag is sent as "", and the last argument is always null.
        listener.onEventClicked(view, Long.parseLong(id.toString()), type == null ? "" : type.toString(), null);
    }
}
