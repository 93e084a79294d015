/*
 * A FrameLayout that builds its own spinner. The constructor adds one wrap-content ProgressBar,
 * centred by gravity. setProgressShow then switches the visibility of the whole layout, so the
 * spinner never has to be handled on its own.
 */
package com.garrovo.zhihuiyan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载中
 * A layout holding one centred ProgressBar; setProgressShow shows or hides the whole layout.
 */
public class LoadingLayout extends FrameLayout {

    public LoadingLayout(Context context) {
        // Chaining to the two-argument constructor keeps the spinner setup in one place; a null
        // AttributeSet means no XML attributes.
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(progressBar, params);
    }

    public void setProgressShow(boolean show) {
        // GONE rather than INVISIBLE, so a hidden layout takes no room in its parent.
        setVisibility(show ? VISIBLE : GONE);
    }
}
