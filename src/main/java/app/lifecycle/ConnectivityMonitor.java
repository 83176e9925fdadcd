/*
 * Tracks whether the device has a connected active network and tells the connectivity listener
 * only when that state flips. A lifecycle owner drives it: onStart samples the current state and
 * registers a receiver for connectivity-change broadcasts, and onStop unregisters it. The
 * registered flag makes repeated start or stop calls harmless. The receiver compares the stored
 * flag with a fresh check, so the listener sees transitions rather than every broadcast.
 */
package app.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bumptech.glide.manager.ConnectivityMonitor.ConnectivityListener;
import com.bumptech.glide.manager.LifecycleListener;

public final class ConnectivityMonitor implements LifecycleListener {
    public final Context context;
    public boolean connected;
    /**
     * Runs on each connectivity broadcast; the old value is read before it is overwritten, so the
     * comparison below can detect a change.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            boolean wasConnected = ConnectivityMonitor.this.connected;
            ConnectivityMonitor monitor = ConnectivityMonitor.this;
            monitor.connected = monitor.checkConnected(context);
            ConnectivityMonitor current = ConnectivityMonitor.this;
            boolean isConnected = current.connected;
            if (wasConnected != isConnected) {
                // The listener (Glide's RequestManager connectivity listener) restarts the
                // unfinished requests when the connection comes back.
                current.listener.onConnectivityChanged(isConnected);
            }
        }
    };
    public boolean registered;
    public final ConnectivityListener listener;

    public ConnectivityMonitor(Context context, ConnectivityListener listener) {
        // The application context outlives any activity passed in, so registering and
        // unregistering both go through the same long-lived context.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public final boolean checkConnected(Context context) {
        // A null active network, meaning no network at all, counts as disconnected.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onStart() {
        if (!this.registered) {
            // Sampled before registering, so the first broadcast is compared against the real
            // current state rather than a stale flag.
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
