/*
 * Feeds a view pager with one page per trace tab: a leading "default" tab whose label comes from
 * resources, followed by every tab the result bean carries. Each page is a new TraceItemFragment
 * whose arguments carry its position, the bean's content and food name, and its tab name. A static
 * map lets pages store and read text by tab name; it is shared by all adapter instances and
 * emptied whenever a new adapter is built.
 */
package com.garrovo.zhihuiyan.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garrovo.android.ResultBean;
import com.garrovo.android.TabBean;
import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.ui.fragment.TraceItemFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class TraceAdapter extends FragmentPagerAdapter {
    private ArrayList<TabBean> data = new ArrayList<>();
    private ResultBean mBean;

    /**
     * Static, so one map serves every adapter and page; a second put for the same tab name
     * replaces the first, and getCache returns null for a name never stored.
     */
    private static HashMap<String, String> cache = new HashMap<>();

    public static void setCache(String tabName, String content) {
        cache.put(tabName, content);
    }

    public static String getCache(String tabName) {
        return cache.get(tabName);
    }

    private Fragment fragment;

    public TraceAdapter(FragmentManager fm, ResultBean result, Context context) {
        super(fm);
        // Emptying the shared map here keeps text stored for an earlier result's tabs from being
        // read back by pages of this result that use the same tab names.
        cache.clear();

        mBean = result;
        // The default tab always takes position 0, so position n above 0 shows result tab n-1; two
        // result tabs give a count of 3.
        data.add(new TabBean("default", context.getString(R.string.trace_tab_default)));
        if (result.getTabs() != null) {
            data.addAll(result.getTabs());
        }
    }

    private HashMap<String, Fragment> fragments = new HashMap<>();

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet, so
        // the bundle is built once per page.
        fragment = new TraceItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", Integer.toString(position));
        bundle.putString("content", mBean.getContent());
        bundle.putString("foodName", mBean.getFoodname());
        bundle.putString("tabName", data.get(position).getTab());
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(position).getValue();
    }
}
