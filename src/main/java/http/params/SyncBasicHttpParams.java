/*
 * Wraps clone, getParameter and setParameter in synchronized methods, so each of these holds the
 * instance monitor while it runs; everything else is inherited from BasicHttpParams.
 */
package http.params;

/**
 * Thread-safe extension of {@link BasicHttpParams}.
 *
 */
@Deprecated
public final class SyncBasicHttpParams extends BasicHttpParams {

    @Override
    public final synchronized Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public final synchronized Object getParameter(final String name) {
        return super.getParameter(name);
    }

    @Override
    public final synchronized HttpParams setParameter(final String name, final Object value) {
        return super.setParameter(name, value);
    }

}
