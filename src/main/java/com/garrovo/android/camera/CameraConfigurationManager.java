package com.garrovo.android.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

/**
 * Reads the preview size of the opened camera and works out the scan area from it. All
 * rectangles are in preview pixels, so they can index the preview frame directly.
 */
public final class CameraConfigurationManager {

	/**
	 * The scan area is a centred square whose side is this fraction of the smaller preview side,
	 * e.g. 640x480 gives a 300x300 square at (170,90)-(470,390).
	 */
	private static final int FRAME_NUMERATOR = 5;
	private static final int FRAME_DENOMINATOR = 8;

	private Point cameraResolution;
	private Rect framingRect;

	/**
	 * Reads the preview size the camera delivers frames in. The scan area is worked out again on
	 * the next call to getFramingRect.
	 */
	synchronized void initFromCameraParameters(Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
		framingRect = null;
	}

	/**
	 * Null until a camera has been opened.
	 */
	public synchronized Point getCameraResolution() {
		return cameraResolution;
	}

	/**
	 * The scan area inside the preview frame, or null while no camera has been opened. The frame
	 * is read with its width as the row stride, so the rect always lies inside it.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			if (cameraResolution == null) {
				return null;
			}
			int width = cameraResolution.x;
			int height = cameraResolution.y;
			int side = Math.min(width, height) * FRAME_NUMERATOR / FRAME_DENOMINATOR;
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The rect the viewfinder draws; the same scan area, in preview pixels.
	 */
	public synchronized Rect getFramingRectInPreview() {
		return getFramingRect();
	}
}
