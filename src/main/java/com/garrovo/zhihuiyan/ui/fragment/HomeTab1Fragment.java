/*
 * Shows the home page's five entries as a grid, each opening a different screen. onCreateView
 * inflates the layout and registers this fragment as the grid's click listener; onActivityCreated
 * sets the title and attaches the adapter. The adapter takes labels from mLabels and icons from
 * its own array by position, and onItemClick maps the same position to a switch case, so all three
 * stay index-aligned.
 */
package com.garrovo.zhihuiyan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.ui.activity.FreshActivity;
import com.garrovo.zhihuiyan.ui.activity.FreshDetailsActivity;
import com.garrovo.zhihuiyan.ui.activity.IdentificationActivity;
import com.garrovo.zhihuiyan.ui.activity.NullActivity;
import com.garrovo.zhihuiyan.ui.activity.PropagandaActivity;

/**
 * 首页碎片1
 */
public class HomeTab1Fragment extends Fragment implements AdapterView.OnItemClickListener {

    private View mMainView;

    private GridView mGridView;

    /**
     * The order of these labels must match icons in HomeAdapter and the cases in onItemClick.
     * Position n shows mLabels[n] with icon icons[n] and opens case n.
     */
    private String[] mLabels = {"生鲜电商", "拍沃购", "标识管理", "宣传优惠", "通通保"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout attributes are not applied
        // against a parent; the fragment machinery attaches the returned view.
        mMainView = inflater.inflate(R.layout.fragment_home_tab1, null, false);
        mGridView = mMainView.findViewById(R.id.home_grid);
        mGridView.setOnItemClickListener(this);
        return mMainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) mMainView.findViewById(R.id.title))
                .setText("智慧眼");

        // HomeAdapter is an inner class and reads mLabels from this fragment, so it is created per
        // fragment with the activity as its inflater context.
        mGridView.setAdapter(new HomeAdapter(getActivity()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent;
        // The cases follow the grid order in mLabels, so reordering the labels means reordering
        // these cases and the icons too.
        switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), FreshActivity.class));
                break;
            case 1:
                // The second entry reuses the fresh-food details screen, told which content to
                // show only through the "appid" and "title" extras.
                intent = new Intent(getActivity(), FreshDetailsActivity.class);
                intent.putExtra("appid", "pwg");
                intent.putExtra("title", "拍沃购");
                startActivity(intent);
                break;
            case 2:
                startActivity(new Intent(getActivity(),
                        IdentificationActivity.class));
                break;
            case 3:
                startActivity(new Intent(getActivity(),
                        PropagandaActivity.class));
                break;
            case 4:
                // This entry opens NullActivity with only a title extra, the same screen that the
                // fourth tab's points entry uses.
                intent = new Intent(getActivity(), NullActivity.class);
                intent.putExtra("title", "通通保");
                startActivity(intent);
                break;

            // Positions outside 0 to 4 do nothing; with a count of 5 they are not produced by this
            // grid.
            default:
                break;
        }
    }

    /**
     * Non-static inner class, so it can read the enclosing fragment's mLabels; getView uses icons
     * and labels with the same position.
     */
    class HomeAdapter extends BaseAdapter {
        private int[] icons = {R.drawable.ic_home_fresh, R.drawable.ic_home_paiwogou, R.drawable.ic_home_identification,
                R.drawable.ic_home_propaganda, R.drawable.ic_home_tongtongbao};
        private LayoutInflater mInflater;

        public HomeAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Fixed at 5 to match mLabels and icons. A larger count would index past both arrays
            // in getView.
            return 5;
        }

        /**
         * Returns the icon's drawable resource id, boxed as an Integer, rather than a model
         * object.
         */
        public Object getItem(int position) {
            return icons[position];
        }

        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView image;
            TextView text;
        }

        /**
         * One holder field shared by all getView calls; it is reassigned on every call, and each
         * row's own holder lives in that row's tag.
         */
        private ViewHolder holder;

        /**
         * Recycled rows come back as convertView with their holder in the tag, so both icon and
         * label are set on every call; skipping either would leave a recycled row showing another
         * entry's value.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_home_grid,
                        null);
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.image);
                holder.text = convertView.findViewById(R.id.grid_text);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.image.setBackgroundResource(icons[position]);
            holder.text.setText(mLabels[position]);
            return convertView;
        }
    }

}
