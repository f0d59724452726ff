/*
 * Tests of the update check that the camera activity runs when it starts, against a local
 * UpdateServer that serves a catalogue and counts requests. Each test creates its own server
 * before starting the camera and waits for the check to be answered. It then inspects the latest
 * dialog and any requests queued with DownloadManager, and the server is stopped after each test.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.galnovik.camera.util.ConfigPrefs;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

import updateserver.UpdateServer;

public class UpdateCheckTest extends CameraTestBase {
	/**
	 * The download request has to use this URL, and its file lands in public Downloads under the
	 * last path segment, camera-2.apk.
	 */
	static final String URL = "http://127.0.0.1:18089/download/camera-2.apk";
	UpdateServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Returns once the server has at least the given number of requests and lastCheckUpdateTime is
	 * non-zero, then waits 200 ms of real time and idles so that a dialog from the answer can
	 * show. The result is null when no dialog was shown.
	 */
	Dialog resumeAndAwaitAnswer(int requests) throws Exception {
		waitFor(() -> server.getRequests() >= requests
				&& ConfigPrefs.getInstance(app).getLong("lastCheckUpdateTime") != 0);
		Thread.sleep(200);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionShowsDialogWhoseUpdateQueuesDownload() throws Exception {
		server = new UpdateServer(UpdateServer.CATALOGUE);
		startCamera();
		Dialog dialog = resumeAndAwaitAnswer(1);
		assertTrue(dialog.isShowing());
		assertEquals("Version 2\nFaster capture and sharper filters.",
				((TextView) dialog.findViewById(R.id.camera_dialog_upgrade_content)).getText().toString());
		dialog.findViewById(R.id.camera_btn_upgrade_confirm).performClick();
		assertFalse(dialog.isShowing());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals(Uri.parse(URL), shadowOf(request).getUri());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), "camera-2.apk")), shadowOf(request).getDestination());
	}

	@Test
	public void laterClosesDialogAndNoSecondCheckRunsThatDay() throws Exception {
		server = new UpdateServer(UpdateServer.CATALOGUE);
		startCamera();
		Dialog dialog = resumeAndAwaitAnswer(1);
		dialog.findViewById(R.id.camera_btn_upgrade_cancle).performClick();
		assertFalse(dialog.isShowing());
		// The pause and resume come after the first check time is stored, and the server still
		// counts only one request.
		controller.pause().resume();
		Thread.sleep(500);
		idle();
		assertEquals(1, server.getRequests());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception {
		File catalogue = File.createTempFile("catalogue", ".properties");
		// The catalogue offers version code 1, the same version as the app, so no dialog appears.
		Files.write(catalogue.toPath(), String.join("\n", "com.galnovik.camera.version_code=1",
				"com.galnovik.camera.version_url=" + URL, "com.galnovik.camera.version_text=Same").getBytes());
		server = new UpdateServer(catalogue.getPath());
		startCamera();
		assertNull(resumeAndAwaitAnswer(1));
		assertEquals(1, server.getRequests());
	}
}
