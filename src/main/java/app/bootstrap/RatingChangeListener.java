/*
 * Reacts to rating changes in a feedback dialog. A rating of 4 or more opens the Play Store right
 * away and relabels the positive button. Any positive rating colors that button blue and gives it
 * a RatingRetryListener.
 */
package app.bootstrap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import io.torlatia.effectiveone.R;

public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final Context context;
    public final Activity activity;
    public final boolean preferApp;
    public final AlertDialog dialog;
    /**
     * The retry and submit listeners read the typed feedback from this field.
     */
    public final TextInputEditText feedbackInput;

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (rating >= 4.0F) {
            AppUtils.openPlayStore(context, preferApp);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(this.context.getResources().getString(R.string.provide_feedback_text));
            // For ratings of 4 or more, this handler is replaced further down, because such a
            // rating is also above 0.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RatingSubmitListener(this, ratingBar));
        }

        AlertDialog currentDialog = dialog;
        if (currentDialog != null && rating > 0.0F) {
            currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.context.getResources().getColor(R.color.colorBlue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener
                (new RatingRetryListener(this, ratingBar));
        }

    }

    public RatingChangeListener(final Context context, Activity activity, boolean preferApp, AlertDialog dialog, TextInputEditText feedbackInput) {
        super();
        this.context = context;
        this.activity = activity;
        this.preferApp = preferApp;
        this.dialog = dialog;
        this.feedbackInput = feedbackInput;
    }
}
