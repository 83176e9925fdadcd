package app.listeners;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

/**
 * Listener of a first-run tutorial sequence. The screens record that the tutorial was shown
 * before they start it, so finishing, stepping or cancelling needs nothing more.
 */
public final class SequenceListener implements TapTargetSequence.Listener {
    @Override
    public void onSequenceFinish() {
    }

    @Override
    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
    }

    @Override
    public void onSequenceCanceled(TapTarget lastTarget) {
    }
}
