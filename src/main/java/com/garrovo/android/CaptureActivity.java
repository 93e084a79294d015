package com.garrovo.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garrovo.android.camera.CameraManager;
import com.garrovo.zhihuiyan.ui.activity.BaseActivity;
import com.garrovo.zhihuiyan.ui.activity.ResultActivity;

import java.io.IOException;

/**
 * The scan screen. It shows the camera preview and hands preview frames, one at a time, to a
 * decode thread. A decoded text is routed to the result screen: a grayscale decoder result is
 * the code service's JSON reply and goes through GetInfo first, a YUV decoder result is the
 * content itself.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * DecodeHandler reports this text when the code service cannot be reached.
	 */
	private static final String SERVICE_UNAVAILABLE = "查询服务现在不可用";

	private CameraManager cameraManager;
	private ViewfinderView viewfinderView;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	/**
	 * Non-null only while scanning, i.e. from initCamera until onPause.
	 */
	private DecodeThread decodeThread;

	/**
	 * Receives decode_succeeded and decode_failed from the decode thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case R.id.decode_succeeded:
					handleDecode((String) msg.obj, msg.getData().getInt("type"));
					break;
				case R.id.decode_failed:
					String failure = msg.getData().getString("msg");
					if (SERVICE_UNAVAILABLE.equals(failure)) {
						showMessage(failure);
					}
					requestNextFrame();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Receives GetInfo's result codes (AppString.TYPE_*).
	 */
	private final Handler infoHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case AppString.TYPE_ERROR:
					showMessage(getString(R.string.status_no_result));
					requestNextFrame();
					break;
				case AppString.TYPE_NULL:
					showMessage("没有查询到数据");
					requestNextFrame();
					break;
				case AppString.TYPE_POP_MSG:
					showMessage(String.valueOf(msg.obj));
					requestNextFrame();
					break;
				case AppString.TYPE_TEXT:
					toResult(String.valueOf(msg.obj), AppString.show_text, msg.getData().getString("productId"));
					break;
				case AppString.TYPE_LINK:
				case AppString.TYPE_CODE:
					toResult(String.valueOf(msg.obj), AppString.show_webview, msg.getData().getString("productId"));
					break;
				case AppString.TYPE_LINK_NEW_WINDOW:
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(checkUrl(String.valueOf(msg.obj)))));
					break;
				case AppString.TYPE_ACTION_TRACEINFO: {
					Intent intent = new Intent(CaptureActivity.this, ResultActivity.class);
					intent.putExtras(msg.getData());
					intent.putExtra(AppString.page_type, AppString.show_viewpager);
					startActivity(intent);
					break;
				}
				case AppString.TYPE_ACTION_PHONE_IDENTIFIER: {
					String content = String.valueOf(msg.obj).replace(AppString.CHAR_PHONE, getPhoneIdentifier(CaptureActivity.this));
					toResult(content, isUrl(content) ? AppString.show_webview : AppString.show_text, null);
					break;
				}
				default:
					break;
			}
		}
	};

	@Override
	protected void setContentViewLayout() {
		super.setContentViewLayout();
		setContentView(R.layout.activity_capture);
	}

	@Override
	protected void onAfterCreate() {
		super.onAfterCreate();
		setActionBarTitle("扫一扫");
		viewfinderView = findViewById(R.id.viewfinder_view);
		hasSurface = false;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * The main-thread handler the decode thread reports to.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraManager = new CameraManager(getApplication());
		viewfinderView.setCameraManager(cameraManager);

		SurfaceView surfaceView = findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		if (hasSurface) {
			// The surface outlived the pause, so surfaceCreated will not come again.
			initCamera(surfaceHolder);
		}
	}

	@Override
	protected void onPause() {
		if (decodeThread != null) {
			cameraManager.stopPreview();
			Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
			try {
				decodeThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			decodeThread = null;
		}
		if (cameraManager != null) {
			cameraManager.closeDriver();
		}
		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Opens the camera, starts the decode thread and the preview, and asks for the first frame.
	 * Does nothing while already scanning.
	 */
	private void initCamera(SurfaceHolder holder) {
		if (holder == null || cameraManager == null || decodeThread != null) {
			return;
		}
		try {
			cameraManager.openDriver(holder);
		} catch (IOException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			return;
		}
		decodeThread = new DecodeThread(this);
		decodeThread.start();
		cameraManager.startPreview();
		requestNextFrame();
	}

	/**
	 * Asks the camera for the next frame for the decode thread, while scanning.
	 */
	private void requestNextFrame() {
		if (decodeThread != null && cameraManager != null) {
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * type 1: text is the code service's JSON reply, parsed by GetInfo. type 0: text is the
	 * content of the code itself.
	 */
	private void handleDecode(String text, int type) {
		if (type == 1) {
			new GetInfo(infoHandler, this).execute(text);
		} else {
			toResult(text, isUrl(text) ? AppString.show_webview : AppString.show_text, null);
		}
	}

	/**
	 * Opens the result screen; id AppString.show_text shows value as text, show_webview in the web
	 * view.
	 */
	private void toResult(String value, int id, String productId) {
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra(AppString.page_value, value);
		intent.putExtra(AppString.page_type, id);
		intent.putExtra("productId", productId);
		startActivity(intent);
	}
}
