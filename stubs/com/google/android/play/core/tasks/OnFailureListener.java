// Stand-in for Play Core's task API (local stand-in).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
