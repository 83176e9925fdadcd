package app.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.imagecache.BitmapUtil;
import app.imageloader.RequestManager;
import app.request.Request;

import java.util.Objects;

/**
 * Watches connectivity broadcasts only between onStart and onStop and restarts unfinished requests
 * when the connection comes back.
 */
public final class ConnectivityMonitor implements LifecycleListener {
    public final Context context;
    public boolean connected;
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The previous state is read before recomputing, so only a real change does any work.
            boolean wasConnected = ConnectivityMonitor.this.connected;
            ConnectivityMonitor monitor = ConnectivityMonitor.this;
            monitor.connected = monitor.checkConnected(context);
            ConnectivityMonitor current = ConnectivityMonitor.this;
            boolean isConnected = current.connected;
            if (wasConnected != isConnected) {
                // The cast requires the listener to be a
                // RequestManager.TrackerConnectivityListener; any other ConnectivityListener
                // throws ClassCastException here.
                RequestManager.TrackerConnectivityListener trackerListener =
                        (RequestManager.TrackerConnectivityListener) current.listener;
                Objects.requireNonNull(trackerListener);
                // Only the change to connected acts; losing the connection does nothing.
                if (isConnected) {
                    RequestTracker requestTracker = trackerListener.requestTracker;
                    for (Request request : BitmapUtil.copyToList(requestTracker.requests)) {
                        // Complete or cancelled requests are skipped. The rest are paused, then
                        // begun again, or queued in pendingRequests while the tracker is paused.
                        if (!request.isComplete() && !request.isCancelled()) {
                            request.pause();
                            if (!requestTracker.paused) {
                                request.begin();
                            } else {
                                requestTracker.pendingRequests.add(request);
                            }
                        }
                    }
                }
            }
        }
    };
    public boolean registered;
    public final ConnectivityListener listener;

    public ConnectivityMonitor(Context context, ConnectivityListener listener) {
        // The application context is kept, so the registered receiver does not hold on to the
        // caller's Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public final boolean checkConnected(Context context) {
        // With no active network, getActiveNetworkInfo returns null, which counts as disconnected.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onStart() {
        // The registered flag keeps registration and unregistration paired; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        if (!this.registered) {
            // The state is sampled at registration, so the first broadcast compares against the
            // current value rather than a stale one.
            this.connected = checkConnected(this.context);
            Context context = this.context;
            BroadcastReceiver broadcastReceiver = this.receiver;
            context.registerReceiver(broadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            this.registered = true;
        }
    }

    @Override
    public final void onStop() {
        if (this.registered) {
            this.context.unregisterReceiver(this.receiver);
            this.registered = false;
        }
    }
}
