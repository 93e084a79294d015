/*
 * Shows a recognition result in one of three panels (plain text, web content, or a tabbed trace
 * view) and lets a logged-in user rate it. The panel comes from the intent's "id" extra. When
 * "isscancode" is false, a "products" request instead decides the panel type, content and product
 * id before updateData runs. updateData toggles views for the chosen panel and then wires the
 * three rating buttons. "Good" posts a rating directly, while the other two open a bottom dialog
 * that requires a comment before posting, and successful ratings post a MessageEvent on the
 * default EventBus.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrovo.android.AppString;
import com.garrovo.android.ResponseBean;
import com.garrovo.android.ResultBean;
import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.BaseBean;
import com.garrovo.zhihuiyan.entity.MessageEvent;
import com.garrovo.zhihuiyan.entity.Products;
import com.garrovo.zhihuiyan.ui.adapter.TraceAdapter;
import com.garrovo.zhihuiyan.util.ApiRequest;
import com.garrovo.zhihuiyan.util.Helper;
import com.garrovo.zhihuiyan.widget.FlowLayout;
import com.garrovo.zhihuiyan.widget.PagerSlidingTabStrip;

import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.EventBus;

/**
 * 识别结果
 */

public class ResultActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private String result;
	private TextView mText;
	private int type;
	private Dialog mRuleDialog;
	private ResultBean mBean;
	private WebView mView;
	private EditText mEditView;
	/**
	 * Quick-reply phrases offered as chips in the rating dialog; a chip's tag is its index in this
	 * array.
	 */
	private String mPhrases[] = {"不新鲜", "份量较少", "包装损坏", "口感差", "有农残", "肉质松软", "不推荐"};
	private PagerSlidingTabStrip mTabPageIndicator;
	private ViewPager mViewPager;
	private TraceAdapter mAdapter;
	/**
	 * Sent as productId with every rating; taken from the intent and overwritten by the product id
	 * returned by the products request.
	 */
	private String mProductId;
	private boolean mIsScanCode;

	@Override
	protected void setContentViewLayout() {
		super.setContentViewLayout();
		setContentView(R.layout.activity_result);
	}

	@Override
	protected void onAfterCreate() {
		super.onAfterCreate();
		mText = findViewById(R.id.resultinfo_text_context);
		mView = findViewById(R.id.resultinfo_web_context);
		((TextView) findViewById(R.id.head_center_text)).setText(R.string.resultinfo);
		intent = getIntent();
		result = intent.getStringExtra("value");
		mProductId = intent.getStringExtra("productId");
		// Extra "id" selects the panel: AppString.show_text, show_webview or show_viewpager (trace).
		type = intent.getIntExtra("id", 0);
		mIsScanCode = intent.getBooleanExtra("isscancode", true);
		// Read from the extras bundle; only the trace panel reads mBean, and the products request
		// can replace it.
		mBean = (ResultBean) getIntent().getExtras().getSerializable("bean");

		// Without a scanned code the activity fetches the product by the "data_id" extra, so the
		// panel and the rating buttons appear only after that request succeeds; on failure only a
		// toast is shown.
		if (!mIsScanCode) {  // 商品ID
			setLoadingShow(true);
			ApiRequest apiRequest = new ApiRequest<Products>(this) {
				@Override
				protected void onSuccesse(Products responseData) {
					super.onSuccesse(responseData);
					setLoadingShow(false);
					// The data is round-tripped through JSON so its generic content can be parsed
					// into the typed ResponseBean.
					final String d = new Gson().toJson(responseData.getData());
					final ResponseBean pb = new Gson().fromJson(d, new TypeToken<ResponseBean>(){}.getType());
					final ResultBean rb = pb.getResult();
					mProductId = pb.getProductId();
					switch (rb.getAction()) {
                        // Trace results leave the inner switch and reach updateData below with
                        // the trace panel.
                        case "traceinfo":
                            type = AppString.show_viewpager;
                            mBean = rb;
                            break;
                        case "normal":
                        default:
                            // Text shows plain text, while Code and Link both go to the web panel;
                            // any other result type keeps the panel and content taken from the
                            // intent.
                            switch (rb.getResulttype()) {
                                case "Text":
                                    type = AppString.show_text;
                                    result = rb.getContent();
                                    updateData();
                                    return;
                                case "Code":
                                    type = AppString.show_webview;
                                    result = rb.getContent();
                                    updateData();
                                    return;
                                case "Link":
                                    type = AppString.show_webview;
                                    result = rb.getContent();
                                    updateData();
                                    return;
                                default:
                                    updateData();
                                    return;
                            }
					}
                    // Reached only by the traceinfo case, since every normal branch returns after
                    // its own updateData.
                    updateData();
				}

				@Override
				protected void onFail(int code, String message) {
					super.onFail(code, message);
					setLoadingShow(false);
					Helper.showToast(ResultActivity.this, message);
				}
			};
			AjaxParams params  = new AjaxParams();
			params.put("id", getIntent().getStringExtra("data_id"));
			apiRequest.callApi(0, "products", params);
		} else {
			setLoadingShow(false);
			updateData();
		}

	}

	/**
	 * Shows one panel according to type and fills it from result or mBean; a type outside the
	 * three known values leaves the views as the layout set them. Listener registration at the end
	 * runs for every type, so rating works once this has been called.
	 */
	private void updateData() {
		switch (type) {
			case AppString.show_text: // 显示text
				findViewById(R.id.resultinfo_message_show).setVisibility(View.VISIBLE);
				findViewById(R.id.resultinfo_resultrace_show).setVisibility(View.GONE);
				mText.setVisibility(View.VISIBLE);
				mView.setVisibility(View.GONE);
				mText.setText(result);
				break;
			case AppString.show_webview: // 显示web
				mText.setVisibility(View.GONE);
				findViewById(R.id.resultinfo_message_show).setVisibility(View.GONE);
				findViewById(R.id.resultinfo_resultrace_show).setVisibility(View.GONE);
				mView.setVisibility(View.VISIBLE);
				// isUrl decides between loading result as an address or rendering it directly as
				// HTML text.
				if (isUrl(result)) {
					mView.getSettings().setUseWideViewPort(true);
					mView.getSettings().setLoadWithOverviewMode(true);
					mView.loadUrl(checkUrl(result));
					mView.setWebChromeClient(new WebChromeClient() {
						@Override
						public void onProgressChanged(WebView view, int newProgress) {
							// WebView reports 0 to 100 while the Activity progress scale runs to
							// 10000, so 45 becomes 4500.
							setProgress(newProgress * 100);
						}
					});

					mView.setWebViewClient(new WebViewClient() {
						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							showMessage(description);
						}
					});
				} else {
					// A null base URL renders the string as an inline HTML document, as for a Code
					// result.
					mView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
				}
				break;
			case AppString.show_viewpager: // 显示溯源
				findViewById(R.id.resultinfo_message_show).setVisibility(View.GONE);
				findViewById(R.id.resultinfo_web_context).setVisibility(View.GONE);
				findViewById(R.id.resultinfo_resultrace_show).setVisibility(View.VISIBLE);
				// With no tabs the trace area is made visible but gets no adapter, so it stays
				// empty.
				if (mBean.getTabs() != null && mBean.getTabs().size() > 0) {
					mTabPageIndicator = findViewById(R.id.title_indicator);
					mViewPager = findViewById(R.id.pager);
					mAdapter = new TraceAdapter(getSupportFragmentManager(), mBean, this);
					mViewPager.setAdapter(mAdapter);
					mTabPageIndicator.setViewPager(mViewPager);
				}
				break;
		}
		// Registered after every panel change; calling updateData again just replaces the same
		// listeners.
		findViewById(R.id.message_bottom_good).setOnClickListener(this);
		findViewById(R.id.message_bottom_common).setOnClickListener(this);
		findViewById(R.id.message_bottom_bad).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.message_bottom_good: // 满意
				// An empty stored uid means no login; the user is sent to LoginActivity and
				// nothing is posted.
				if (TextUtils.isEmpty(mSp.getString("uid", ""))) {
					Helper.showToast(this, "你需要先登录才能执行该操作");
					startActivity(new Intent(this, LoginActivity.class));
				} else {
					ApiRequest apiRequest = new ApiRequest<BaseBean>(this) {
						@Override
						protected void onFail(int code, String message) {
							super.onFail(code, message);
							Helper.showToast(ResultActivity.this, message);
							login(code);
						}

						@Override
						protected void onSuccesse(BaseBean responseData) {
							super.onSuccesse(responseData);
							MessageEvent event = new MessageEvent();
							// Type 0 is posted after a plain satisfied rating; the comment path
							// below posts type 1.
							event.type = 0;
							EventBus.getDefault().post(event);
							Helper.showToast(ResultActivity.this, responseData.msg);
						}
					};

					AjaxParams params = new AjaxParams();
					// The "0" default is not reached here, because this branch runs only when the
					// stored uid is non-empty.
					params.put("uid", mSp.getString("uid", "0"));
					// Status "1" is the satisfied rating; the other two buttons send "2" and "3"
					// from the comment dialog.
					params.put("status", "1");
					params.put("productId", mProductId);

					apiRequest.callApi("manners", params);
				}

				break;

			case R.id.message_bottom_common: // 一般
			case R.id.message_bottom_bad: // 不满意
				if (TextUtils.isEmpty(mSp.getString("uid", ""))) {
					Helper.showToast(this, "你需要先登录才能执行该操作");
					startActivity(new Intent(this, LoginActivity.class));
				} else {
					View view = LayoutInflater.from(ResultActivity.this).inflate(R.layout.pop_message, null, false);
					FlowLayout flowLayout = view.findViewById(R.id.flowLayout);
					mEditView = view.findViewById(R.id.bananer_content);

					// The clicked button id is captured as final so the commit handler, running
					// later, still knows which rating was chosen.
					final int id = v.getId();
					view.findViewById(R.id.pop_message_commit).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mEditView != null) {
								if (TextUtils.isEmpty(mEditView.getText().toString())) {
									Helper.showToast(ResultActivity.this, "写点评论吧");
								} else {
									// The dialog closes as soon as the request is sent; the
									// outcome is then reported by a toast on failure or an alert
									// on success.
									mRuleDialog.dismiss();
									ApiRequest apiRequest = new ApiRequest<BaseBean>(ResultActivity.this) {
										@Override
										protected void onFail(int code, String message) {
											super.onFail(code, message);
											Helper.showToast(ResultActivity.this, message);
											login(code);
										}

										@Override
										protected void onSuccesse(BaseBean responseData) {
											super.onSuccesse(responseData);
                                            MessageEvent event = new MessageEvent();
                                            event.type = 1;
                                            EventBus.getDefault().post(event);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
                                            builder.setMessage("感谢您提的宝贵意见");
                                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();
										}
									};

									AjaxParams params = new AjaxParams();
									params.put("uid", mSp.getString("uid", "0"));
									params.put("status", id == R.id.message_bottom_bad ? "3" : "2");
									// A bad rating sends its text as reportMsg and a common one as
									// boringMsg, with status "3" or "2" to match.
									params.put(id == R.id.message_bottom_bad ? "reportMsg" : "boringMsg", mEditView.getText().toString());
									params.put("productId", mProductId);

									apiRequest.callApi("manners", params);
								}
							}
						}
					});
					// Builds one tappable chip per phrase; tapping replaces the whole comment text
					// with that phrase rather than appending to it.
					for (int i=0; i < mPhrases.length; i++) {
						TextView phraseView = new TextView(this);
						phraseView.setBackgroundResource(R.drawable.eva);
						phraseView.setGravity(Gravity.CENTER);
						phraseView.setPadding(Helper.dpToPx(5, this), Helper.dpToPx(2, this), Helper.dpToPx(5, this), Helper.dpToPx(2, this));
						phraseView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_s));
						phraseView.setTextColor(Color.parseColor("#7E7E7E"));
						phraseView.setText(mPhrases[i]);
						phraseView.setTag(i);
						phraseView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mEditView.setText(mPhrases[(int)view.getTag()]);
							}
						});
						flowLayout.addView(phraseView);
					}
					// A fresh dialog is built on every tap and stored in mRuleDialog so the commit
					// handler can dismiss it; it spans the screen width and sits at the bottom.
					mRuleDialog = new Dialog(this, R.style.message_dialog);
					mRuleDialog.setCancelable(true);
					mRuleDialog.setCanceledOnTouchOutside(true);
					mRuleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					mRuleDialog.setContentView(view, new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.MATCH_PARENT));
					Window win = mRuleDialog.getWindow();
					win.setGravity(Gravity.BOTTOM);
					mRuleDialog.show();
				}
				break;
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports RESULT_CANCELED to the caller and finishes.
		toback();
	}

	private void toback(){
		setResult(RESULT_CANCELED);
		finish();
	}

}
