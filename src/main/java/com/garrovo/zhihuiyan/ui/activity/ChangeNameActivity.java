/*
 * Lets the user change their nickname. The header's R.id.tel view is turned into a save button.
 * Clicking it with a non-empty field sends nickName and uid to the "users" endpoint through
 * ApiRequest. On success the name is stored under "name" in the shared preferences, the server
 * message is shown, and the screen closes with RESULT_OK so the caller can refresh. On failure
 * only the server message is shown.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.BaseBean;
import com.garrovo.zhihuiyan.util.ApiRequest;
import com.garrovo.zhihuiyan.util.Helper;

import net.tsz.afinal.http.AjaxParams;

public class ChangeNameActivity extends BaseActivity {
    @Override
    protected void setContentViewLayout() {
        super.setContentViewLayout();
        setContentView(R.layout.activity_change_name);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        setShowBackBtn(View.VISIBLE);
        setActionBarTitle("修改昵称");
        // The header's tel view is reused as the save button and is shown only on this screen.
        findViewById(R.id.tel).setVisibility(View.VISIBLE);
        findViewById(R.id.tel).setOnClickListener(this);
        ((TextView) findViewById(R.id.tel)).setText("保存");
        ((EditText) findViewById(R.id.text)).setHint("新昵称");
    }

    @Override
    public void onClick(View view) {
        // Calling super first keeps the back button closing the screen.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tel:
                // TextUtils.isEmpty only rejects zero length, so a name made only of spaces is
                // still sent.
                if (TextUtils.isEmpty(((EditText) findViewById(R.id.text)).getText().toString())){
                    Helper.showToast(this,"昵称不能为空");
                    return;
                }
                ApiRequest<BaseBean> apiRequest = new ApiRequest<BaseBean>(this) {
                    @Override
                    protected void onSuccesse(BaseBean responseData) {
                        super.onSuccesse(responseData);
                        // The stored name is read from the field again when the response arrives,
                        // not when save was pressed.
                        mSp.edit().putString("name", ((EditText) ChangeNameActivity.this.findViewById(R.id.text)).getText().toString()).commit();
                        Helper.showToast(ChangeNameActivity.this, responseData.msg);
                        // RESULT_OK lets the caller know it should reload the nickname.
                        ChangeNameActivity.this.setResult(RESULT_OK);
                        ChangeNameActivity.this.finish();

                    }

                    @Override
                    protected void onFail(int code, String message) {
                        super.onFail(code, message);
                        Helper.showToast(ChangeNameActivity.this, message);
                    }
                };
                AjaxParams params=new AjaxParams();
                params.put("nickName", ((EditText) findViewById(R.id.text)).getText().toString());
                params.put("uid", mSp.getString("uid", ""));
                apiRequest.callApi(2,"users",params,this,"保存中...");
                break;
        }
    }
}
