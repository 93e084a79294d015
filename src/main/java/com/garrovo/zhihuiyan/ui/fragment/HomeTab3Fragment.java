/*
 * Ranking tab with two label tabs above a two-page ViewPager. Both pages are LikeFragment
 * instances from the child fragment manager: page 0 gets no arguments, page 1 gets "type" set to
 * 1. Clicking a label moves the pager, and swiping calls onPageSelected, which updates the labels,
 * so label selection follows the current page either way. The views are looked up in onCreateView
 * and the adapter is attached in onActivityCreated.
 */
package com.garrovo.zhihuiyan.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovo.zhihuiyan.R;

/**
 * 首页碎片3
 */
public class HomeTab3Fragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private View mMainView;

    /**
     * mSatisfiedTab stands for page 0 and mComplaintTab for page 1. Every handler selects exactly
     * one of them.
     */
    private TextView mSatisfiedTab, mComplaintTab;

    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_home_tab3, null, false);
        mSatisfiedTab = mMainView.findViewById(R.id.rank_satisfied);
        mComplaintTab = mMainView.findViewById(R.id.rank_complaint);
        mViewPager = mMainView.findViewById(R.id.rank_pager);
        // These are the same views held in mSatisfiedTab and mComplaintTab, which onClick compares
        // by identity.
        mMainView.findViewById(R.id.rank_satisfied).setOnClickListener(this);
        mMainView.findViewById(R.id.rank_complaint).setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        return mMainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager opens on page 0, so the satisfied label starts selected to match it.
        mMainView.findViewById(R.id.rank_satisfied).setSelected(true);
        ((TextView) mMainView.findViewById(R.id.title))
                .setText("排行榜");

        // The child fragment manager is used because the pages are nested inside this fragment;
        // FragmentStatePagerAdapter keeps only saved state for pages that scroll away.
        mViewPager.setAdapter(new RankPagerAdapter(getChildFragmentManager(), getActivity()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is treated as page 1, which fits the fixed count of 2.
        if (position == 0) {
            mSatisfiedTab.setSelected(true);
            mComplaintTab.setSelected(false);
        } else {
            mComplaintTab.setSelected(true);
            mSatisfiedTab.setSelected(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class RankPagerAdapter extends FragmentStatePagerAdapter {
        Context mContext;

        public RankPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.mContext = context;
        }

        @Override
        public Fragment getItem(int pos) {
            // Stays null for positions other than 0 and 1; the pager never asks for them because
            // getCount returns 2.
            Fragment f = null;
            switch (pos) {
                case 0:
                    // Fragment.instantiate builds the fragment by class name and attaches the
                    // given bundle, here none.
                    f = Fragment.instantiate(mContext, LikeFragment.class.getName(),
                            null);
                    break;
                case 1:
                    Bundle bundle = new Bundle();
                    // Page 1 differs from page 0 only by this "type" argument.
                    bundle.putInt("type", 1);
                    f = Fragment.instantiate(mContext, LikeFragment.class.getName(),
                            bundle);
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the two labels have this listener, so any TextView other than mSatisfiedTab selects
        // page 1.
        if (v instanceof TextView) {
            if (v == mSatisfiedTab) {
                mSatisfiedTab.setSelected(true);
                mComplaintTab.setSelected(false);
                // When the page actually changes, ViewPager also calls onPageSelected, which sets
                // the same selection again.
                mViewPager.setCurrentItem(0);
            } else {
                mComplaintTab.setSelected(true);
                mSatisfiedTab.setSelected(false);
                mViewPager.setCurrentItem(1);
            }
        }
    }
}
