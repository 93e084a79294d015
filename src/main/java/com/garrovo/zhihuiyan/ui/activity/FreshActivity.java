/*
 * Shows a paged, pull-to-refresh list of fresh-food shops, two per row; tapping a shop's image
 * opens FreshDetailsActivity. request fetches ten items per page. A pull-down refresh resets to
 * page 1 and replaces mList, while a load-more asks for the next page and appends to it. The
 * adapter reads mList directly. After every reply, the RefreshLayout's load listener is attached
 * or removed, which decides whether another page can be requested. The first load starts from a
 * task posted just after onAfterCreate, and the loading indicator stays on until the first reply.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.FreshShops;
import com.garrovo.zhihuiyan.util.ApiRequest;
import com.garrovo.zhihuiyan.util.Helper;
import com.garrovo.zhihuiyan.widget.RefreshLayout;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

/**
 * 生鲜
 */
public class FreshActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, RefreshLayout.OnLoadListener {


    /**
     * request and the adapter share this list. mPage holds the page last asked for and is stepped
     * back when a load-more fails.
     */
    private ArrayList<FreshShops.FreshShopsItem> mList = new ArrayList<>();
    private RefreshLayout mRefreshLayout;
    private int mPage = 1;

    @Override
    protected void setContentViewLayout() {
        super.setContentViewLayout();
        setContentView(R.layout.activity_fresh);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        ((TextView) findViewById(R.id.title)).setText("生鲜电商");
        mRefreshLayout = findViewById(R.id.swipe_tab1);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setAdapter(new FreshShopsAdapter(this));
        // Posting the first load 10 ms later lets onAfterCreate return before the refresh spinner
        // is turned on and page 1 is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                request(true);
            }
        }, 10);
        mRefreshLayout.getListView().setOnItemClickListener(this);
        setLoadingShow(true);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    private void request(final boolean isDropDown) {
        AjaxParams params = new AjaxParams();
        params.put("pageLimit", "10");
        // A refresh always asks for page 1. A load-more advances the page before sending, so from
        // page 2 the next call sends pageNum 3.
        mPage = isDropDown ? 1 : (mPage + 1);
        params.put("pageNum", String.valueOf(mPage));

        new ApiRequest<FreshShops>(this) {
            @Override
            protected void onSuccesse(FreshShops responseData) {
                super.onSuccesse(responseData);
                if (isDropDown) {
                    mList.clear();
                }
                mList.addAll(responseData.getData());
                // Load-more stays enabled only after a full page of 10. A shorter page, for
                // example 7 items, removes the listener, and it comes back only when a later reply
                // returns a full page.
                mRefreshLayout.setOnLoadListener(responseData.getData().size() != 10 ? null : FreshActivity.this);
                mRefreshLayout.refreshState();
                setLoadingShow(false);

            }

            @Override
            protected void onFail(int code, String message) {
                super.onFail(code, message);
                mRefreshLayout.refreshState();
                setLoadingShow(false);

                // Code 4000 switches load-more off without a toast; any other code shows the
                // server message.
                if (code == 4000) {
                    mRefreshLayout.setOnLoadListener(null);
                } else {
                    // A failed load-more steps the page back, so the next one asks for it again.
                    if (!isDropDown) {
                        mPage--;
                    }
                    Helper.showToast(FreshActivity.this, message);
                }

            }
        }.callApi(0, "freshShops", params);
    }

    class FreshShopsAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public FreshShopsAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }


        @Override
        public int getCount() {
            // Each list row holds two items, so the row count is the item count halved and rounded
            // up: 5 items give 3 rows, 4 items give 2.
            return mList.size() % 2 == 0 ? mList.size() / 2 : mList.size() / 2 + 1;
        }

        /**
         * This returns the item total, not getCount's row total; getView uses it to tell whether a
         * row has a second item.
         */
        public int getReallyCount() {
            return mList.size();
        }

        @Override
        public FreshShops.FreshShopsItem getItem(int position) {
            // Takes an item index, not a row index; getView passes position * 2 and position * 2 +
            // 1.
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_listview_scd, null);
                vh = new ViewHolder();
                vh.ll1 = convertView.findViewById(R.id.ll1);
                vh.ll2 = convertView.findViewById(R.id.ll2);
                vh.rl1 = convertView.findViewById(R.id.rl1);
                vh.rl2 = convertView.findViewById(R.id.rl2);
                vh.name = convertView.findViewById(R.id.name);
                vh.name1 = convertView.findViewById(R.id.name1);

                // Each cell is a square whose side is half of (screen width minus 60 dp). On a
                // 1080 px screen where 60 dp is 180 px, the side is 450 px. The size is computed
                // only when a row view is first inflated, and recycled rows reuse it.
                int width = (getWindowManager().getDefaultDisplay().getWidth() - Helper.dpToPx(60, FreshActivity.this)) / 2;

                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width, width);
                vh.rl1.setLayoutParams(layout);
                vh.rl2.setLayoutParams(layout);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final FreshShops.FreshShopsItem data = getItem(position * 2);
            vh.name.setText(data.getAppName());
            vh.rl1.setImageURI(Uri.parse(data.getUrlList()));


            // The right cell is filled only if item index position * 2 + 1 exists. With 5 items,
            // row 2 would need index 5, which is missing, so its right cell is made invisible but
            // keeps its space.
            if (getReallyCount() >= (position * 2) + 1 + 1) {
                final FreshShops.FreshShopsItem data1 = getItem(position * 2 + 1);
                vh.ll2.setVisibility(View.VISIBLE);
                vh.name1.setText(data1.getAppName());
                vh.rl2.setImageURI(Uri.parse(data1.getUrlList()));

                // Click listeners are set on every bind, so a recycled row always opens the item
                // it currently shows.
                vh.rl2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FreshActivity.this, FreshDetailsActivity.class);
                        intent.putExtra("appid", data1.getId());
                        intent.putExtra("title", data1.getAppName());
                        startActivity(intent);
                    }
                });
            } else {
                vh.ll2.setVisibility(View.INVISIBLE);

            }

            vh.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FreshActivity.this, FreshDetailsActivity.class);
                    intent.putExtra("appid", data.getId());
                    intent.putExtra("title", data.getAppName());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            LinearLayout ll1;
            LinearLayout ll2;
            SimpleDraweeView rl1;
            SimpleDraweeView rl2;
            TextView name;
            TextView name1;
        }
    }

    @Override
    public void onRefresh() {
        request(true);
    }

    @Override
    public void onLoad() {
        request(false);
    }
}
