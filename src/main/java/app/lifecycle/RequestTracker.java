/*
 * Holds request-tracking state: a paused flag, a weakly keyed set of requests, and a strongly held
 * list of pending requests.
 */
package app.lifecycle;

import com.bumptech.glide.request.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class RequestTracker {
    public boolean paused;
    public final Set<Request> requests = Collections.newSetFromMap(new WeakHashMap<>());
    public final ArrayList pendingRequests = new ArrayList();
}
