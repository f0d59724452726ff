/*
 * Receives a found media file and its MIME type from LatestFileTask.
 */
package com.galnovik.camera.util;

import java.io.File;

public interface MediaFileListener {
		void onFileReady(File file, String mimeType);
}
