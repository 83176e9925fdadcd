/*
 * Handles the feedback dialog's positive button. It reads the current rating and opens the Play
 * Store for 4 or more; otherwise it emails the rating with the typed feedback.
 */
package app.bootstrap;

import android.view.View;
import android.widget.RatingBar;

public final class RatingRetryListener implements View.OnClickListener {
    public final RatingChangeListener owner;
    public final RatingBar ratingBar;

    @Override
    public final void onClick(View it) {
        if (ratingBar.getRating() >= 4.0F) {
            AppUtils.openPlayStore(owner.context, owner.preferApp);
        } else {
            AppUtils.sendFeedbackEmail(owner.activity, owner.context, owner.preferApp, ratingBar.getRating(), owner.feedbackInput.getText().toString());
        }

    }

    public RatingRetryListener(RatingChangeListener owner, RatingBar ratingBar) {
        super();
        this.owner = owner;
        this.ratingBar = ratingBar;
    }
}
