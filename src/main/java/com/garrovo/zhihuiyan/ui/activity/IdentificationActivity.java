/*
 * Shows a paged, pull-to-refresh list of marks, each row an image and a title; tapping a mark
 * opens its link in WebviewActivity. request asks for ten items per page. A refresh resets to page
 * 1 and replaces mData, while a load-more asks for the following page and appends to it. MyAdapter
 * reads mData directly, and each reply decides whether the RefreshLayout keeps its load listener.
 * The first page is requested from a task posted just after onAfterCreate.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.garrovo.zhihuiyan.entity.Identification;
import com.garrovo.zhihuiyan.util.ApiRequest;
import com.garrovo.zhihuiyan.util.Helper;
import com.garrovo.zhihuiyan.widget.RefreshLayout;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

/**
 * 标识管理
 *
 **/
public class IdentificationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, RefreshLayout.OnLoadListener {

    private RefreshLayout mRefreshLayout;
    private MyAdapter mAdapter;

    @Override
    protected void setContentViewLayout() {
        super.setContentViewLayout();
        setContentView(R.layout.activity_identification);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();

        ((TextView) findViewById(R.id.title)).setText("标识管理");


        mRefreshLayout = findViewById(R.id.listview);
        // Load-more is enabled from the start and only a reply removes it, whereas FreshActivity
        // attaches it only after the first full page.
        mRefreshLayout.setOnLoadListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.getListView().setOnItemClickListener(this);
        mAdapter = new MyAdapter();
        mRefreshLayout.setAdapter(mAdapter);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                request(true);
            }
        }, 10);
    }

    class ViewHolder {
        SimpleDraweeView imageView;
        TextView titleview;
    }

    /**
     * request, onItemClick and the adapter share this list. mPage is stepped back after a failed
     * load-more.
     */
    private ArrayList<Identification.IdentificationItem> mData = new ArrayList<>();
    private int mPage = 1;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so they are shifted to data indices; with one
        // header, position 3 maps to mData index 2. Positions at or past the end of mData, such as
        // a footer row, are ignored.
        int i = position - mRefreshLayout.getListView().getHeaderViewsCount();
        if (i < mData.size()) {
            Identification.IdentificationItem data = mData.get(i);
            Intent intent = new Intent(this, WebviewActivity.class);
            // WebviewActivity receives the link under the args_url key.
            intent.putExtra("args_url", data.getMarkLink());
            startActivity(intent);

        }
    }


    private void request(final boolean isDropDown) {
        AjaxParams params = new AjaxParams();
        params.put("pageLimit", "10");
        mPage = isDropDown ? 1 : (mPage + 1);
        params.put("pageNum", String.valueOf(mPage));

        new ApiRequest<Identification>(this) {
            @Override
            protected void onSuccesse(Identification responseData) {
                super.onSuccesse(responseData);
                if (isDropDown) {
                    mData.clear();
                }
                mData.addAll(responseData.getData());

                // Load-more stays on after any non-empty page, even a short one. It is switched
                // off only when a page comes back empty, and a later refresh with data turns it
                // back on.
                mRefreshLayout.setOnLoadListener(responseData.getData().size() == 0 ? null : IdentificationActivity.this);
                mRefreshLayout.refreshState();

            }

            @Override
            protected void onFail(int code, String message) {
                super.onFail(code, message);
                mRefreshLayout.refreshState();
                // Code 4000 turns load-more off without a toast; other codes show the server
                // message.
                if (code == 4000) {
                    mRefreshLayout.setOnLoadListener(null);
                } else {
                    // A failed load-more steps the page back, so the next one asks for it again.
                    if (!isDropDown) {
                        mPage--;
                    }
                    Helper.showToast(IdentificationActivity.this, message);
                }


            }
        }.callApi(0, "marks", params);

    }

    @Override
    public void onLoad() {
        request(false);
        // refreshState is called right after the request is started, and again in the request's
        // callbacks.
        mRefreshLayout.refreshState();
    }

    @Override
    public void onRefresh() {
        request(true);
        mRefreshLayout.refreshState();
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Identification.IdentificationItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Identification.IdentificationItem data = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                // Rows use holder views, so findViewById runs only when a row is first inflated;
                // every bind then sets the title and image from mData.
                convertView = LayoutInflater.from(IdentificationActivity.this).inflate(R.layout.item_listview_ecb, null, false);
                holder = new ViewHolder();
                holder.titleview = convertView.findViewById(R.id.title);
                holder.imageView = convertView.findViewById(R.id.rl1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleview.setText(data.getMarkTitle());
            holder.imageView.setImageURI(Uri.parse(data.getImage()));
            return convertView;
        }
    }

}
