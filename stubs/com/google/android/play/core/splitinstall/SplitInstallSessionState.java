// Stand-in for Play Core split install (local stand-in): the state of an install session. The
// local installs finish at once, so no state is ever reported.
package com.google.android.play.core.splitinstall;

public abstract class SplitInstallSessionState {
    public abstract int sessionId();

    public abstract int status();

    public abstract int errorCode();

    public abstract long bytesDownloaded();

    public abstract long totalBytesToDownload();
}
