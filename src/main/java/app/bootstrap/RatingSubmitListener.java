/*
 * Handles a click by reading the current rating: 4 or more opens the Play Store, and a lower
 * rating emails feedback with the typed text.
 */
package app.bootstrap;

import android.view.View;
import android.widget.RatingBar;

public final class RatingSubmitListener implements View.OnClickListener {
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

    public RatingSubmitListener(RatingChangeListener owner, RatingBar ratingBar) {
        super();
        this.owner = owner;
        this.ratingBar = ratingBar;
    }
}
