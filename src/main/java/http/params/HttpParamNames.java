package http.params;

import java.util.Set;

/**
 * Access to the names of defined HTTP parameters.
 */
@Deprecated
public interface HttpParamNames {

    /**
     * Returns the set of all defined parameter names.
     *
     * @return A {@link java.util.Set Set} of
     *     {@link java.lang.String String}
     *     parameter names that are defined.
     */
    Set<String> getNames();

}
