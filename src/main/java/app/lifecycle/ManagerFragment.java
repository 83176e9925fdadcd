package app.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;

import app.imagecache.BitmapUtil;
import app.imagecache.LruCache;
import app.imageloader.ImageLoader;
import app.imageloader.RequestManager;
import app.memorycache.LruMemoryCache;

import java.util.HashSet;
import java.util.Objects;

/**
 * Forwards its own platform Fragment lifecycle to the dispatcher, and its memory callbacks to the
 * RequestManager once one is set.
 */
@TargetApi(11)
public final class ManagerFragment extends Fragment {
    public final HashSet<ManagerFragment> childFragments = new HashSet<>();
    public final FragmentMarker lifecycleListeners = new FragmentMarker();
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
        // When the fragment found for the activity's FragmentManager is another instance, this one
        // registers as its child; onDetach removes it again.
        ManagerFragment parent = RequestManagerRetriever.instance.getManagerFragment(getActivity().getFragmentManager());
        this.parentFragment = parent;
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
        // requestManager may still be null, and memory callbacks are ignored until it is set.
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
            ImageLoader imageLoader = manager.imageLoader;
            Objects.requireNonNull(imageLoader);
            BitmapUtil.checkMainThread();
            LruCache memoryCache = (LruMemoryCache) imageLoader.memoryCache;
            Objects.requireNonNull(memoryCache);
            // The more severe the trim level, the more of the memory cache is released.
            if (level >= 60) {
                // ComponentCallbacks2.TRIM_MEMORY_MODERATE is 60 and TRIM_MEMORY_BACKGROUND is 40.
                memoryCache.trimToSize(0);
            } else if (level >= 40) {
                // For levels 40 to 59 the cache is halved, e.g. maxSize 100 trims to 50. Below 40
                // the memory cache is left as it is.
                memoryCache.trimToSize(memoryCache.maxSize / 2);
            }
            // The bitmap pool receives every level, including those below 40.
            imageLoader.bitmapPool.trimMemory(level);
        }
    }
}
