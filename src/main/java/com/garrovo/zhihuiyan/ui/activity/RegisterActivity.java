/*
 * Drives one screen for two flows, registration and password recovery, chosen by the int extra
 * "type" (0 registers, any other value recovers). The user first requests an SMS code. A
 * successful reply stores the server's verification data in mData, disables the code button and
 * starts a 60-second countdown. Submit then validates the fields and sends phone, password, code
 * and the stored verifyId to an endpoint picked by the mode, closing the screen on success.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.BaseBean;
import com.garrovo.zhihuiyan.entity.Smscodes;
import com.garrovo.zhihuiyan.util.ApiRequest;
import com.garrovo.zhihuiyan.util.Helper;

import net.tsz.afinal.http.AjaxParams;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity {

    /**
     * Replaced only by a successful SMS code request; submit refuses to send until its verifyId is
     * non-empty, which ties submission to an earlier code request.
     */
    private Smscodes.SmscodesData mData = new Smscodes.SmscodesData();
    private EditText mPhoneView;
    private EditText mCodeView;
    private EditText mPwdView;
    /**
     * 0 means registration; every other value is treated as password recovery throughout the
     * class.
     */
    private int mType = 0;
    private MyCount mCount = null;

    @Override
    protected void setContentViewLayout() {
        super.setContentViewLayout();
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        mType = getIntent().getIntExtra("type", 0);
        setShowBackBtn(View.VISIBLE);
        setActionBarTitle( mType == 0 ? "注册" : "找回密码");

        // The header's right text reads "登陆" and only closes this screen, returning to whatever
        // started it.
        findViewById(R.id.head_right_text).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.head_right_text)).setText("登陆");

        ((TextView) findViewById(R.id.activity_register_submit)).setText(mType == 0 ?
                "注 册" : "确 定");

        findViewById(R.id.head_right_text).setOnClickListener(this);
        findViewById(R.id.activity_register_getcode).setOnClickListener(this);
        findViewById(R.id.activity_register_submit).setOnClickListener(this);

        mPhoneView = findViewById(R.id.activity_register_phone);
        mCodeView = findViewById(R.id.activity_register_code);
        mPwdView = findViewById(R.id.activity_register_pwd);

        // 60000 ms in steps of 1000 ms gives 60 ticks on the get-code button; created once here
        // and started by each successful code request.
        mCount = new MyCount(60000, 1000, findViewById(R.id.activity_register_getcode));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.head_right_text:
                finish();
                break;

            // A code request sends type "1" for registration and "2" for recovery, so the server
            // can tell the two flows apart.
            case R.id.activity_register_getcode:
                if (TextUtils.isEmpty(mPhoneView.getText().toString())){
                    Helper.showToast(this, "请输入手机号码");
                } else {
                    Helper.hideSoftInputFromWindow(this, mPhoneView);
                    AjaxParams params  = new AjaxParams();
                    params.put("mobile", mPhoneView.getText().toString());
                    params.put("type", mType == 0 ? "1" : "2");

                    new ApiRequest<Smscodes>(this) {
                        @Override
                        protected void onSuccesse(Smscodes responseData) {
                            super.onSuccesse(responseData);
                            mData = responseData.getData();
                            // The button stays disabled until MyCount.onFinish re-enables it,
                            // which blocks repeat requests during the 60 s.
                            mCount.start();
                            findViewById(R.id.activity_register_getcode).setEnabled(false);
                        }

                        @Override
                        protected void onFail(int code, String message) {
                            super.onFail(code, message);
                            Helper.showToast(RegisterActivity.this, message);
                        }
                    }.callApi("smscodes",  params,this, null);
                }
                break;
            // Checks run in a fixed order (phone, code, verifyId, password), and only the first
            // failing one is shown as a toast.
            case R.id.activity_register_submit:
                if (TextUtils.isEmpty(mPhoneView.getText().toString())){
                    Helper.showToast(this, "请输入手机号码");
                } else if (TextUtils.isEmpty(mCodeView.getText().toString())){
                    Helper.showToast(this, "请输入验证码");
                } else if (mData == null || TextUtils.isEmpty(mData.getVerifyId())) {
                    Helper.showToast(this, "请获取验证码");
                } else if (TextUtils.isEmpty(mPwdView.getText().toString())){
                    Helper.showToast(this, "请输入密码");
                } else {
                    Helper.hideSoftInputFromWindow(this, mPhoneView);
                    AjaxParams params  = new AjaxParams();
                    params.put("mobile", mPhoneView.getText().toString());
                    // The password field is sent as "password" when registering and as
                    // "rePassword" when recovering.
                    params.put(mType == 0 ? "password" : "rePassword", mPwdView.getText().toString());
                    params.put("verifyCode", mCodeView.getText().toString());
                    params.put("verifyId", mData.getVerifyId());
                    // The request goes to "users" with first argument 1 when registering, or to
                    // "users/secrets" with 2 when recovering; only registration shows the "注册中..."
                    // loading text.
                    new ApiRequest<BaseBean>(this) {
                        @Override
                        protected void onSuccesse(BaseBean responseData) {
                            super.onSuccesse(responseData);
                            Helper.showToast(RegisterActivity.this, responseData.getMsg());
                            RegisterActivity.this.finish();
                        }

                        @Override
                        protected void onFail(int code, String message) {
                            super.onFail(code, message);
                            Helper.showToast(RegisterActivity.this, message);
                        }
                    }.callApi(mType == 0 ? 1 : 2 , mType == 0 ? "users" : "users/secrets", params, this, mType == 0 ? "注册中..." : null);
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // The countdown would otherwise keep running and hold the button after the screen closes.
        mCount.cancel();
        super.onDestroy();
    }

    /**
     * Countdown bound to the get-code view: each tick writes the remaining whole seconds, and
     * finishing restores it as a clickable "重新获取" button.
     */
    class MyCount extends CountDownTimer {
        private TextView editText;
        public MyCount(long millisInFuture, long countDownInterval, TextView editText) {
            super(millisInFuture, countDownInterval);
            this.editText = editText;
        }

        @Override
        public void onFinish() {
            if (editText != null) {
                editText.setEnabled(true);
                editText.setText("重新获取");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (editText != null) {
                // Integer division truncates, so 59400 ms left shows "59s".
                editText.setText(millisUntilFinished / 1000 + "s");
            }
        }
    }
}
