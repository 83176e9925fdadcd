package http.params;

/**
 * An interface for HTTP parameters, with additional
 * methods for retrieving primitive type parameters
 * ({@link Integer Integer}, {@link Long Long}
 * and {@link Boolean Boolean}).
 *
 * @see HttpParamNames
 *
 */
@Deprecated
public interface HttpParams {

    /**
     * Obtains the value of the given parameter.
     *
     * @param name      the parameter name.
     *
     * @return  an object that represents the value of the parameter,
     *          <code>null</code> if the parameter is not set
     *
     * @see #setParameter
     */
    Object getParameter(String name);

    /**
     * Creates a copy of these parameters.
     *
     * @return a new set of parameters holding the same values as this one
     */
    HttpParams copy();

    /**
     * Sets the value of the parameter.
     *
     * @param name      the parameter name.
     * @param value     the value object, <code>null</code> to unset
     *                  the parameter
     *
     * @return  HttpParams
     *
     * @see #getParameter
     */
    HttpParams setParameter(String name, Object value);

    /**
     * Obtains the connection manager timeout.
     * If not set, the return value is the <i>default</i> value.
     *
     * @param defaultValue    the default value
     *
     * @return  default value if parameter not set
     */
    long getLongParameter(long defaultValue);

    /**
     * Sets the connection manager timeout.
     *
     * @param value a long
     *
     * @return HttpParams
     */
    HttpParams setLongParameter(long value);

    /**
     * Obtains the value of the integer parameter with the given name.
     * If not set, the return value is the <i>default</i> value.
     *
     * @param name           the parameter name.
     * @param defaultValue      the default value
     *
     * @return  default value if parameter not set
     */
    int getIntParameter(String name, int defaultValue);

    /**
     * Assigns an <code>int</code> to the parameter with the given name
     *
     * @param name      the parameter name.
     * @param value     an int
     *
     * @return  HttpParams
     */
    HttpParams setIntParameter(String name, int value);

    /**
     * Obtains the value of the <i>boolean</i> parameter with the given name.
     * If not set, the return value is the <i>default</i> value.
     *
     * @param name    the parameter name.
     * @param defaultValue   the default value
     *
     * @return  default value if parameter not set
     */
    boolean getBooleanParameter(String name, boolean defaultValue);

    /**
     * Assigns a <i>boolean</i> to the parameter with the given name.
     *
     * @param name    the parameter name.
     * @param value     the choice to set
     *
     * @return  HttpParams
     */
    HttpParams setBooleanParameter(String name, boolean value);

    /**
     * Checks whether circular redirects are not allowed.
     *
     * @return  <code>true</code> unless circular redirects are
     *          explicitly allowed
     */
    boolean isCircularRedirectRejected();

    /**
     * Checks whether redirects to relative locations are to be refused. In AbstractHttpParams this
     * reads "http.protocol.reject-relative-redirect" with a default of false, so relative
     * redirects are accepted unless the flag is explicitly set to true. It is the opposite of
     * isCircularRedirectRejected, whose default is to reject. The stored value must be a Boolean,
     * or reading it throws ClassCastException.
     */
    boolean isRejectRelativeRedirect();

}
