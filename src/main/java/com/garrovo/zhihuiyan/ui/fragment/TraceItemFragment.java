/*
 * Shows one tab of trace text. The "default" tab shows its content argument directly. Other tabs
 * first check TraceAdapter's cache under "key" and, on a miss, start GetFoodAdditionalInfo with
 * foodName and tabName, whose reply arrives through handler. A text reply is cached and shown;
 * other codes toast or open a link, and most of them go to MainActivity and finish the host
 * activity.
 */
package com.garrovo.zhihuiyan.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.android.AppString;
import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.ui.activity.MainActivity;
import com.garrovo.zhihuiyan.ui.adapter.TraceAdapter;

public class TraceItemFragment extends Fragment {

	
	private String foodName;
	
	private String tabName;
	
	private String content;
	
	private Bundle bundle;
	
	private Intent intent;
	
	
	private String key;
	
	private TextView mText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.item_trace_fragment, null);
		mText = v.findViewById(R.id.item_trace_fragment_txt);
		mText.setVisibility(View.VISIBLE);
		// Arguments must be present and carry tabName; without it, equals throws.
		bundle = getArguments();
		key = bundle.getString("key");
		content = bundle.getString("content");
		foodName = bundle.getString("foodName");
		tabName = bundle.getString("tabName");
		if (tabName.equals("default")) {
			mText.setText(content);
			
		} else {
			// A cached value skips the request, so moving back to an already loaded tab shows its
			// text at once.
			String value = TraceAdapter.getCache(key);
			if (value == null) {
				new GetFoodAdditionalInfo(handler,
						getActivity()).execute(foodName,tabName);
			} else {
				mText.setText(value); 
			}				
		}
		return v;
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the tab has left its screen only fills the cache.
			if (msg.what != AppString.TYPE_TEXT && getActivity() == null)
				return;
			switch (msg.what) {
			case AppString.TYPE_ERROR: {
				showMessage(getResources().getString(R.string.status_no_result));
				intent = new Intent(getActivity(), MainActivity.class);
				break;
			}
			case AppString.TYPE_POP_MSG: {
				showMessage(msg.obj.toString());
				intent = new Intent(getActivity(), MainActivity.class);
				break;
			}
			case AppString.TYPE_TEXT: {
				// The cache is filled before the text is set, so a later fragment for the same key
				// can reuse the reply.
				TraceAdapter.setCache(key, (String) msg.obj);
				
				mText.setText((String) msg.obj);
				break;
			}
			case AppString.TYPE_LINK_NEW_WINDOW: {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(checkUrl(msg.obj.toString())));
				startActivity(intent);
				break;
			}
			// Any unrecognised code also sends the user back to MainActivity.
			default: {
				intent = new Intent(getActivity(), MainActivity.class);
				break;
			}
			}
			// Every code except text and a new-window link starts the intent chosen above and
			// finishes the host activity; a new-window link opens and keeps the host.
			if (msg.what != AppString.TYPE_TEXT && msg.what != AppString.TYPE_LINK_NEW_WINDOW) {
				startActivity(intent);
				getActivity().finish();
			}

		}
	};
	
	
	public void showMessage(String message) {
		Toast.makeText(getActivity().getApplicationContext(), message,
				Toast.LENGTH_LONG).show();
	}
	
	public String checkUrl(String url) {
		if (url.startsWith("http"))
			return url;
		else
			return "http://" + url;
	}

	
}
