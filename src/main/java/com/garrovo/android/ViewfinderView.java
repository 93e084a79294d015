package com.garrovo.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garrovo.android.camera.CameraManager;

/**
 * This view is overlaid on top of the camera preview.
 *
 */
public final class ViewfinderView extends View {


	/**
	 * This stays null until setCameraManager is called. Until then onDraw draws nothing.
	 */
	private CameraManager cameraManager;
	private final Paint paint;
	private static final int CORNER_RATIO = 10;

	private float[] linePoints;
	private static final int CURRENT_POINT_OPACITY = 0xA0;
	private static final int POINT_SIZE = 6;
	private static final int scannerAlpha = 128;
	private static final long ANIMATION_DELAY = 40L;
	private int   scanLinePos;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		// Anti-aliasing is enabled once here, so the shared paint is reused on every draw.
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scanLinePos = 0;
    }

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	/**
	 * Returns early while no camera manager is set, because the framing rect comes from it.
	 * Otherwise dims the preview outside the framing rect, outlines it with its corners and draws
	 * a scan line that moves down on each redraw.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getConfigManager().getFramingRectInPreview();
		Point preview = cameraManager.getConfigManager().getCameraResolution();
		if (frame == null || preview == null) {
			return;
		}
		// The preview is stretched over the whole view, so preview pixels scale to view pixels.
		int width = getWidth();
		int height = getHeight();
		float left = frame.left * width / (float) preview.x;
		float top = frame.top * height / (float) preview.y;
		float right = frame.right * width / (float) preview.x;
		float bottom = frame.bottom * height / (float) preview.y;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(CURRENT_POINT_OPACITY, 0, 0, 0));
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		canvas.drawRect(left, top, right, bottom, paint);

		float corner = Math.min(right - left, bottom - top) / CORNER_RATIO;
		linePoints = new float[] {
				left, top, left + corner, top, left, top, left, top + corner,
				right - corner, top, right, top, right, top, right, top + corner,
				left, bottom, left + corner, bottom, left, bottom - corner, left, bottom,
				right - corner, bottom, right, bottom, right, bottom - corner, right, bottom };
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(POINT_SIZE);
		canvas.drawLines(linePoints, paint);

		scanLinePos += POINT_SIZE;
		if (top + scanLinePos >= bottom) {
			scanLinePos = 0;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(scannerAlpha);
		canvas.drawRect(left, top + scanLinePos, right, top + scanLinePos + POINT_SIZE / 2, paint);

		postInvalidateDelayed(ANIMATION_DELAY, (int) left, (int) top, (int) right + 1, (int) bottom + 1);
	}
}
