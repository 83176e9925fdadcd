// Stand-in for Play Core in-app updates: a local stand-in whose store answers "no update
// available" unless a test's own call offers one.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.CompletedTask;
import com.google.android.play.core.tasks.Task;

public final class AppUpdateManagerFactory {
    private static final AppUpdateInfo NO_UPDATE =
            new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, 0, null, 0);

    private static volatile AppUpdateInfo testAppUpdateInfo;

    private AppUpdateManagerFactory() {
    }

    @NonNull
    public static AppUpdateManager create(@NonNull Context context) {
        return new LocalAppUpdateManager();
    }

    /**
     * For tests only: the answer the store gives from now on ({@code null}: no update available).
     * Tests that offer an update should clear it afterwards.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public static void setTestAppUpdateInfo(@Nullable AppUpdateInfo appUpdateInfo) {
        testAppUpdateInfo = appUpdateInfo;
    }

    private static final class LocalAppUpdateManager implements AppUpdateManager {
        @NonNull
        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            AppUpdateInfo offered = testAppUpdateInfo;
            return CompletedTask.succeeded(offered != null ? offered : NO_UPDATE);
        }

        /** The local store cannot run an update flow: none is started. */
        @Override
        public boolean startUpdateFlowForResult(@NonNull AppUpdateInfo appUpdateInfo, int appUpdateType,
                                                @NonNull Activity activity, int requestCode) {
            return false;
        }

        /** The local store downloads no update, so there is nothing to install. */
        @NonNull
        @Override
        public Task<Void> completeUpdate() {
            return CompletedTask.succeeded(null);
        }

        @Override
        public void unregisterListener(@NonNull InstallStateUpdatedListener listener) {
        }
    }
}
