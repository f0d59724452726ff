package com.galnovik.camera.model;

/**
 * One captured picture with what its save needs: the display rotation, the camera that took it,
 * the filter and whether it is cropped square.
 */
public class PictureData {
	private final int rotation;
	private final int facing;
	private final int filterType;
	private final byte[] data;
	private final int squareFlag;

	public PictureData(int rotation, int facing, int filterType, byte[] data, int squareFlag) {
		this.rotation = rotation;
		this.facing = facing;
		this.filterType = filterType;
		this.data = data;
		this.squareFlag = squareFlag;
	}

	public byte[] getData() {
		return data;
	}

	public int getFilterType() {
		return filterType;
	}

	/**
	 * The facing of the camera that took the picture, as ExifOrientationWriter takes it.
	 */
	public int getFacing() {
		return facing;
	}

	public int getRotation() {
		return rotation;
	}

	/**
	 * 1 when the picture is cropped to a centred square (square mode), else 0.
	 */
	public int getSquareFlag() {
		return squareFlag;
	}
}
