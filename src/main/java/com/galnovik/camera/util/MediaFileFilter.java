/*
 * Accepts files whose names end in .jpg or .mp4; the match is case-sensitive, so a name like
 * photo.JPG is rejected.
 */
package com.galnovik.camera.util;

import java.io.File;
import java.io.FileFilter;

class MediaFileFilter implements FileFilter{

	final LatestFileTask task;
	
	MediaFileFilter(LatestFileTask task) {
		this.task = task;
	}
	@Override
    public boolean accept(File pathname) {
		if(pathname.getName().endsWith(".jpg") || pathname.getName().endsWith(".mp4")){
			return true;
		} else {
			return false;
		}
    }
}
