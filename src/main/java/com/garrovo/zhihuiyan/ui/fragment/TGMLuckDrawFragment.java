/*
 * Shows a single draw button. A tap reads the stored uid and either sends the user to login or
 * posts a sweepstakes request carrying that uid. On success the whole reply and its GM value are
 * passed to the prize screen; on failure the failure text is shown as a toast. Nothing is cached
 * between taps, so each tap sends a new request.
 */
package com.garrovo.zhihuiyan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.GetSweepstake;
import com.garrovo.zhihuiyan.ui.activity.LoginActivity;
import com.garrovo.zhihuiyan.ui.activity.TGMResultActivity;
import com.garrovo.zhihuiyan.util.ApiRequest;
import com.garrovo.zhihuiyan.util.Helper;

import net.tsz.afinal.http.AjaxParams;

/**
 * 抽奖
 * A logged-in user draws once per tap; the prize opens in TGMResultActivity.
 */
public class TGMLuckDrawFragment extends BaseFragment implements View.OnClickListener {

    private View mMainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to container, because the fragment manager
        // adds the returned view itself.
        mMainView = inflater.inflate(R.layout.fragment_luck_draw, null, false);
        mMainView.findViewById(R.id.btn_draw).setOnClickListener(this);
        return mMainView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_draw:
                // An empty uid means not logged in; this opens login and sends nothing.
                if (TextUtils.isEmpty(mSp.getString("uid", ""))) {
                    Helper.showToast(getActivity(), "你需要先登录才能执行该操作");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    AjaxParams params = new AjaxParams();
                    // The uid is read again from the same "user" preferences that the login check
                    // above just tested.
                    params.put("uid", mSp.getString("uid", ""));
                    // Only onSuccesse and onFail are overridden. Each calls super first, so
                    // ApiRequest's own handling still runs before the screen change or toast.
                    new ApiRequest<GetSweepstake>(mActivity) {
                        @Override
                        protected void onSuccesse(GetSweepstake responseData) {
                            super.onSuccesse(responseData);
                            // Same extras as CashCouponActivity: the prize and its GM under "code".
                            Intent intent = new Intent(mActivity, TGMResultActivity.class);
                            // The reply goes whole as a Serializable extra, and its GM value also
                            // goes separately under "code".
                            intent.putExtra("GetSweepstake", responseData);
                            intent.putExtra("code", responseData.getData().getGM());
                            mActivity.startActivity(intent);
                        }

                        @Override
                        protected void onFail(int code, String message) {
                            super.onFail(code, message);
                            // No retry is made; the user must tap again to send a new request.
                            Helper.showToast(mActivity, message);
                        }
                    }.callApi(1, "sweepstakes", params);
                }
                break;
        }
    }
}
