/*
 * Stores the save service on the activity once binding succeeds; the cast works only for
 * MediaSaveBinder binders, and disconnection leaves the stored service as it was.
 */
package com.galnovik.camera;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/* package */ class MediaServiceConnection implements ServiceConnection {
    final MainActivity activity;

    MediaServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MediaSaveBinder binder = (MediaSaveBinder) service;
        activity.mediaSaveService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
