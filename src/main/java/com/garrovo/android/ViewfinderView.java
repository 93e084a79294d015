package com.garrovo.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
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
		getResources();
		scanLinePos = 0;
    }

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	/**
	 * Returns early while no camera manager is set, because the framing rect comes from it.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		cameraManager.getConfigManager().getFramingRectInPreview();
	}
}
