/*
 * Turns the fragment's own start, stop and destroy callbacks into calls on a LifecycleDispatcher,
 * and forwards low-memory and trim-memory callbacks to its RequestManager when one is set. On
 * attach it looks up the manager fragment for the activity's fragment manager through
 * RequestManagerRetriever. If that is another instance, it adds itself to that parent's child set,
 * and onDetach removes the link. Children sit in a plain HashSet, so onDetach has to run for the
 * parent to drop the reference.
 */
package app.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;

import app.imagecache.BitmapUtil;
import app.imagecache.LruCache;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

import java.util.HashSet;
import java.util.Objects;

/**
 * The platform Fragment class is only available from API level 11.
 */
@TargetApi(11)
public final class ManagerFragment extends Fragment {
    public final HashSet<ManagerFragment> childFragments = new HashSet<>();
    public final FragmentMarker lifecycleListeners = new FragmentMarker();
    /**
     * Receives this fragment's start, stop and destroy callbacks, so listeners added to it follow
     * the fragment's lifecycle.
     */
    public final LifecycleDispatcher lifecycle;
    public ManagerFragment parentFragment;
    public RequestManager requestManager;

    public final class FragmentMarker {
    }

    public ManagerFragment() {
        LifecycleDispatcher dispatcher = new LifecycleDispatcher();
        this.lifecycle = dispatcher;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ManagerFragment parent = RequestManagerRetriever.instance.getManagerFragment(getActivity().getFragmentManager());
        this.parentFragment = parent;
        // The lookup can return this very fragment when it is the one registered for the activity;
        // it must not become its own child.
        if (parent != this) {
            parent.childFragments.add(this);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.lifecycle.destroy();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        ManagerFragment parent = this.parentFragment;
        if (parent != null) {
            parent.childFragments.remove(this);
            this.parentFragment = null;
        }
    }

    @Override
    public final void onLowMemory() {
        RequestManager manager = this.requestManager;
        if (manager != null) {
            manager.onLowMemory();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.lifecycle.start();
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.lifecycle.stop();
    }

    @Override
    public final void onTrimMemory(int level) {
        RequestManager manager = this.requestManager;
        if (manager != null) {
            // Glide trims its memory cache by level (all of it from TRIM_MEMORY_MODERATE, 60; half
            // of it from TRIM_MEMORY_BACKGROUND, 40) and passes every level to its bitmap pool.
            manager.onTrimMemory(level);
        }
    }
}
