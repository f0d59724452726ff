/*
 * Callbacks for a text message and for a saved file's MIME type and path.
 */
package com.galnovik.camera.util;

public interface LogWriter {
	public void showMessage(String message);

	public void onSaveFinished(String mimeType, String filePath);
}
