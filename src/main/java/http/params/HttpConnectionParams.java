package http.params;

/**
 * Utility class for accessing HTTP connection parameters.
 */
@Deprecated
public final class HttpConnectionParams {

    /**
     * Returns the socket timeout in milliseconds.
     *
     * @param params the parameters
     *
     * @return timeout in milliseconds
     */
    public static int getSoTimeout(final HttpParams params) {
        // Defaults to 0 when "http.socket.timeout" is unset. A non-Integer value throws
        // ClassCastException.
        org.apache.http.util.Args.notNull(params, "HTTP parameters");
        return params.getIntParameter("http.socket.timeout", 0);
    }

    /**
     * Returns the connection timeout in milliseconds.
     *
     * @param params the parameters
     *
     * @return timeout in milliseconds
     */
    public static int getConnectionTimeout(final HttpParams params) {
        // Defaults to 0 when "http.connection.timeout" is unset.
        org.apache.http.util.Args.notNull(params, "HTTP parameters");
        return params.getIntParameter("http.connection.timeout", 0);
    }

    /**
     * Return the 'staleness' check setting.
     *
     * @param params the parameters
     *
     * @return <tt>true</tt> if stale connection check is to be used, <tt>false</tt> otherwise
     */
    public static boolean isStaleCheckingEnabled(final HttpParams params) {
        // Stale checking is on unless "http.connection.stalecheck" is explicitly set to false.
        org.apache.http.util.Args.notNull(params, "HTTP parameters");
        return params.getBooleanParameter("http.connection.stalecheck", true);
    }

}
