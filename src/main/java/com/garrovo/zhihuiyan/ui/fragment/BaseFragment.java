package com.garrovo.zhihuiyan.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

/**
 * Base for fragments. mActivity and mSp are set in onAttach, before onCreateView and
 * onActivityCreated run.
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;
    /**
     * The same "user" preferences BaseActivity uses (uid, phone, pwd, head, name).
     */
    protected SharedPreferences mSp;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mSp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Same as BaseActivity.checkUrl: adds "http://" unless the address already starts with http.
     */
    public String checkUrl(String url) {
        return url.startsWith("http") ? url : "http://" + url;
    }
}
