package app.imagecache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * With access order on, iteration starts at the least recently used entry, and a get on the map
 * counts as a use.
 */
public class LruCache<T, Y> {
    /** The backing map. */
    public final LinkedHashMap<T, Y> cache = new LinkedHashMap<>(100, 0.75f, true);

    /** The max size of the cache in terms of which {@link #getSize(Object)} returns. */
    public int maxSize;

    /** The size of the cache. */
    public int currentSize;

    // Public API.

    public LruCache(int maxSize) {
        this.maxSize = maxSize;
        this.currentSize = 0;
    }

    public final Y put(T key, Y item) {

        // An item at least as large as maxSize goes to onItemEvicted and is not stored. Any old
        // entry for the key stays, and null is returned.
        if (getSize(item) >= maxSize) {
            onItemEvicted(key, item);
            return null;
        }

        final Y result = cache.put(key, item);
        if (item != null) {
            currentSize += getSize(item);
        }

        // The replaced value's size is taken off, so currentSize matches what is stored.
        if (result != null) {
            currentSize -= getSize(result);
        }

        trimToSize(maxSize);

        return result;
    }

    /** Update the internal state by evicting the entries till the max size is <= maxSize.*/
    public final void trimToSize(int maxSize) {
        while (currentSize > maxSize) {
            // The first entry is the least recently used one.
            Map.Entry<T, Y> last = cache.entrySet().iterator().next();
            final Y toRemove = last.getValue();
            currentSize -= getSize(toRemove);
            final T key = last.getKey();
            cache.remove(key);
            onItemEvicted(key, toRemove);
        }
    }

    /**
     * Returns the size of the item that the cache is currently supposed to
     * store and evict by. This is not necessarily always the memory size, the
     * entries can be limited by the {@link #maxSize} count in terms of anything
     * and it is totally up to the implementations of this class to decide what
     * they are limited by.
     *
     * @param item The item to get the size of
     * @return the size
     */
    public int getSize(Y item) {
        return 1;
    }

    /**
     * A callback called whenever an item is evicted from the cache. Subclasses can override.
     *
     */
    public void onItemEvicted(T key, Y item) {
        // optional override.
    }
}
