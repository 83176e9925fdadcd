package http.params;

import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;

/**
 * An adaptor for accessing protocol parameters in {@link HttpParams}.
 */
@Deprecated
public final class HttpProtocolParams {

    /**
     * Returns the protocol version to be used per default.
     *
     * @param params      HTTP parameters.
     *
     * @return  the protocol version
     */
    public static ProtocolVersion getVersion(final HttpParams params) {
        // Unset falls back to HttpVersion.HTTP_1_1. Any stored value must be a ProtocolVersion or
        // the cast throws.
        org.apache.http.util.Args.notNull(params, "HTTP parameters");
        final Object param = params.getParameter("http.protocol.version");
        if (param == null) {
            return HttpVersion.HTTP_1_1;
        }
        return (ProtocolVersion)param;
    }

    /**
     * Returns the charset to be used for writing HTTP headers.
     *
     * @param params      HTTP parameters.
     *
     * @return  the charset
     */
    public static String getCharsetName(final HttpParams params) {
        org.apache.http.util.Args.notNull(params, "HTTP parameters");
        // The stored value must be a String. When unset, the name of org.apache.http.protocol.HTTP.DEF_PROTOCOL_CHARSET is
        // used, so the result is never null.
        String charset = (String) params.getParameter("http.protocol.element-charset");
        if (charset == null) {
            charset = org.apache.http.protocol.HTTP.DEF_PROTOCOL_CHARSET.name();
        }
        return charset;
    }

}
