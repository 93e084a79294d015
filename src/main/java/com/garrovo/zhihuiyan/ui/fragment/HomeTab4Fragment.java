/*
 * "My" tab showing the user's login state, avatar and name from the shared preferences mSp, with
 * rows that open account screens. onActivityCreated wires six row clicks, registers with EventBus
 * and fills the views; onDestroyView unregisters. initViewData runs again when an event of type 3
 * arrives or when the profile editor started with request code 10002 returns RESULT_OK. An empty
 * "uid" is treated as logged out: the profile and password rows then send the user to
 * LoginActivity, and the coupon row also shows a toast first.
 */
package com.garrovo.zhihuiyan.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.MessageEvent;
import com.garrovo.zhihuiyan.ui.activity.AboutActivity;
import com.garrovo.zhihuiyan.ui.activity.CashCouponActivity;
import com.garrovo.zhihuiyan.ui.activity.ChangePasswordActivity;
import com.garrovo.zhihuiyan.ui.activity.LoginActivity;
import com.garrovo.zhihuiyan.ui.activity.ModifyDataActivity;
import com.garrovo.zhihuiyan.ui.activity.NullActivity;
import com.garrovo.zhihuiyan.util.Helper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页碎片4
 */
public class HomeTab4Fragment extends BaseFragment implements View.OnClickListener {
    private View mMainView;

    private SimpleDraweeView mHeadView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_home_tab4, null, false);
        // Kept in a field because initViewData, called again after events and results, sets its
        // placeholder and image.
        mHeadView = mMainView.findViewById(R.id.user_head);
        return mMainView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered once the views exist and unregistered in onDestroyView, so events only reach
        // this fragment while mMainView is valid for initViewData.
        EventBus.getDefault().register(this);
        ((TextView) mMainView.findViewById(R.id.title))
                .setText("我的");
        mMainView.findViewById(R.id.user_layout).setOnClickListener(this);
        mMainView.findViewById(R.id.coupon_layout).setOnClickListener(this);
        mMainView.findViewById(R.id.integral_layout).setOnClickListener(this);
        mMainView.findViewById(R.id.modify_pwd_layout).setOnClickListener(this);
        mMainView.findViewById(R.id.clear_cache_layout).setOnClickListener(this);
        mMainView.findViewById(R.id.about_layout).setOnClickListener(this);
        initViewData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理EventBus传值
     */
    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        // Only type 3 refreshes the view; every other MessageEvent type is ignored here.
        if (event.type == 3) {
            initViewData();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.user_layout:

                // Logged out opens login directly; logged in opens the profile editor with request
                // code 10002, which onActivityResult answers by reloading the views.
                if (TextUtils.isEmpty(mSp.getString("uid",""))) {
                    startActivity(new Intent(getActivity(),
                            LoginActivity.class));
                }else{
                    startActivityForResult(new Intent(getActivity(),
                            ModifyDataActivity.class), 10002);
                }

                break;
            case R.id.coupon_layout:
                if (TextUtils.isEmpty(mSp.getString("uid",""))) {
                    Helper.showToast(getActivity(), "你需要先登录才能执行该操作");
                    startActivity(new Intent(getActivity(),
                            LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(),
                            CashCouponActivity.class));
                }
                break;
            case R.id.integral_layout:
                // Points has no screen of its own; it opens NullActivity with just a title.
                intent = new Intent(getActivity(), NullActivity.class);
                intent.putExtra("title", "积分");
                startActivity(intent);
                break;
            case R.id.modify_pwd_layout:
                if (TextUtils.isEmpty(mSp.getString("uid", ""))) {
                    Helper.showToast(getActivity(), "你需要先登录才能执行该操作");
                    // Request code 10001 has no case in onActivityResult, so returning from this
                    // login does not call initViewData through that path.
                    startActivityForResult(new Intent(getActivity(),
                            LoginActivity.class), 10001);
                } else {
                    startActivity(new Intent(getActivity(),
                            ChangePasswordActivity.class));
                }
                break;
            case R.id.clear_cache_layout:
                // Asks for confirmation first; the negative button has no listener, so it just
                // closes the dialog.
                new AlertDialog.Builder(getActivity()).setTitle("提示")
                        .setMessage("确定清除缓存？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears Fresco's image caches; the success toast appears 500 ms later.
                                Fresco.getImagePipeline().clearCaches();
                                // The Handler is created on the main thread here, so the delayed
                                // toast also runs there.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        Helper.showToast(getActivity(), "清除成功");
                                    }
                                }, 500);
                            }
                        })
                        .setNegativeButton("取消", null).show();
                break;
            case R.id.about_layout:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling the profile editor leaves the
        // views as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10002:
                    initViewData();
                    break;
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initViewData() {
        // Shows the profile label only when both "phone" and "uid" are non-empty; either one
        // missing counts as not logged in.
        if (!TextUtils.isEmpty(mSp.getString("phone",""))&&!TextUtils.isEmpty(mSp.getString("uid",""))) {
            ((TextView) mMainView.findViewById(R.id.login_state))
                    .setText("个人资料");
        }else{
            ((TextView) mMainView.findViewById(R.id.login_state))
                    .setText("未登录");
        }
        // The default head image is set before the URI so it shows while the picture loads or when
        // none can be loaded.
        mHeadView.getHierarchy().setPlaceholderImage(R.mipmap.ic_default_head);
        mHeadView.setImageURI(Uri.parse(mSp.getString("head","")));
        ((TextView) mMainView.findViewById(R.id.user_name))
                .setText(mSp.getString("name", ""));
    }

}
