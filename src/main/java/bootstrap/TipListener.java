package bootstrap;

import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * Listener of the one-off search tip: the library's own handling closes the tip on a tap on its
 * target, and the fragment has already recorded that the tip was shown.
 */
public final class TipListener extends TapTargetView.Listener {
}
