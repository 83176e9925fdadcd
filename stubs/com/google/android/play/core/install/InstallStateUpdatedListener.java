// Stand-in for Play Core in-app updates (local stand-in): progress of an update's install.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
