/*
 * Lists the user's coupons in a pull-to-refresh list, fetched from the "prizes" endpoint in pages
 * of 10. The first load starts shortly after creation, with the refresh spinner already showing.
 * Pull-to-refresh reloads page 0 and replaces mList, while load-more fetches the next page and
 * appends to it; both share mPage and mList with the adapter. Tapping a row copies that coupon
 * into a new GetSweepstake and opens TGMResultActivity with it.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.GetSweepstake;
import com.garrovo.zhihuiyan.entity.Prizes;
import com.garrovo.zhihuiyan.util.Constant;
import com.garrovo.zhihuiyan.util.Helper;
import com.garrovo.zhihuiyan.widget.RefreshLayout;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 优惠券
 */
public class CashCouponActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, RefreshLayout.OnLoadListener {

    private RefreshLayout mRefreshLayout;
    /**
     * Zero-based index of the last page requested.
     */
    private int mPage = 0;
    /**
     * Backing data for MyAdapter and for the row lookups in onItemClick.
     */
    private ArrayList<GetSweepstake.DataBean> mList = new ArrayList<>();

    @Override
    protected void setContentViewLayout() {
        super.setContentViewLayout();
        setContentView(R.layout.activity_cash_coupon);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        ((TextView) findViewById(R.id.title)).setText("优惠券");
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.getListView().setOnItemClickListener(this);
        mRefreshLayout.setAdapter(new MyAdapter());
        // Posted rather than run inline, so the spinner is set and the first request sent only
        // after onAfterCreate returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                request(true);
            }
        }, 10);
    }


    private void request(final boolean isDropDown) {
        final AjaxParams params = new AjaxParams();
        // Sends an empty pid when no uid has been stored.
        params.put("pid", mSp.getString("uid", ""));
        params.put("pagesize", "10");
        // A refresh resets to page 0; a load-more pre-increments, so after a refresh the next
        // loads ask for pages 1, 2 and so on.
        mPage = isDropDown ? 0 : ++mPage;
        params.put("pageindex", mPage + "");
        params.put("isws", 2 + "");
        FinalHttp httpUtils = new FinalHttp();
        httpUtils.get(Constant.API_URL + "prizes", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String responseData) {
                super.onSuccess(responseData);
                Prizes data = new Gson().fromJson(responseData, Prizes.class);
                if (data.getCode() == 200) {
                    // A refresh clears the list before adding, so it replaces the data instead of
                    // appending to it.
                    if (isDropDown) {
                        mList.clear();
                    }
                    mList.addAll(data.getData().getTicketList());
                    // Load-more stays on only when the page just received is full (10 items).
                    mRefreshLayout.setOnLoadListener(data.getData().getTicketList().size() == 10 ? CashCouponActivity.this : null);
                    // The spinner or footer is ended on every outcome, success or failure.
                    mRefreshLayout.refreshState(); // 通知刷新完毕
                } else {
                    mRefreshLayout.refreshState(); // 通知刷新完毕
                    // A non-200 code also turns load-more off; mPage is not rolled back, so only a
                    // refresh starts paging again from a known page.
                    mRefreshLayout.setOnLoadListener(null);
                    Helper.showToast(CashCouponActivity.this, data.msg);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mRefreshLayout.refreshState(); // 通知刷新完毕
                mRefreshLayout.setOnLoadListener(null);
                Helper.showToast(CashCouponActivity.this, strMsg);
            }
        });
    }

    @Override
    public void onLoad() {
        request(false);
    }

    @Override
    public void onRefresh() {
        request(true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Positions count list header views too, so they are subtracted; the bounds check then
        // ignores taps on headers and footers.
        index -= mRefreshLayout.getListView().getHeaderViewsCount();
        if (index >= 0 && index < mList.size()) {
            // Builds a fresh GetSweepstake with only the fields the result screen needs, copied
            // one by one from the tapped coupon.
            GetSweepstake item = new GetSweepstake();
            GetSweepstake.DataBean data = mList.get(index);
            item.getData().setEventName(data.getEventName());
            item.getData().setGM(data.getGM());
            item.getData().setMaketName(data.getMaketName());
            item.getData().setNotice(data.getNotice());
            item.getData().setTrophyName(data.getTrophyName());
            item.getData().setRemark(data.getRemark());
            item.getData().setUseDate(data.getUseDate());
            item.getData().setIsWinnerScaned(data.getIsWinnerScaned());

            ArrayList<GetSweepstake.DataBean.AddrsBean> dataBeen = new ArrayList<GetSweepstake.DataBean.AddrsBean>();
            // A coupon with null addresses is sent with an empty list instead.
            if (data.getAddrs() != null) {
                for (int i = 0; i < data.getAddrs().size(); i++) {
                    GetSweepstake.DataBean.AddrsBean dataitem = new GetSweepstake.DataBean.AddrsBean();
                    dataitem.setAddress(data.getAddrs().get(i).getAddress());
                    dataitem.setCity(data.getAddrs().get(i).getCity());
                    dataitem.setCountry(data.getAddrs().get(i).getCountry());
                    dataitem.setEAIState(data.getAddrs().get(i).getEAIState());
                    dataitem.setEAName(data.getAddrs().get(i).getEAName());
                    dataBeen.add(dataitem);
                }
            }
            item.getData().setAddrs(dataBeen);
            Intent i = new Intent(this, TGMResultActivity.class);
            i.putExtra("GetSweepstake", item);
            // GM is passed again as a separate "code" extra, next to the object that already holds
            // it.
            i.putExtra("code", data.getGM());
            startActivity(i);
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public GetSweepstake.DataBean getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            GetSweepstake.DataBean item = getItem(position);
            ViewHolder holder;
            // Standard view-holder reuse: the row is inflated and its views looked up only for new
            // rows; recycled rows get their holder back from the tag.
            if (itemView == null) {
                itemView = LayoutInflater.from(CashCouponActivity.this).inflate(R.layout.coupon_item, null, false);
                holder = new ViewHolder();
                holder.textView1 = itemView.findViewById(R.id.textView1);
                holder.name = itemView.findViewById(R.id.name);
                holder.tvType = itemView.findViewById(R.id.tv_type);
                holder.textView3 = itemView.findViewById(R.id.textView3);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }
            holder.name.setText(item.getEventName());
            holder.textView1.setText(item.getTrophyName());

            holder.textView3.setText(item.getMaketName());


            // A coupon stays valid through the last second of its use date. Valid coupons show
            // redeemed or not redeemed depending on whether IsWinnerScaned is 0; past that moment
            // the row shows as expired with the red background.
            if (Helper.dateToStamp(item.getUseDate()+" 23:59:59") > System.currentTimeMillis()) {
                holder.tvType.setText(item.getIsWinnerScaned() == 0 ? "未兑换" : "已兑换");
                holder.tvType.setBackgroundResource(item.getIsWinnerScaned() == 0 ? R.mipmap.backdarkright : R.mipmap.backdarkroundrendred);
            } else {
                holder.tvType.setText("已过期");
                holder.tvType.setBackgroundResource(R.mipmap.backdarkroundrendred);
            }

            return itemView;
        }

    }

    class ViewHolder {
        TextView textView1;
        TextView name;
        TextView tvType;
        TextView textView3;
    }
}
