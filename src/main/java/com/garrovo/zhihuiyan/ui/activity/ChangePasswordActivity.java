/*
 * Lets a signed-in user change their password. onAfterCreate binds the OK button and the three
 * input fields, and onClick checks the inputs in order before sending one request; a successful
 * reply closes the screen. The user id and phone number sent with the request come from the
 * preferences store mSp, under the keys that LoginActivity writes after a successful sign-in.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.BaseBean;
import com.garrovo.zhihuiyan.util.ApiRequest;
import com.garrovo.zhihuiyan.util.Helper;

import net.tsz.afinal.http.AjaxParams;

/**
 * 修改密码
 *
 **/
public class ChangePasswordActivity extends BaseActivity {

    /**
     * These are bound in onAfterCreate from the ids text, text1 and text2, so they stay null until
     * then.
     */
    private EditText mOldPwdView;
    private EditText mNewPwdView;
    private EditText mConfirmPwdView;

    @Override
    protected void setContentViewLayout() {
        super.setContentViewLayout();
        setContentView(R.layout.activity_changepwd);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        setShowBackBtn(View.VISIBLE);
        setActionBarTitle("修改密码");

        findViewById(R.id.ok).setOnClickListener(this);
        mOldPwdView = findViewById(R.id.text);
        mNewPwdView = findViewById(R.id.text1);
        mConfirmPwdView = findViewById(R.id.text2);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ok:
                // The checks run in a fixed order and stop at the first failure, so only one toast
                // appears; if both the old and new passwords are empty, only the old one is
                // reported. Whitespace counts as input, since nothing is trimmed.
                if (TextUtils.isEmpty(mOldPwdView.getText().toString())) {
                    Helper.showToast(this, "请输入原密码");
                    return;
                }
                if (TextUtils.isEmpty(mNewPwdView.getText().toString())) {
                    Helper.showToast(this, "请输入新密码");
                    return;
                }
                if (TextUtils.isEmpty(mConfirmPwdView.getText().toString())) {
                    Helper.showToast(this, "请输入确认密码");
                    return;
                }
                // Confirm is compared with new as an exact, case-sensitive string match.
                if (!mConfirmPwdView.getText().toString().equals(mNewPwdView.getText().toString())) {
                    Helper.showToast(this, "密码不一致");
                    return;
                }

                AjaxParams params = new AjaxParams();
                // If no sign-in has stored these keys, both values are sent as empty strings.
                params.put("uid", mSp.getString("uid", ""));
                params.put("mobile", mSp.getString("phone", ""));
                params.put("oldPassword", mOldPwdView.getText().toString());
                params.put("newPassword", mNewPwdView.getText().toString());

                ApiRequest<BaseBean> apiRequest = new ApiRequest<BaseBean>(this) {
                    @Override
                    protected void onSuccesse(BaseBean responseData) {
                        super.onSuccesse(responseData);
                        Helper.showToast(ChangePasswordActivity.this, responseData.msg);
                        // finish() runs only on success; on failure the screen stays open and
                        // keeps the typed values.
                        finish();
                    }

                    @Override
                    protected void onFail(int code, String message) {
                        super.onFail(code, message);
                        Helper.showToast(ChangePasswordActivity.this, message);
                    }
                };
                apiRequest.callApi(2, "users/secrets", params,this,null);
                break;
        }
    }

}
