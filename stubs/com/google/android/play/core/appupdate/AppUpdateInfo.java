// Stand-in for Play Core in-app updates (local stand-in): what the store says about an update.
package com.google.android.play.core.appupdate;

import androidx.annotation.Nullable;

import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * The store's answer about an update. The local store answers "no update available"; a test may
 * offer one through {@link AppUpdateManagerFactory#setTestAppUpdateInfo}. Both update flows are
 * allowed exactly when an update is available.
 */
public final class AppUpdateInfo {
    private final int updateAvailability;
    private final int installStatus;
    private final Integer clientVersionStalenessDays;
    private final int updatePriority;

    /**
     * @param updateAvailability one of {@link UpdateAvailability}
     * @param installStatus      Play Core's install status of the update (0 unknown, 11 downloaded)
     */
    public AppUpdateInfo(int updateAvailability, int installStatus,
                         @Nullable Integer clientVersionStalenessDays, int updatePriority) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.clientVersionStalenessDays = clientVersionStalenessDays;
        this.updatePriority = updatePriority;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    @Nullable
    public Integer clientVersionStalenessDays() {
        return clientVersionStalenessDays;
    }

    public int updatePriority() {
        return updatePriority;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
