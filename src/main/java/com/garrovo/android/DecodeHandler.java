package com.garrovo.android;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.garrovo.decoder.gmcdecoder;
import com.garrovo.decoder.gmdecoder;
import com.garrovo.zhihuiyan.util.Helper;

import org.json.JSONObject;

/**
 * A handler to publish decoding progress messages to the UI threads.
 *
 */
final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final CaptureActivity activity;
	private boolean running = true;

	DecodeHandler(CaptureActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns a gray level such that about 1/32 of the pixels inside rt are at least that bright.
	 * data is read as one byte per pixel with row stride iw.
	 */
	private int calc_brightness(byte[] data, int iw, int ih, Rect rt) {
		int[] hg = new int[256];

		// histogram
		{int i;
			for (i = 0; i < 256; ++i) hg[i] = 0;}
		{int y;
			for (y = rt.top; y < rt.bottom; ++y) {
				int ofst = iw * y;
				int x;
				for (x = rt.left; x < rt.right; ++x) {
					hg[data[ofst + x] & 0xff]++;
				}
			}}

		// calculate the 3% based on the grayscale
		int num = (rt.bottom - rt.top) * (rt.right - rt.left) / 32;

		// step2 : calculate the threshold value
		int sum = 0;
		// For example, a 200x100 rect gives num = 625, so the result is the level where the
		// brightest 625 pixels are reached. An empty rect gives num = 0 and returns 255 at once.
		int i;
		for (i = 255; i > 0; --i) {
			sum += hg[i];

			if (sum >= num) {
				break;
			}
		}

		return i;
	}

	@Override
	public void handleMessage(Message message) {
		// Once quit has been handled, any decode requests still queued are dropped.
		if (!running) {
			return;
		}
		switch (message.what) {
			case R.id.decode:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case R.id.quit:
				running = false;
				// Stops the looper of the thread this handler runs on.
				Looper.myLooper().quit();
				break;
			default:
				break;
		}
	}

	/**
	 * Tries the grayscale decoder first, then the YUV420 decoder. If neither finds a code, it
	 * nudges the camera exposure instead. When the activity handler exists, it always posts
	 * exactly one decode_succeeded or decode_failed message.
	 */
	private void decode(byte[] data,int ImageWidth,int ImageHeight) {
		String rawResult = "";
		// get the scan area
		Rect decRect= activity.getCameraManager().getConfigManager().getFramingRect();
		// buffer to save the decode result
		byte [] dec_buf = new byte[8192];
		// Stays true only if the grayscale decoder succeeded. It selects the result parser and the
		// "type" sent on success.
		boolean isGMcode=true;
		// decode the grayscale image or CGM416 image
		int ret= gmdecoder.gmGrayImgDecode(data,ImageWidth,ImageHeight,decRect,dec_buf);

		// decode the YUV image
		if(ret<=0) {
			isGMcode=false;
			ret= gmcdecoder.gmcYUV420Decode(data, ImageWidth, ImageHeight, decRect, dec_buf);
		}
		String rst="";
		// prase the result to a string
		if(ret>0) {
			if (isGMcode){
				 rst = gmdecoder.gmGetServerResultString(dec_buf);
			}else {
				 rst = gmcdecoder.gmcGetServerResultString(dec_buf);
			}
			Helper.logv(rst);
			if (!TextUtils.isEmpty(rst)) {
				// if is grayscale image or CGM416 image, no need to - change the result
				if(!isGMcode){
					// change the YUV420 image decode result
					try{
						JSONObject jsobj=new JSONObject(rst);
						rst = jsobj.get("content").toString();
						// This marker string is cleared here so the result is reported as a
						// failure, not shown as content.
						if(rst.startsWith("查询服务现在不可用")==true) rst="";
						rawResult=rst;
					}
					catch (Exception ex){
						rawResult="Decode result to String failed!";
						try {
							Toast.makeText(activity, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
							rawResult=rst;
						}catch (Exception e){

						}
					}
				}
				else{
					rawResult=rst;
				}
			}else{
				rawResult="查询服务现在不可用";
			}
		}else {
			//auto adjust
			rawResult = "";
			//设置相机曝光
			Camera.Parameters parameters = activity.getCameraManager().camera
					.getParameters();
			// get the grayscale of the image
			int grayscale = calc_brightness(data, ImageWidth, ImageHeight, decRect);
			// 获取最小曝光值
			int min_exp = parameters.getMinExposureCompensation();
			// 获取最大曝光值
			int max_exp = parameters.getMaxExposureCompensation();
			// 需要迭代的总曝光
			int _totalExp = max_exp - min_exp;
			// The step is one sixth of the exposure range, at least 1. For example, -12..12 gives
			// 24 / 6 = 4.
			_totalExp /= 6;
			if (_totalExp < 1)
				_totalExp = 1;
			//获取当前相机曝光
			int iExp = parameters.getExposureCompensation();
			//根据灰度值低，逐步进行曝光，直到有解码结果或是达到最大曝光值退出。
			if (grayscale < 100) {
				// Dark frames raise exposure by one step. Levels from 100 to 200 leave it
				// unchanged.
				iExp += _totalExp;
				if (iExp > max_exp)
					iExp = max_exp;
			}
			//根据灰度值高，逐步降低曝光，以求在合适的曝光下解码。
			else if (grayscale > 200) {
				iExp -= _totalExp;
				if (iExp < min_exp) {
					iExp = min_exp;
				}
			}
			// Applied on every failed frame, so later frames are captured with the new exposure.
			parameters.setExposureCompensation(iExp);
			activity.getCameraManager().camera.setParameters(parameters);
		}
		Handler handler = activity.getHandler();
		// The result is error or null, send the alarm
		if (rawResult.length()==0||rawResult.equals("查询服务现在不可用")){
			if (handler != null) {
				Message message = Message.obtain(handler, R.id.decode_failed);
				Bundle bundle=new Bundle();
				bundle.putString("msg",rawResult);
				message.setData(bundle);
				message.sendToTarget();
			}
		}else {
			if (handler != null) {
				String rt=isGMcode? rst:rawResult;
				Message message = Message.obtain(handler, R.id.decode_succeeded, rt);
				Bundle bundle = new Bundle();
				// 1 means the grayscale decoder produced the result, 0 means the YUV420 decoder.
				bundle.putInt("type",isGMcode?1:0);
				message.setData(bundle);
				message.sendToTarget();
			}
		}

	}
}
