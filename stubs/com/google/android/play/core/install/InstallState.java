// Stand-in for Play Core in-app updates (local stand-in): state of an update's install. The local
// store installs no update, so no state is ever reported.
package com.google.android.play.core.install;

public abstract class InstallState {
}
