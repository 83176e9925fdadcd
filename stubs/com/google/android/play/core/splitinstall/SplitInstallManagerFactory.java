// Stand-in for Play Core split install: a local stand-in for which the app's export/import
// feature module is installed (this build ships its code in the app), so installs succeed at once.
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.play.core.tasks.CompletedTask;
import com.google.android.play.core.tasks.Task;

import java.util.Collections;
import java.util.Set;

public final class SplitInstallManagerFactory {
    /**
     * The app's feature modules, all installed. Must match the app's string resource
     * module_exportimport, the name the app asks for.
     */
    private static final Set<String> INSTALLED_MODULES = Collections.singleton("exportimport");

    private SplitInstallManagerFactory() {
    }

    @NonNull
    public static SplitInstallManager create(@NonNull Context context) {
        return new LocalSplitInstallManager();
    }

    private static final class LocalSplitInstallManager implements SplitInstallManager {
        @NonNull
        @Override
        public Set<String> getInstalledModules() {
            return INSTALLED_MODULES;
        }

        /** Every module is already installed: succeeds at once with session 0, as for such a request. */
        @NonNull
        @Override
        public Task<Integer> startInstall(@NonNull SplitInstallRequest request) {
            return CompletedTask.succeeded(0);
        }

        @NonNull
        @Override
        public Task<Void> cancelInstall(int sessionId) {
            return CompletedTask.succeeded(null);
        }

        @Override
        public void registerListener(@NonNull SplitInstallStateUpdatedListener listener) {
        }

        @Override
        public void unregisterListener(@NonNull SplitInstallStateUpdatedListener listener) {
        }

        /** No session ever needs confirmation here. */
        @Override
        public boolean startConfirmationDialogForResult(@NonNull SplitInstallSessionState sessionState,
                                                        @NonNull Activity activity, int requestCode) {
            return false;
        }
    }
}
