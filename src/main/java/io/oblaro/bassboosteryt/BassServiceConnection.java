/*
 * Binding callback that takes the service from the ServiceBinder's service field, hands it to the
 * EQ screen as musicService, and keeps EQ.bound in step with the connection state.
 */
package io.oblaro.bassboosteryt;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class BassServiceConnection implements ServiceConnection
{
    final EQ eq;
    
    BassServiceConnection(final EQ equalizerActivity) {
        this.eq = equalizerActivity;
    }
    
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        this.eq.musicService = ((ServiceBinder)binder).service;
        this.eq.bound = true;
    }
    
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.eq.bound = false;
    }
}
