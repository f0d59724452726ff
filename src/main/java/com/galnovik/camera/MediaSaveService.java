package com.galnovik.camera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galnovik.camera.model.PictureData;
import com.galnovik.camera.util.LogWriter;

/**
 * Saves pictures off the main thread; stops itself once no save is pending and no client is bound.
 */
public class MediaSaveService extends Service {
	int pendingSaves = 0;
	boolean bound = false;

	@Override
	public IBinder onBind(Intent intent) {
		bound = true;
		return new MediaSaveBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		bound = false;
		if (pendingSaves <= 0) {
			stopSelf();
		}
		return false;
	}

	public void savePicture(PictureData pictureData, LogWriter callback) {
		new SaveImageTask(this, callback).execute(pictureData);
	}
}
