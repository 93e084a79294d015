/*
 * Shows a two-column grid of items fetched page by page from the "manners" API, filtered by a
 * status chosen from the "type" argument. Pull-to-refresh and load-more both call request, which
 * resets or advances mPage and then replaces or appends to mData. The inner adapter reads mData
 * directly, two items per row. A MessageEvent whose type matches mType triggers a refresh, and
 * mHandler turns Message codes into toasts or launches of ResultActivity or a browser.
 */
package com.garrovo.zhihuiyan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrovo.android.AppString;
import com.garrovo.android.Page;
import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.Manners;
import com.garrovo.zhihuiyan.entity.MannersItem;
import com.garrovo.zhihuiyan.entity.MessageEvent;
import com.garrovo.zhihuiyan.ui.activity.ResultActivity;
import com.garrovo.zhihuiyan.util.ApiRequest;
import com.garrovo.zhihuiyan.util.Helper;
import com.garrovo.zhihuiyan.widget.RefreshLayout;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LikeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	private View mMainView;
	private RefreshLayout mRefreshLayout;
	/**
	 * Holds every loaded item in server order and is shared with the adapter. Only a successful
	 * refresh clears it, so a failed refresh leaves the old list on screen.
	 */
	private ArrayList<MannersItem> mData = new ArrayList<MannersItem>();
	/**
	 * The last page number requested, starting at 1. A load-more raises it before the call, and a
	 * failed load-more lowers it again unless the code is 4000.
	 */
	private int mPage = 1;
	/**
	 * 0 selects status "1", agree counts and the blank icon; any other value selects status "2",
	 * boring counts and the tell icon.
	 */
	private int mType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.layout_like, null, false);
		mRefreshLayout = mMainView.findViewById(R.id.like_refresh_swipe);
		mRefreshLayout.setOnLoadListener(this);
		mRefreshLayout.setOnRefreshListener(this);
		return mMainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mType = bundle.getInt("type", 0);
		}
		// The adapter has no list of its own; every row reads the fragment's mData at draw time.
		mRefreshLayout.setAdapter(new HomeTab3ItemAdapter(getActivity()));
		//延迟开始首次刷新
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.setRefreshing(true);
				request(true);
			}
		}, 10);
		// Pairs with the unregister in onDestroyView.
		EventBus.getDefault().register(this);
	}

	private void request(final boolean isDropDown) {
		AjaxParams params = new AjaxParams();
		// For example, mType 0 sends status "1" and mType 1 sends "2".
		String type = mType == 0 ? "1" : "2";
		params.put("status", type);
		params.put("pageLimit", "10");
		// Example: after page 3 has loaded, a load-more asks for page 4, while a refresh always
		// asks for page 1.
		mPage = isDropDown ? 1 : mPage + 1;
		params.put("pageNum", String.valueOf(mPage));
		new ApiRequest<Manners>(mActivity) {
			
			@Override
			protected void onSuccesse(Manners responseData) {
				super.onSuccesse(responseData);
				// A refresh replaces the list; a load-more appends to it.
				if (isDropDown) {
					mData.clear();
				}
				mData.addAll(responseData.getData());
				// An empty page turns load-more off; a non-empty one turns it back on after a
				// refresh.
				mRefreshLayout.setOnLoadListener(responseData.getData().size() == 0 ? null : LikeFragment.this);
				mRefreshLayout.refreshState();
			}
			
			@Override
			protected void onFail(int code, String message) {
				super.onFail(code, message);
				mRefreshLayout.refreshState();
				// Code 4000 stops further load-more without showing a toast; other failures show
				// the server message, and a failed load-more steps the page back.
				if (code == 4000) {
					mRefreshLayout.setOnLoadListener(null);
				} else {
					if (!isDropDown) {
						// Stepping back means the next load-more asks for the same page again. For
						// example, if page 4 fails, mPage returns to 3 and the retry requests 4. A
						// failed refresh leaves mPage at 1.
						mPage--;
					}
					Helper.showToast(LikeFragment.this.getActivity(), message);
				}
			}
			
		}.callApi(0, "manners", params);	
	}
	
	private Intent intent;
	private Page page;
	/**
	 * msg.obj must be non-null for TYPE_POP_MSG to TYPE_LINK_NEW_WINDOW and 1001. TYPE_TEXT,
	 * TYPE_LINK and TYPE_CODE also need a data bundle carrying "productId".
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each launch below uses its own request code: 200 for toResult, 201 for the browser
			// and 202 for trace info.
			switch (msg.what) {
			case AppString.TYPE_ERROR: {
				showMessage(getResources().getString(R.string.status_no_result));
				break;
			}
			case AppString.TYPE_POP_MSG: {
				showMessage(msg.obj.toString());
				break;
			}
			case AppString.TYPE_TEXT: {
				toResult(msg.obj.toString(), AppString.show_text, msg.getData());
				break;
			}
			// Both codes open the result screen's web panel.
			case AppString.TYPE_LINK:
			case AppString.TYPE_CODE: {
				toResult(msg.obj.toString(), AppString.show_webview, msg.getData());
				break;
			}
			case AppString.TYPE_LINK_NEW_WINDOW: {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(checkUrl(msg.obj.toString())));
				startActivityForResult(intent, 201);
				break;
			}
			case AppString.TYPE_ACTION_TRACEINFO: {
				intent = new Intent(getActivity(), ResultActivity.class);
				Bundle msgBundle = msg.getData();
				intent.putExtras(msgBundle);
				intent.putExtra("page", page);
				intent.putExtra("id", AppString.show_viewpager);
				startActivityForResult(intent, 202);
				break;
			}
			case 1001: {
				showMessage(msg.obj.toString());
				break;
			}
			}
		}
	};

	/**
	 * Opens ResultActivity with the text, a display-mode id, the current page and the productId
	 * taken from the message bundle.
	 */
	private void toResult(String msg, int type, Bundle bundle) {
		intent = new Intent(getActivity(), ResultActivity.class);
		intent.putExtra("value", msg);
		intent.putExtra("id", type);
		intent.putExtra("page", page);
		intent.putExtra("productId", bundle.getString("productId"));
		startActivityForResult(intent, 200);
	}
	
	public void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onLoad() {
		request(false);
	}

	@Override
	public void onRefresh() {
		request(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Only events for this tab's type reload page 1, so another tab's event leaves this list
	 * alone.
	 */
	@Subscribe
    public void onEvent(MessageEvent event){
		if (event.type == mType) {
			request(true); //刷新数据
		}
    }

	/**
	 * Packs mData into rows of two: row r shows item 2r on the left and item 2r+1 on the right.
	 */
	class HomeTab3ItemAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		class ViewHolder {
			LinearLayout ll1, ll2;
			SimpleDraweeView imageView;
			SimpleDraweeView imageView1;
			RelativeLayout rl1, rl2;
			RatingBar ratingBar, ratingBar1;
			TextView titleview, titleview1;
			TextView fabulousView, fabulousView1;
		}

		public HomeTab3ItemAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Rounds up: 5 items give 3 rows, 4 give 2, and 0 gives 0.
			return mData.size() % 2 == 0 ? mData.size() / 2 : mData.size() / 2 + 1;
		}

		public int getReallyCount() {
			return mData.size();
		}

		public MannersItem getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_evl_tab_like, null);
				holder = new ViewHolder();
				holder.ll1 = convertView.findViewById(R.id.ll1);
				holder.ll2 = convertView.findViewById(R.id.ll2);
				holder.rl1 = convertView.findViewById(R.id.rl1);
				holder.rl2 = convertView.findViewById(R.id.rl2);
				holder.imageView = convertView.findViewById(R.id.grid_head);
				holder.imageView1 = convertView.findViewById(R.id.grid_head1);
				holder.titleview = convertView.findViewById(R.id.grid_title);
				holder.titleview1 = convertView.findViewById(R.id.grid_title1);
				holder.fabulousView = convertView.findViewById(R.id.grid_fabulous);
				holder.fabulousView1 = convertView.findViewById(R.id.grid_fabulous1);
				holder.ratingBar = convertView.findViewById(R.id.grid_rating);
				holder.ratingBar1 = convertView.findViewById(R.id.grid_rating1);
				// Each tile is half the screen width minus 30dp tall, and this is worked out only
				// when a row view is first inflated. For example, a 1080px-wide screen at 3x
				// density gives 540 - 90 = 450px.
				int height = getActivity().getWindowManager().getDefaultDisplay().getWidth()/2 - Helper.dpToPx(30 ,getActivity());
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				holder.rl1.setLayoutParams(layout);
				holder.rl2.setLayoutParams(layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The left item always exists, because row r < ceil(n/2) implies 2r < n.
			final MannersItem data = getItem(position * 2);
			holder.imageView.setImageURI(Uri.parse(data.getBackkPic()));
			holder.titleview.setText(data.getTitle());
			holder.fabulousView.setText(mType == 0 ? (String.valueOf(data.getAgreeTimes())) : (String.valueOf(data.getBoringTimes())));
			holder.ratingBar.setRating(data.getHots());	
			// This is 2r + 2 <= n, true only when a right item exists. For example, with 5 items,
			// row 2 gives 6 > 5, so the right tile is hidden. INVISIBLE rather than GONE keeps its
			// space, so the left tile stays at half width.
			if (getReallyCount() >= (position * 2 + 1 + 1)) {
				holder.ll2.setVisibility(View.VISIBLE);
				final MannersItem data1 = getItem(position * 2 + 1);
				holder.imageView1.setImageURI(Uri.parse(data1.getBackkPic()));
				holder.titleview1.setText(data1.getTitle());
				holder.ratingBar1.setRating(data1.getHots());	
				holder.fabulousView1.setText(mType == 0 ? (String.valueOf(data1.getAgreeTimes())) : (String.valueOf(data1.getBoringTimes())));
			} else {
				holder.ll2.setVisibility(View.INVISIBLE);
			}
			// Both icons are set even when the right tile is hidden, so a recycled view never
			// keeps a stale icon.
			holder.fabulousView.setCompoundDrawablesWithIntrinsicBounds(mType == 0 ? R.drawable.blank : R.drawable.tell, 0, 0, 0);
			holder.fabulousView1.setCompoundDrawablesWithIntrinsicBounds(mType == 0 ? R.drawable.blank : R.drawable.tell  , 0, 0, 0);
			holder.rl1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list item's id goes to ResultActivity with isscancode set to false.
					Intent intent = new Intent(getActivity(), ResultActivity.class);
					intent.putExtra("isscancode", false); 
					intent.putExtra("data_id", data.getId());
					startActivity(intent);
				}
			});
			holder.rl2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The right item is read from mData at click time, not captured when the row
					// was bound.
					final MannersItem data1 = getItem(position * 2 + 1);
					Intent intent = new Intent(getActivity(), ResultActivity.class);
					intent.putExtra("isscancode", false); 
					intent.putExtra("data_id", data1.getId());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
