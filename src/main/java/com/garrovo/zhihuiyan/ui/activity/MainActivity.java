/*
 * Hosts the four home-tab fragments in a ViewPager and switches between them with four tab views
 * tagged 0 to 3, plus a scan button that opens CaptureActivity. onAfterCreate wires the pager, the
 * tags and the selection state, then asks the server for a newer version and passes any returned
 * download URL to AutoUpdate. Each onStart checks the camera and phone-state permissions: it
 * requests them when missing and runs SystemSettings setup once both are held. mLastTab and
 * mLastTabPos track the highlighted tab so onClick can move the highlight.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.garrovo.SystemSettings;
import com.garrovo.android.CaptureActivity;
import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.NewVersions;
import com.garrovo.zhihuiyan.ui.fragment.HomeTab1Fragment;
import com.garrovo.zhihuiyan.ui.fragment.HomeTab2Fragment;
import com.garrovo.zhihuiyan.ui.fragment.HomeTab3Fragment;
import com.garrovo.zhihuiyan.ui.fragment.HomeTab4Fragment;
import com.garrovo.zhihuiyan.update.AutoUpdate;
import com.garrovo.zhihuiyan.util.ApiRequest;
import com.garrovo.zhihuiyan.util.Helper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 首页
 * 
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, EasyPermissions.PermissionCallbacks{

	private ViewPager mViewPager;
	/**
	 * Tab view currently marked selected; onClick clears it before selecting the clicked view, so
	 * only one tab stays highlighted after a click.
	 */
	private View mLastTab;
	private List<View> mListViews;
	/**
	 * Index of the selected tab, 0 to 3; it starts at 0, so a new screen shows the first tab and
	 * the first page.
	 */
	private int mLastTabPos = 0;

	@Override
	protected void setContentViewLayout() {
		super.setContentViewLayout();
		setContentView(R.layout.activity_main);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onAfterCreate() {
		super.onAfterCreate();
		mViewPager = findViewById(R.id.view_pager);
		// A limit of 4 keeps every other page alive around the current one; with only 4 pages, no
		// tab fragment is destroyed while the user swipes.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(new HomeViewPagerAdapter(getSupportFragmentManager(), this));
		View btn1 = findViewById(R.id.tab1);
		// Tags are page indexes. onClick reads them as Integer to choose the page, so they must
		// match the adapter positions 0 to 3.
		btn1.setTag(0);
		btn1.setOnClickListener(this);
		View btn2 = findViewById(R.id.tab2);
		btn2.setTag(1);
		btn2.setOnClickListener(this);
		View btn3 = findViewById(R.id.tab3);
		btn3.setTag(2);
		btn3.setOnClickListener(this);
		View btn4 = findViewById(R.id.tab4);
		btn4.setTag(3);
		btn4.setOnClickListener(this);
		// mLastTabPos is only ever 0 or a tag from 0 to 3, so one case always assigns mLastTab
		// before setSelected is called on it.
		switch (mLastTabPos) {
		case 0:
			mLastTab = btn1;
			break;
		case 1:
			mLastTab = btn2;
			break;
		case 2:
			mLastTab = btn3;
			break;
		case 3:
			mLastTab = btn4;
			break;
		default:
			break;
		}
		mListViews = new ArrayList<View>();
		mListViews.add(btn1);
		mListViews.add(btn2);
		mListViews.add(btn3);
		mListViews.add(btn4);
		mLastTab.setSelected(true);
		// false jumps straight to the page without the scroll animation.
		mViewPager.setCurrentItem(mLastTabPos,false);
		mViewPager.setOnPageChangeListener(this);
		findViewById(R.id.btn_scan).setOnClickListener(this);


		// Version check: when the response carries a non-empty app URL, AutoUpdate is started with
		// it; an empty URL leaves the app as it is.
		final ApiRequest<NewVersions> newVersionsApiRequest = new ApiRequest<NewVersions>(this){

			@Override
			protected void onSuccesse(NewVersions responseData) {
				super.onSuccesse(responseData);
				if(!TextUtils.isEmpty(responseData.getData().getAppUrl())) {

					AutoUpdate autoUpdate = new AutoUpdate(MainActivity.this);
					autoUpdate.autoUpdate(responseData.getData().getAppUrl(), false);

				}
			}

			@Override
			protected void onFail(int errorno, String strMsg) {
				super.onFail(errorno, strMsg);
			}

		};

		AjaxParams newVersionParams = new AjaxParams();
		newVersionParams.put("versions", Helper.GetVersionNumber(this));
		newVersionParams.put("plateform",String.valueOf(2));
		newVersionsApiRequest.callApi(0, "newVersions", newVersionParams);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Creates a new fragment for positions 0 to 3. getCount fixes the pager at 4 pages, so the
	 * pager never asks for a position that reaches the default null branch.
	 */
	class HomeViewPagerAdapter extends FragmentStatePagerAdapter {
		Context mContext;

		public HomeViewPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			this.mContext = context;
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment = null;
			switch (pos) {
			case 0:
				fragment = Fragment.instantiate(mContext, HomeTab1Fragment.class.getName(), null);
				break;
			case 1:
				fragment = Fragment.instantiate(mContext, HomeTab2Fragment.class.getName(), null);
				break;
			case 2:
				fragment = Fragment.instantiate(mContext, HomeTab3Fragment.class.getName(), null);
				break;
			case 3:
				fragment = Fragment.instantiate(mContext, HomeTab4Fragment.class.getName(), null);
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the permissions are checked again whenever the user returns to
		// this screen.
		requestCodeQrcodePermissions();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied and, once everything is granted, the method annotated with
		// @AfterPermissionGranted(1).
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// A denial re-requests at once, so the user is asked again until both are granted. A
		// permanent denial ("don't ask again") is left alone, as the system would refuse at once.
		if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms))
			requestCodeQrcodePermissions();
	}

	/**
	 * Request code 1 links this method to the annotation, so it runs again after both permissions
	 * are granted and then reaches the setup branch.
	 */
	@AfterPermissionGranted(1)
	private void requestCodeQrcodePermissions() {
		String[] perms = {android.Manifest.permission.CAMERA
				,Manifest.permission.READ_PHONE_STATE};
		if (!EasyPermissions.hasPermissions(this, perms)) {
			EasyPermissions.requestPermissions(this, getString(R.string.need_camera_and_read_phone_state_permission_tip)
					,1  , perms);
		}else{
			// Reached only when both CAMERA and READ_PHONE_STATE are held, which can be on every
			// onStart.
			SystemSettings.getInstance().setup();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent carrying goto_page 5 closes this screen; when the extra is missing,
		// getIntExtra returns -1 and the intent is ignored.
		if(null!=intent&&5==intent.getIntExtra("goto_page",-1)){
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the four tab views carry a tag. The scan button has none, so it skips to the id
		// switch below.
		if(null!=v.getTag()){
			Integer tag = (Integer) v.getTag();
			if(tag!=null){
				// The highlight is cleared on the old tab before the new one is marked, so
				// clicking the current tab again still leaves it selected.
				mLastTab.setSelected(false);
				v.setSelected(true);
				mLastTab = v;
				mLastTabPos = tag;
				// onPageSelected is empty, so tab highlights change only here and not when the
				// user swipes.
				mViewPager.setCurrentItem(tag,false);
			}
		}
		switch (v.getId()){
			case R.id.btn_scan:{
				Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
				startActivity(intent);
				break;
			}
			default:
					break;
		}
	}


}
