/*
 * Builds a horizontally scrolling row of text tabs that mirrors a ViewPager and keeps the two in
 * step. setViewPager reads the adapter once and creates one TextView per page, each with a click
 * listener that turns the pager. It also registers a page-change listener that calls selectTab.
 * selectTab recolours every tab and scrolls the chosen one to the strip's start. mTabsContainer is
 * the scroll view's only child and holds the tabs in page order, so a child's index equals its
 * page position. The tab count and titles are those of the adapter at the time setViewPager runs.
 */
package com.garrovo.zhihuiyan.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovo.zhihuiyan.util.Helper;

/**
 * 标签栏
 * One tab per pager page, titled by the adapter's getPageTitle. Tapping a tab turns the pager, and
 * turning the pager selects the tab.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    private int mTextColor = Color.parseColor("#7E7E7E");
    private int mSelectedTextColor = Color.parseColor("#FF6600");

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to the strip's width when the tabs together are
        // narrower than the strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The pager must already have its adapter.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Clearing first lets setViewPager be called again without doubling the tabs; the adapter
        // must already be set, or the next line has nothing to read.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = Helper.dpToPx(12, getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the loop index, so each anonymous click listener captures its own
            // page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Selects the tab for the page the pager is already on, because onPageSelected is only
        // called on later page changes.
        selectTab(pager.getCurrentItem());
    }

    /**
     * Marks the tab at position selected in its own colour, clears the others, and scrolls it into
     * view.
     */
    private void selectTab(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // The selected state is set together with the colour, so isSelected and the highlight
            // always agree on the same tab.
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? mSelectedTextColor : mTextColor);
        }
        // getChildAt gives null for a position with no tab, such as -1 or any position when there
        // are no pages, hence the check; scrolling to the tab's left edge puts it at the strip's
        // start, limited by the scroll range.
        View current = mTabsContainer.getChildAt(position);
        if (current != null) {
            smoothScrollTo(current.getLeft(), 0);
        }
    }
}
