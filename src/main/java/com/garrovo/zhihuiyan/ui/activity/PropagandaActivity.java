/*
 * Promotions screen with two pages: a ViewPager holds a lottery fragment on each page, and a left
 * and a right text tab switch between them. Tab clicks and page swipes both keep the two tabs'
 * selected states in step with the current page. The left tab starts selected, to match the
 * pager's first page.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.ui.fragment.TGMLuckDrawFragment;

/**
 * 宣传优惠
 */
public class PropagandaActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mViewPager;
    private TextView mLeftTab;
    private TextView mRightTab;
    @Override
    protected void setContentViewLayout() {
        super.setContentViewLayout();
        setContentView(R.layout.activity_propaganda_offer);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();

        mLeftTab = findViewById(R.id.tv_left);
        mRightTab = findViewById(R.id.tv_right);
        mViewPager = findViewById(R.id.view_pager);
        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        // Left tab is preselected because the pager opens on page 0.
        findViewById(R.id.tv_left).setSelected(true);
        ((TextView)findViewById(R.id.title_text)).setText("宣传优惠");
        mViewPager.setAdapter(new LuckDrawPagerAdapter(getSupportFragmentManager(), this));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 selects the right tab; with two pages, that is page 1.
        if (position == 0){
            mLeftTab.setSelected(true);
            mRightTab.setSelected(false);
        }else {
            mRightTab.setSelected(true);
            mLeftTab.setSelected(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each position creates a separate TGMLuckDrawFragment with no arguments, so the two pages are
     * distinct instances of the same fragment.
     */
    class LuckDrawPagerAdapter extends FragmentStatePagerAdapter {
        Context mContext;
        public LuckDrawPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.mContext = context;
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment = null;
            switch (pos) {
                case 0:
                    fragment = Fragment.instantiate(mContext, TGMLuckDrawFragment.class.getName(), null);
                    break;
                case 1:
                    fragment = Fragment.instantiate(mContext, TGMLuckDrawFragment.class.getName(), null);
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the two tabs match a branch. setCurrentItem animates the move, and when the page
        // changes it also fires onPageSelected, which sets the same selected states again.
        if (v instanceof  TextView){
           if (v == mLeftTab){
               mLeftTab.setSelected(true);
               mRightTab.setSelected(false);
               mViewPager.setCurrentItem(0);
           }else if(v == mRightTab){
               mRightTab.setSelected(true);
               mLeftTab.setSelected(false);
               mViewPager.setCurrentItem(1);
           }
        }
    }
}
