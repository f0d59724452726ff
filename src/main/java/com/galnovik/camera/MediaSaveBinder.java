package com.galnovik.camera;

import android.os.Binder;

/**
 * Binder handed to bound clients so they can reach the running save service object directly.
 */
public class MediaSaveBinder extends Binder {
    final MediaSaveService service;

    public MediaSaveBinder(MediaSaveService service) {
        this.service = service;
    }

    public MediaSaveService getService() {
        return service;
    }
}
