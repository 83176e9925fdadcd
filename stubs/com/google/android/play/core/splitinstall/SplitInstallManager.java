// Stand-in for Play Core split install (local stand-in): installs feature modules on demand.
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.play.core.tasks.Task;

import java.util.Set;

/**
 * This declares only part of Play Core's SplitInstallManager: getSessionState, getSessionStates
 * and the deferred install calls are absent.
 */
public interface SplitInstallManager {
    @NonNull
    Set<String> getInstalledModules();

    @NonNull
    Task<Integer> startInstall(@NonNull SplitInstallRequest request);

    @NonNull
    Task<Void> cancelInstall(int sessionId);

    void registerListener(@NonNull SplitInstallStateUpdatedListener listener);

    void unregisterListener(@NonNull SplitInstallStateUpdatedListener listener);

    boolean startConfirmationDialogForResult(@NonNull SplitInstallSessionState sessionState,
                                             @NonNull Activity activity, int requestCode)
            throws IntentSender.SendIntentException;
}
