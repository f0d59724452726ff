/*
 * On click, queues the file at the given URL with the system DownloadManager, saving it to the
 * public Downloads folder and showing a notification that stays on completion, then closes the
 * upgrade dialog.
 */
package com.galnovik.camera.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;

class DownloadClickListener implements View.OnClickListener {

	final UpdateChecker owner;

	private final String url;

	DownloadClickListener(UpdateChecker owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
    @SuppressLint("NewApi")
	public void onClick(View v) {
	   DownloadManager dm = (DownloadManager) owner.context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri downloadUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		request.setTitle("OrvexCameraUpdate");
		String fileName = CameraUtils.getFileName(url);
		request.setDescription("downloading "+ fileName);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		
		File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if(!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
		
		File file = new File(downloadDir, fileName);
		
		// While the target name is taken, a new name is tried with CameraUtils.randomDigits(3) put
		// in front of the original name, so the download doesn't land on an existing file.
		while (file.exists()) {
			file = new File(downloadDir, CameraUtils.randomDigits(3) + fileName);
		}
		
		request.setDestinationUri(Uri.fromFile(file));
		
		dm.enqueue(request);
		// The dialog is dismissed only after enqueue, so a failure before that point leaves it
		// open.
		owner.dialog.dismiss();
    }

}
