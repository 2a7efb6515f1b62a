// Stand-in for Google Play services' GoogleApiClient: there is no Play services or sign-in on this
// device, so connecting always succeeds; connect() posts onConnected(null) to the registered
// callbacks on the main looper. It also hands its Context to the Drive stand-in.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Object api) {
            // Every API is available on this device; nothing needs to be remembered.
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
    private boolean connecting;
    private boolean connected;

    private final Runnable finishConnect = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            connected = true;
            // A copy, so a callback may register or unregister others while being called.
            List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>(connectionCallbacks);
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    /** The Context the client was built with; the Drive stand-in keeps its folder under it. */
    public Context getContext() {
        return context;
    }

    public void connect() {
        // A connect already under way delivers once; any other connect, even when connected,
        // delivers onConnected again.
        if (connecting) {
            return;
        }
        connecting = true;
        handler.post(finishConnect);
    }

    public void disconnect() {
        handler.removeCallbacks(finishConnect);
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        if (!connectionCallbacks.contains(callbacks)) {
            connectionCallbacks.add(callbacks);
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        connectionCallbacks.remove(callbacks);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        // Connecting never fails here, so there is nothing to tell this listener.
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        // Nothing was kept for it.
    }
}
