// Stand-in for Play Core in-app updates (local stand-in): asks the store for updates.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

public interface AppUpdateManager {
    @NonNull
    Task<AppUpdateInfo> getAppUpdateInfo();

    boolean startUpdateFlowForResult(@NonNull AppUpdateInfo appUpdateInfo, int appUpdateType,
                                     @NonNull Activity activity, int requestCode)
            throws IntentSender.SendIntentException;

    @NonNull
    Task<Void> completeUpdate();

    /**
     * Play Core's AppUpdateManager pairs this with registerListener, which this interface does not
     * declare.
     */
    void unregisterListener(@NonNull InstallStateUpdatedListener listener);
}
