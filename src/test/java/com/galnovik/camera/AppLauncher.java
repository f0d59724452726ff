/*
 * Polls up to 100 times at 50 ms for the first update-server request, then sleeps half a second
 * and drains the main looper before drawing the decor view into a bitmap. After the screenshot the
 * view tree is walked depth first, printing each visible view that carries an app resource id.
 */
package com.galnovik.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.io.FileOutputStream;

import updateserver.UpdateServer;

/**
 * Starts the app under Robolectric, with the update server stand-in, writes target/screen.png of
 * the window and prints the controls on screen. Run by the README's start command; not a test.
 */
public class AppLauncher extends CameraTestBase {

	@Test
	public void launch() throws Exception {
		UpdateServer server = new UpdateServer(UpdateServer.CATALOGUE);
		startCamera();
		waitFor(() -> server.getRequests() > 0);
		Thread.sleep(500);
		idle();
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + root.getWidth() + "x" + root.getHeight() + " written to target/screen.png");
		print(root);
		System.out.println("update server asked " + server.getRequests() + " time(s)");
		server.stop();
	}

	private void print(View view) {
		// An invisible view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Ids whose top byte is 0x7f belong to the app package's own resources, so framework views
		// are left out of the list.
		if (view.getId() != View.NO_ID && view.getId() >> 24 == 0x7f) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			System.out.println(activity.getResources().getResourceEntryName(view.getId()) + " ("
					+ view.getClass().getSimpleName() + ") at " + location[0] + "," + location[1]
					+ " " + view.getWidth() + "x" + view.getHeight()
					+ (view.isEnabled() ? "" : " disabled"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
