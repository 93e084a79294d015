/*
 * Placeholder screen that shows only a title: it loads an empty layout and puts the intent's
 * "title" extra in the title view.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.widget.TextView;

import com.garrovo.zhihuiyan.R;

/**
 * 啥都没显示,只显示标题,方便你快速添加页面
 * 复制本类为模版
 *
 */
public class NullActivity extends BaseActivity {

	@Override
	protected void setContentViewLayout() {
		super.setContentViewLayout();
		setContentView(R.layout.activity_null);
	}

	@Override
	protected void onAfterCreate() {
		super.onAfterCreate();
		((TextView)findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
	}

}
