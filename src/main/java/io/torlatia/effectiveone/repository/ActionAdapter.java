package io.torlatia.effectiveone.repository;

import android.app.Activity;

import app.bootstrap.AppUtils;
import io.torlatia.effectiveone.R;

/**
 * Posted to the main thread when a restore's merge gave no result: tells the user the restore
 * failed.
 */
public final class ActionAdapter implements Runnable {
    public final Activity activity;

    public ActionAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity != null) {
            AppUtils.showShortToast(activity, activity.getString(R.string.restore_failed_text));
        }
    }
}
