/*
 * Signs a user in with a phone number and password, and links to registration and password
 * recovery, both served by RegisterActivity. On success, the reply's user id, avatar and nickname
 * are saved to the preferences store mSp along with the entered phone number. An EventBus message
 * of type 3 is then posted and the screen closes. On failure, the server message is shown and the
 * screen stays open. ChangePasswordActivity later reads the uid and phone keys written here.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.MessageEvent;
import com.garrovo.zhihuiyan.entity.UsersLogin;
import com.garrovo.zhihuiyan.util.ApiRequest;
import com.garrovo.zhihuiyan.util.Helper;

import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.EventBus;

/**
 * 登陆
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneView;
    private EditText mPwdView;

    @Override
    protected void setContentViewLayout() {
        super.setContentViewLayout();
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        setShowBackBtn(View.VISIBLE);
        setActionBarTitle("登陆");

        // The signup view is made visible and relabelled here, so it serves as the register button
        // on this screen.
        findViewById(R.id.signup).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.signup)).setText("注册");
        findViewById(R.id.signup).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
        mPhoneView = findViewById(R.id.phone);
        mPwdView = findViewById(R.id.pwd);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.signup:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.submit:
                // The phone is checked before the password, and only the first missing value is
                // reported; input is neither trimmed nor checked for format.
                if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
                    Helper.showToast(this, "请输入手机号码");
                    return;
                }
                if (TextUtils.isEmpty(mPwdView.getText().toString())) {
                    Helper.showToast(this, "请输入密码");
                    return;
                }
                // The keyboard is closed before the request goes out.
                Helper.hideSoftInputFromWindow(this, mPhoneView);
                AjaxParams params = new AjaxParams();
                params.put("mobile", mPhoneView.getText().toString());
                params.put("password", mPwdView.getText().toString());

                ApiRequest<UsersLogin> apiRequest = new ApiRequest<UsersLogin>(this) {
                    @Override
                    protected void onSuccesse(UsersLogin responseData) {
                        super.onSuccesse(responseData);
                        // Each key is written with its own commit, so every value is stored
                        // synchronously before the event is posted and the screen finishes.
                        mSp.edit().putString("uid", responseData.getData().getUid()).commit();
                        // The stored phone number is the one typed, read from the field when the
                        // reply arrives, not a value from the reply.
                        mSp.edit().putString("phone", mPhoneView.getText().toString()).commit();
                        // The password itself is not kept on the phone; the key stays blank.
                        mSp.edit().putString("pwd", "").commit();
                        mSp.edit().putString("head", responseData.getData().getHeaderImg()).commit();
                        mSp.edit().putString("name", responseData.getData().getNickName()).commit();
                        Helper.showToast(LoginActivity.this, responseData.msg);

                        MessageEvent message = new MessageEvent();
                        message.type = 3;
                        EventBus.getDefault().post(message);
                        finish();
                    }

                    @Override
                    protected void onFail(int code, String message) {
                        super.onFail(code, message);
                        Helper.showToast(LoginActivity.this, message);
                    }
                };
                apiRequest.callApi(0, "users", params,this,"登录中...");
                break;
            case R.id.forget:
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // RegisterActivity is opened here with the extra type set to 1, while the signup
                // button starts it with no extras.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;

        }
    }
}
