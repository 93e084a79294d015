/*
 * News list tab with pull-to-refresh and load-more. request(isDropDown) calls the "infomations"
 * API for a page of 10 items; a refresh asks for page 1 and replaces mData, while load-more asks
 * for the next page and appends. MyAdapter reads mData directly, and a click on a row opens
 * WebviewActivity on that item's link. The first request starts 10 ms after onActivityCreated with
 * the refresh spinner already shown.
 */
package com.garrovo.zhihuiyan.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.Infomations;
import com.garrovo.zhihuiyan.entity.InfomationsItem;
import com.garrovo.zhihuiyan.ui.activity.WebviewActivity;
import com.garrovo.zhihuiyan.util.ApiRequest;
import com.garrovo.zhihuiyan.util.Helper;
import com.garrovo.zhihuiyan.widget.RefreshLayout;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

/**
 * 首页碎片2
 */
public class HomeTab2Fragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, RefreshLayout.OnLoadListener {

    private View mMainView;
    private RefreshLayout mRefreshLayout;
    private ArrayList<InfomationsItem> mData = new ArrayList<InfomationsItem>();
    /**
     * Number of the last page requested. After a refresh (page 1), two load-mores ask for pages 2
     * and 3; a failed load-more lowers it again.
     */
    private int mPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_home_tab2, null, false);
        mRefreshLayout = mMainView.findViewById(R.id.tab2_refresh);
        mRefreshLayout.setOnLoadListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        // Rows are clicked through the RefreshLayout's inner ListView, whose header rows shift
        // positions, handled in onItemClick.
        mRefreshLayout.getListView().setOnItemClickListener(this);
        return mMainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) mMainView.findViewById(R.id.title))
                .setText("资讯");
        mRefreshLayout.setAdapter(new MyAdapter());

        // Posted rather than run directly so setRefreshing and the first request happen on a later
        // pass of the main thread, after the view setup above has finished.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mRefreshLayout.setRefreshing(true);//写在主线程里,先显示出来
                request(true);
            }
        }, 10);
    }

    /**
     * isDropDown true means a refresh from page 1; false means load the next page.
     */
    private void request(final boolean isDropDown) {
        final AjaxParams params = new AjaxParams();
        params.put("pageLimit",10+"");
        // Sets the page before the call: a refresh resets to 1, load-more goes from mPage to
        // mPage+1, e.g. 3 becomes 4.
        mPage = isDropDown ? 1 : mPage + 1;
        params.put("pageNum",mPage+"");
        //实体数据类
        new ApiRequest<Infomations>(mActivity){
            @Override
            protected void onSuccesse(Infomations responseData){
                super.onSuccesse(responseData);
                // The list is emptied only once new data has arrived, so a failed refresh leaves
                // the old items visible.
                if (isDropDown)
                    mData.clear();
                mData.addAll(responseData.getData());
                // Load-more is turned off by a page that brings no items and turned back on by any
                // later success that brings items.
                mRefreshLayout
                        .setOnLoadListener(responseData.getData().size() == 0 ? null : HomeTab2Fragment.this);
                // Called on success and on failure, so the refresh and loading indicators are
                // reset either way.
                mRefreshLayout.refreshState();
            }
            @Override
            protected void onFail(int code,String message){
                super.onFail(code, message);
                mRefreshLayout.refreshState();
                // Failure code 4000 turns off load-more without a message. Any other code shows
                // the returned message as a toast, and a failed load-more steps the page back so
                // the next one asks for the same page again.
                if(code==4000){
                    mRefreshLayout
                            .setOnLoadListener(null);
                }else{
                    if (!isDropDown)
                        mPage--;
                    Helper.showToast(HomeTab2Fragment.this.getActivity(),message);
                }
            }

        }.callApi(0,"infomations",params);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Removes the header rows from the position; with one header, row 1 maps to mData index 0.
        // The range check then ignores taps on headers or rows past the data.
        position = position - mRefreshLayout.getListView().getHeaderViewsCount();
        if (position >= 0 && position < mData.size()) {
            InfomationsItem data = mData.get(position);
            Intent intent = new Intent(getActivity(), WebviewActivity.class);
            intent.putExtra("args_url", data.getInfoLink());
            startActivity(intent);
        }
    }

    @Override
    public void onLoad() {
        request(false);
    }

    @Override
    public void onRefresh() {
        request(true);
    }

    /**
     * Reads mData live with no copy of its own, so getCount and getItem always reflect the last
     * request's changes.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public InfomationsItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InfomationsItem data = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_listview_info, null, false);
                holder = new ViewHolder();
                holder.titleview = convertView.findViewById(R.id.title);
                holder.contentview = convertView.findViewById(R.id.info_content);
                holder.imageView = convertView.findViewById(R.id.info_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleview.setText(data.getInfoTitle());
            // Two tab characters indent the abstract's first line.
            holder.contentview.setText("\t\t" + data.getInfoAbstract());
            Uri uri = Uri.parse(data.getInfoPicsUrl());
            // SimpleDraweeView loads the picture from this URI asynchronously through Fresco.
            holder.imageView.setImageURI(uri);
            return convertView;
        }

    }

    /**
     * Caches the three views of one list row; getView stores it in the row's tag and reads it back
     * for recycled rows.
     */
    class ViewHolder {
        TextView titleview;
        TextView contentview;
        SimpleDraweeView imageView;
    }

}
