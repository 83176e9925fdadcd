/*
 * Returns one ManagerFragment per FragmentManager, checking the manager by tag, then the pending
 * map, and only then creating and committing a new fragment.
 */
package app.lifecycle;

import android.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands beside Glide's RequestManagerRetriever: finds the ManagerFragment attached to a
 * FragmentManager, or adds one.
 */
public final class RequestManagerRetriever {
    public static final RequestManagerRetriever instance = new RequestManagerRetriever();

    public static final String FRAGMENT_TAG = "com.bumptech.glide.manager";

    public final Map<FragmentManager, ManagerFragment> pendingFragments = new HashMap<>();

    public ManagerFragment getManagerFragment(FragmentManager fm) {
        ManagerFragment current = (ManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (current == null) {
            // Covers the gap before the asynchronous commit runs, when findFragmentByTag still
            // returns null, so repeated calls do not add a second fragment.
            current = pendingFragments.get(fm);
            if (current == null) {
                current = new ManagerFragment();
                pendingFragments.put(fm, current);
                fm.beginTransaction().add(current, FRAGMENT_TAG).commitAllowingStateLoss();
            }
        }
        return current;
    }
}
