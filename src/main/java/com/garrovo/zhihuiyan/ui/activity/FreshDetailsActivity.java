/*
 * Shows one fresh-food shop opened from FreshActivity. The title comes from the launching intent,
 * and the appid extra drives a single request. Its reply fills a header with images, the shop text
 * and a link button. Everything sits in a header view of a list whose adapter reports no rows, so
 * the list only scrolls that header.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.FreshShopsDetails;
import com.garrovo.zhihuiyan.util.ApiRequest;
import com.garrovo.zhihuiyan.util.Helper;

import net.tsz.afinal.http.AjaxParams;

/**
 * 生鲜详情
 */
public class FreshDetailsActivity extends BaseActivity {


    private ListView mListview;
    private LinearLayout mHeadLayout;
    private TextView mContentView;

    @Override
    protected void setContentViewLayout() {
        super.setContentViewLayout();
        setContentView(R.layout.activity_fresh_details);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();

        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));

        mListview = findViewById(R.id.listview);

        // The header is inflated without a parent and added as not selectable, so tapping it does
        // not count as an item click.
        View view = LayoutInflater.from(this).inflate(R.layout.head_fresh_details, null, false);
        mContentView = view.findViewById(R.id.fresh_content);
        mHeadLayout = view.findViewById(R.id.imagLayout);
        mListview.addHeaderView(view, null, false);
        mListview.setAdapter(new MyAdapter());
        request(getIntent().getStringExtra("appid"));
        setLoadingShow(true);
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    private void request(String appid) {
        AjaxParams params = new AjaxParams();
        params.put("appid", appid);
        // Along with the shop id, the request sends a fixed plateform value of 2 to the freshShops
        // endpoint.
        params.put("plateform", "2");
        new ApiRequest<FreshShopsDetails>(this) {
            @Override
            protected void onSuccesse(final FreshShopsDetails responseData) {
                super.onSuccesse(responseData);
                // Each image is half the screen wide and half the screen high, with 6 dp of margin
                // on the left and right. FIT_XY stretches the picture to fill that box whatever
                // its aspect ratio, so on a 1080 x 1920 screen each image is 540 x 960 px.
                int width = getResources().getDisplayMetrics().widthPixels / 2;
                for (int i = 0; i < responseData.getData().getAppImgs().size(); i++) {
                    SimpleDraweeView image = new SimpleDraweeView(FreshDetailsActivity.this);
                    image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, getResources().getDisplayMetrics().heightPixels / 2);
                    params.setMargins(Helper.dpToPx(6, FreshDetailsActivity.this), 0, Helper.dpToPx(6, FreshDetailsActivity.this), 0);
                    image.setLayoutParams(params);
                    image.setImageURI(Uri.parse(responseData.getData().getAppImgs().get(i).getImgUrl()));
                    // Images are appended in reply order, and no earlier views are removed first.
                    mHeadLayout.addView(image);
                }

                mContentView.setText(responseData.getData().getAppContent());

                // The link listener is set only after a successful reply, so until then the link
                // view does nothing. Tapping it passes the shop's link URI to whichever app
                // handles ACTION_VIEW.
                findViewById(R.id.fresh_link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(responseData.getData().getAppLink());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                });
                setLoadingShow(false);
            }

            @Override
            protected void onFail(int code, String message) {
                super.onFail(code, message);
                Helper.showToast(FreshDetailsActivity.this, message);
            }
        }.callApi(0, "freshShops", params);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
