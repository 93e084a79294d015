/*
 * Shows the about screen: it fills the base class's layout hook with its own layout, then shows
 * the back button and sets the header title.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.view.View;

import com.garrovo.zhihuiyan.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void setContentViewLayout() {
        super.setContentViewLayout();
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        setShowBackBtn(View.VISIBLE);
        setActionBarTitle("关于我们");

    }
}
