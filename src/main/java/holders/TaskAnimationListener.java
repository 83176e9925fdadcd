package holders;

import android.animation.Animator;

import app.actions.holders.TaskViewHolder;
import app.bootstrap.AppUtils;
import app.model2.Tour;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

/**
 * When the done animation of a task row ends or is cancelled, the row shows the check chip again
 * and the task is no longer new, so a rebind does not play the animation twice.
 */
public final class TaskAnimationListener implements Animator.AnimatorListener {

    public final TaskViewHolder holder;
    public final Tour task;

    public TaskAnimationListener(TaskViewHolder holder, Tour task) {
        this.holder = holder;
        this.task = task;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        showCheck();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        showCheck();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    private void showCheck() {
        task.published = false;
        holder.doneAnimation.setVisibility(android.view.View.INVISIBLE);
        holder.checkChip.setVisibility(android.view.View.VISIBLE);
        holder.checkChip.setChipIconResource(R.drawable.ic_check_circle_small);
        holder.checkChip.setChipIconSize(AppUtils.dpToPx(EffectiveOne.getAppContext(), 28));
    }
}
