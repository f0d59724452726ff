package com.galnovik.camera.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class ImageUtils {

	/**
	 * The nine filters in grid order, 4 (the centre) being none. Each is three rows, for red,
	 * green and blue, of {red, green, blue, offset} on colours from 0 to 1. The GL preview and
	 * the saved photo both use this table.
	 */
	public static final float[][][] FILTERS = {
			{ // mono
					{ 0.299f, 0.587f, 0.114f, 0 }, { 0.299f, 0.587f, 0.114f, 0 },
					{ 0.299f, 0.587f, 0.114f, 0 } },
			{ // sepia
					{ 0.393f, 0.769f, 0.189f, 0 }, { 0.349f, 0.686f, 0.168f, 0 },
					{ 0.272f, 0.534f, 0.131f, 0 } },
			{ // warm
					{ 1.15f, 0, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 0.85f, 0 } },
			{ // cool
					{ 0.85f, 0, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 1.15f, 0 } },
			{ // none
					{ 1, 0, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 1, 0 } },
			{ // vivid
					{ 1.4206f, -0.3522f, -0.0684f, 0 }, { -0.1794f, 1.2478f, -0.0684f, 0 },
					{ -0.1794f, -0.3522f, 1.5316f, 0 } },
			{ // faded
					{ 0.7f, 0, 0, 0.15f }, { 0, 0.7f, 0, 0.15f }, { 0, 0, 0.7f, 0.15f } },
			{ // negative
					{ -1, 0, 0, 1 }, { 0, -1, 0, 1 }, { 0, 0, -1, 1 } },
			{ // vintage
					{ 0.62f, 0.32f, 0.06f, 0.08f }, { 0.22f, 0.62f, 0.06f, 0.05f },
					{ 0.16f, 0.26f, 0.38f, 0.02f } } };

	/**
	 * Applies filter type of the table to the bitmap in place; 4 leaves it as it is.
	 */
	public static Bitmap GeakCameraImageFilters(AssetManager assets, Bitmap bitmap, int type) {
		if (type == 4) {
			return bitmap;
		}
		float[][] filter = FILTERS[type];
		int[] pixels = readPixels(bitmap);
		int[] out = new int[3];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			for (int c = 0; c < 3; c++) {
				float[] row = filter[c];
				out[c] = IntMath.clamp(Math.round(row[0] * r + row[1] * g + row[2] * b + row[3] * 255), 0, 255);
			}
			pixels[i] = (p & 0xff000000) | (out[0] << 16) | (out[1] << 8) | out[2];
		}
		writePixels(bitmap, pixels);
		return bitmap;
	}

	/**
	 * Blurs the bitmap in place: each channel is averaged over the pixels within radius, along
	 * rows then columns, weighted radius + 1 - distance.
	 */
	public static void GeakStackBlur(Bitmap bitmap, int radius) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = readPixels(bitmap);
		blurLines(pixels, width, height, 1, width, radius);
		blurLines(pixels, height, width, width, 1, radius);
		writePixels(bitmap, pixels);
	}

	/**
	 * Blurs lines of length pixels; step is the distance between neighbours in a line and
	 * lineStep between lines.
	 */
	private static void blurLines(int[] pixels, int length, int lines, int step, int lineStep,
			int radius) {
		int[] line = new int[length];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < length; i++) {
				line[i] = pixels[l * lineStep + i * step];
			}
			for (int i = 0; i < length; i++) {
				long a = 0, r = 0, g = 0, b = 0, sum = 0;
				for (int k = -radius; k <= radius; k++) {
					int p = line[IntMath.clamp(i + k, 0, length - 1)];
					int weight = radius + 1 - Math.abs(k);
					a += (p >>> 24) * weight;
					r += ((p >> 16) & 0xff) * weight;
					g += ((p >> 8) & 0xff) * weight;
					b += (p & 0xff) * weight;
					sum += weight;
				}
				pixels[l * lineStep + i * step] = (int) (a / sum) << 24 | (int) (r / sum) << 16
						| (int) (g / sum) << 8 | (int) (b / sum);
			}
		}
	}

	private static int[] readPixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	/**
	 * Writes ARGB pixels back into the ARGB_8888 bitmap through a bitmap of the same layout.
	 * copyPixelsFromBuffer also writes to the immutable bitmaps that decoding returns, where
	 * setPixels throws.
	 */
	private static void writePixels(Bitmap bitmap, int[] pixels) {
		Bitmap source = Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		ByteBuffer buffer = ByteBuffer.allocate(source.getByteCount());
		source.copyPixelsToBuffer(buffer);
		buffer.rewind();
		bitmap.copyPixelsFromBuffer(buffer);
		source.recycle();
	}
}
