/*
 * Compares with Long.compare on the two modification times, so equal times give 0 and no
 * subtraction can overflow the int result.
 */
package com.galnovik.camera.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last-modified time, oldest first.
 */
class LatestFileComparator implements Comparator<File> {

	final LatestFileTask task;

	LatestFileComparator(LatestFileTask task) {
		this.task = task;
	}

	@Override
	public int compare(File lhs, File rhs) {
		return Long.compare(lhs.lastModified(), rhs.lastModified());
	}
}
