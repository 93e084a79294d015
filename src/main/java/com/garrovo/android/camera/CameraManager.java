package com.garrovo.android.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.garrovo.android.camera.open.OpenCameraInterfaceFactory;

import java.io.IOException;

/**
 * Owns the camera while the scan screen is shown: opens it, runs the preview and hands single
 * preview frames to a handler on request.
 */
public final class CameraManager {

	private final CameraConfigurationManager configManager;
	private final PreviewCallback previewCallback;
	/**
	 * Null until openDriver and again after closeDriver. The decoder reads and sets its exposure.
	 */
	public Camera camera;
	private boolean previewing;

	public CameraManager(Context context) {
		configManager = new CameraConfigurationManager();
		previewCallback = new PreviewCallback(configManager);
	}

	public CameraConfigurationManager getConfigManager() {
		return configManager;
	}

	/**
	 * Opens the camera if it is not open yet and shows the preview on holder.
	 *
	 * @throws IOException if no camera can be opened or the preview display cannot be set
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera = camera;
		if (theCamera == null) {
			theCamera = OpenCameraInterfaceFactory.build().open();
			if (theCamera == null) {
				throw new IOException("No camera could be opened");
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);
		configManager.initFromCameraParameters(theCamera);
	}

	/**
	 * Releases the camera. Safe to call when it is not open.
	 */
	public synchronized void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		Camera theCamera = camera;
		if (theCamera != null && !previewing) {
			theCamera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Stops the preview and drops a frame request that has not been answered yet.
	 */
	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * Asks for one preview frame. It arrives at handler as a message with what = message,
	 * arg1 = preview width, arg2 = preview height and obj = the frame bytes. Does nothing while
	 * the preview is not running.
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		Camera theCamera = camera;
		if (theCamera != null && previewing) {
			previewCallback.setHandler(handler, message);
			theCamera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Passes one frame to the handler of the last request, then forgets the request, so each
	 * request yields at most one frame.
	 */
	private static final class PreviewCallback implements Camera.PreviewCallback {

		private final CameraConfigurationManager configManager;
		private Handler previewHandler;
		private int previewMessage;

		PreviewCallback(CameraConfigurationManager configManager) {
			this.configManager = configManager;
		}

		synchronized void setHandler(Handler previewHandler, int previewMessage) {
			this.previewHandler = previewHandler;
			this.previewMessage = previewMessage;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler thePreviewHandler;
			int theMessage;
			synchronized (this) {
				thePreviewHandler = previewHandler;
				theMessage = previewMessage;
				previewHandler = null;
			}
			Point resolution = configManager.getCameraResolution();
			if (thePreviewHandler != null && resolution != null) {
				Message message = thePreviewHandler.obtainMessage(theMessage, resolution.x, resolution.y, data);
				message.sendToTarget();
			}
		}
	}
}
