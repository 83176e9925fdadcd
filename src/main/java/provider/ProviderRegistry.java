/*
 * Keeps data providers in a map keyed by the pair of data class and resource class.
 */
package provider;

import java.util.HashMap;

import app.imagecache.MultiClassKey;

public final class ProviderRegistry {
    public static final MultiClassKey keyFactory = new MultiClassKey();
    public final HashMap providers = new HashMap();

    public final <T, Z> void register(Class<T> dataClass, Class<Z> resourceClass, DataProvider<T, Z> dataProvider) {
        // HashMap semantics mean that a later registration under an equal key replaces the earlier
        // provider.
        this.providers.put(new MultiClassKey(dataClass, resourceClass), dataProvider);
    }
}
