/*
 * Stores parameters in a ConcurrentHashMap keyed by name and inherits the typed helpers from
 * AbstractHttpParams. A null name is ignored and a null value removes the key, because the map
 * holds neither nulls as keys nor as values.
 */
package http.params;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link java.util.Map} based implementation of the {@link HttpParams}
 * interface.
 */
@Deprecated
public class BasicHttpParams extends AbstractHttpParams implements Serializable, Cloneable {

    /**
     * A raw ConcurrentHashMap throws on null keys or values, which is why setParameter filters
     * both before touching it.
     */
    public final ConcurrentHashMap parameterMap = new ConcurrentHashMap();

    @Override
    public Object getParameter(final String name) {
        return parameterMap.get(name);
    }

    @Override
    public HttpParams setParameter(final String name, final Object value) {
        // With a null name the call changes nothing and still returns this for chaining.
        if (name != null) {
            if (value != null) {
                parameterMap.put(name, value);
            } else {
                // Removing the key makes getParameter return null, so the typed getters fall back
                // to their defaults.
                parameterMap.remove(name);
            }
        }
        return this;
    }

    @Override
    public final Set<String> getNames() {
        // Returns a snapshot, so later changes to the map do not show up in the set.
        return new HashSet<String>(parameterMap.keySet());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final BasicHttpParams clone = (BasicHttpParams) super.clone();
        for (final Map.Entry entry : (Set<Map.Entry>) parameterMap.entrySet()) {
            clone.setParameter((String) entry.getKey(), entry.getValue());
        }
        return clone;
    }

    @Override
    public final HttpParams copy() {
        try {
            return (HttpParams) clone();
        } catch (final CloneNotSupportedException ex) {
            // Turns the checked exception into an unchecked one so copy needs no throws clause.
            throw new UnsupportedOperationException("Cloning not supported");
        }
    }

    @Override
    public final String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        buffer.append("parameters=").append(this.parameterMap);
        buffer.append("]");
        return buffer.toString();
    }

}
