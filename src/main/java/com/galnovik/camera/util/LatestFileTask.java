package com.galnovik.camera.util;

import android.os.AsyncTask;

import java.io.File;
import java.util.Arrays;

public class LatestFileTask extends AsyncTask<String, Void, File>{

	MediaFileListener listener;
	
	public LatestFileTask(MediaFileListener listener) {
		this.listener = listener;
	}
	
	public File findLatestFile(){
		final File saveDir = CameraUtils.getSaveDirectory();
		File[] files = saveDir.listFiles(new MediaFileFilter(this));
		// A null listing, from a missing or unreadable directory, and an empty listing both yield
		// null.
		if(files != null){
			if(files.length != 0){
				Arrays.sort(files, new LatestFileComparator(this));
				return files[files.length - 1];
			}
		}
		return null;
		
	}
	
	protected File findLatestFileAsync(String... params){
	    return findLatestFile();
	}
	
	protected void notifyResult(File file){
		// Nothing is reported when no file was found, when the file was removed meanwhile, or when
		// no listener is set.
		if (file != null && file.exists() && listener != null) {
			String type = null;
			if (file.getName().endsWith(".jpg")) {
				type = "image/*";
            } else if (file.getName().endsWith(".mp4")) {
            	type = "video/*";
            }
            listener.onFileReady(file, type);
        }
		super.onPostExecute(file);
	}

	@Override
    protected File doInBackground(String... params) {
	   return findLatestFileAsync(params);
    }

	@Override
    protected void onPostExecute(File result) {
	    notifyResult(result);
    }
}
