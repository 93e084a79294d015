/*
 * Sends an HTTP request to a path under Constant.API_URL and hands the reply to overridable hooks.
 * onSuccesseStr gets every raw body, onSuccesse gets the body parsed into T when its code is 200,
 * and onFail gets other codes, parse errors, transport failures and lack of network.
 * checkActivityExist dismisses the progress dialog and decides whether the UI hooks may run.
 * Per-call state lives in fields, so an instance reflects its latest call.
 */
package com.garrovo.zhihuiyan.util;

import android.content.Context;
import android.net.ParseException;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrovo.BaseApplication;
import com.garrovo.zhihuiyan.ui.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ApiRequest<T> {
	
	private WeakReference<Context> mOwner = null;
	private WeakReference<Fragment> mFragment = null;
	private FinalHttp httpUtils;
	
	public ApiRequest(Context owner) {
		init(owner);
		httpUtils = new FinalHttp();// ssl 
	}
	
	/**
	 * If the fragment is not attached, getActivity() is null, mOwner stays unset, and only the
	 * fragment checks apply.
	 */
	public ApiRequest(Fragment fragment){
		if(fragment == null){
			throw new IllegalArgumentException("null fragment");
		}
		this.mFragment = new WeakReference<Fragment>(fragment);
		init(fragment.getActivity());
		httpUtils = new FinalHttp();// ssl 
	}
	
	public void init(Context owner) {
		if (owner != null) {
			this.mOwner = new WeakReference<Context>(owner);
		}
	}
	
	
	/**
	 * The short overloads use method 1 (POST) and no progress dialog; this one also sends empty
	 * params.
	 */
	public void callApi(String api){
		callApi(1,api,new AjaxParams(),null,null);
	}
	
	public void callApi(String api,AjaxParams params){
		callApi(1,api,params,null,null);
	}
	
	public void callApi(int method,String api,AjaxParams params){
		callApi(method, api, params, null, null);
	}
	
	public void callApi(String api,AjaxParams params,BaseActivity base,String message){
		callApi(1, api, params,base,message);
	}
	private WeakReference<BaseActivity> mBaseActivity;
	private String mProgressMessage;
	
	// method: 0 = GET, 1 = POST, 2 = PUT
	public void callApi(int method,String api,AjaxParams params,BaseActivity base,String message){
		// A null base is still wrapped, and get() then returns null, so no dialog is shown or
		// dismissed.
		mBaseActivity = new WeakReference<BaseActivity>(base);
		mProgressMessage = message;
		String url = Constant.API_URL+api;
		//network connection
		if(!Helper.isNetworkConnected(BaseApplication.getInstance())){
			if(checkActivityExist()){
				onFail(-1,"当前网络不可用,请稍后再试");
			}
		}else{
			if(mBaseActivity!=null && mBaseActivity.get() != null){
				mBaseActivity.get().sendMessage(BaseActivity.SHOW_PROGRESS_DIALOG,mProgressMessage);
			}
			Helper.logv("api:"+api+"  params:"+params.toString());
			if(method==0){
				httpUtils.get(url, params, new MyAjaxCallBack());
			}else if(method==1){
				httpUtils.post(url, params, new MyAjaxCallBack());
			}else if(method==2){
				httpUtils.put(url, params, new MyAjaxCallBack());
			}
		}
	}

	private class MyAjaxCallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String s) {
			super.onSuccess(s);
			// onSuccessData runs only while the screen is alive, but onSuccesseStr is called
			// regardless, so its overrides cannot assume a live UI.
			if (checkActivityExist()) {
				onSuccessData(s);
			}
			onSuccesseStr(s);
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if(checkActivityExist()){
				onFail(errorNo,t.toString() + strMsg);
			}
		}
	}
	
	private int mCode;
	private String mMessage;
	private T mResponseData;

	public void onSuccessData(String content) {
		try {
			Helper.logv("onSuccessData:"+content);
			JsonParser parser = new JsonParser();
			JsonObject jsonObj = parser.parse(content).getAsJsonObject();
			// T is read from the generic superclass, so the instance must be a subclass that fixes
			// T, such as new ApiRequest<Foo>(ctx){...}. Otherwise the cast throws and the catch
			// reports onFail(-1, ...).
			Type type = this.getClass().getGenericSuperclass();
			ParameterizedType superclass = (ParameterizedType) type;
			// A missing code becomes -1 and a missing msg becomes an empty string. For example,
			// {"code":500,"msg":"busy"} calls onFail(500, "busy").
			mCode = GsonHelper.getAsInt(jsonObj.get("code"), -1);
			mMessage = GsonHelper.getAsString(jsonObj.get("msg"), "");
			if (mCode == 200){
				Gson gson = new Gson();
				mResponseData = gson.fromJson(jsonObj, (Class<T>) superclass.getActualTypeArguments()[0]);
				if (checkActivityExist()) {
					onSuccesse(mResponseData);
				}
			} else if (checkActivityExist()) {
				onFail(mCode, mMessage);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			if (checkActivityExist()) {
				onFail(-1, e.getMessage());
			}
		} catch (Exception e){
			e.printStackTrace();
			if (checkActivityExist()) {
				onFail(-1, e.getMessage());
			}
		}
	}

	protected void onSuccesseStr(String responseDataStr){};
	protected void onSuccesse(T responseData) {}
	protected void onFail(int code, String errMsg) {}
	
	/**
	 * Each call also sends REMOVE_PROGRESS_DIALOG, so a success sends it twice. Returns false when
	 * the context is collected, its BaseActivity is finishing, or the fragment is gone, detached
	 * or its activity is finishing.
	 */
	private boolean checkActivityExist() {
		if(mBaseActivity!=null && mBaseActivity.get() != null){
			mBaseActivity.get().sendMessage(BaseActivity.REMOVE_PROGRESS_DIALOG);
		}
		if(mOwner != null){
			Context context = mOwner.get();
			if (context == null) {
				return false;
			} else if (context instanceof BaseActivity) {
				if (((BaseActivity) context).isFinishing()) {
					return false;
				}
			}
		}
		if(mFragment != null){
			Fragment f = mFragment.get();
			if( f == null || !f.isAdded() ){
				return false;
			}
			if(f.getActivity()== null || f.getActivity().isFinishing()){
				return false;
			}
		}
		return true;
	}

	
	
	
}
