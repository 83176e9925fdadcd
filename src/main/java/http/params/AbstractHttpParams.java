/*
 * Builds typed get and set helpers for int, long and boolean values on top of the untyped
 * getParameter and setParameter that subclasses supply. Each getter returns the given default when
 * the stored value is null and otherwise casts it to the boxed type, so a value stored under
 * another type throws ClassCastException. The long pair takes no name and always uses the
 * connection manager timeout key, and the two redirect checks read fixed protocol keys.
 */
package http.params;

import java.util.Set;

/**
 * This class implements the {@link HttpParams} interface in an abstract way,
 * providing defaults and utility methods for simpler implementations.
 */
@Deprecated
public abstract class AbstractHttpParams implements HttpParams, HttpParamNames {

    @Override
    public final long getLongParameter(final long defaultValue) {
        // The key is fixed, and setLongParameter writes the same key, so these two methods read
        // and write one timeout value.
        final Object param = getParameter("http.conn-manager.timeout");
        if (param == null) {
            return defaultValue;
        } else {
            return ((Long) param).longValue();
        }
    }

    @Override
    public final int getIntParameter(final String name, final int defaultValue) {
        final Object param = getParameter(name);
        if (param == null) {
            return defaultValue;
        } else {
            return ((Integer) param).intValue();
        }
    }

    @Override
    public final HttpParams setIntParameter(final String name, final int value) {
        setParameter(name, Integer.valueOf(value));
        return this;
    }

    @Override
    public final HttpParams setLongParameter(final long value) {
        setParameter("http.conn-manager.timeout", Long.valueOf(value));
        return this;
    }

    @Override
    public Set<String> getNames() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean getBooleanParameter(final String name, final boolean defaultValue) {
        final Object param = getParameter(name);
        if (param == null) {
            return defaultValue;
        } else {
            return ((Boolean) param).booleanValue();
        }
    }

    @Override
    public final HttpParams setBooleanParameter(final String name, final boolean value) {
        setParameter(name, value ? Boolean.TRUE : Boolean.FALSE);
        return this;
    }

    @Override
    public final boolean isCircularRedirectRejected() {
        // Inverted lookup: an unset or false flag means circular redirects are rejected, so with
        // nothing stored this returns true.
        return !getBooleanParameter("http.protocol.allow-circular-redirects", false);
    }

    @Override
    public final boolean isRejectRelativeRedirect() {
        return getBooleanParameter("http.protocol.reject-relative-redirect", false);
    }

}
