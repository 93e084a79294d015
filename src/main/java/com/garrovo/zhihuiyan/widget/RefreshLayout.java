/*
 * Wraps a ListView it creates in a swipe-to-refresh layout and adds pull-up loading. When a touch
 * release or a scroll finds the last row visible, no load running and an upward drag of at least
 * the touch slop, setLoading(true) shows the footer and OnLoadListener.onLoad runs. The caller
 * ends a load or refresh with refreshState, which hides the footer and spinner and shows or hides
 * an empty view. That view sits in a header container installed by setAdapter, and it is retried
 * every 30 ms until the layout has a measured height.
 */
package com.garrovo.zhihuiyan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garrovo.zhihuiyan.R;

/**
 * 上拉加载，下拉刷新
 */
public class RefreshLayout extends SwipeRefreshLayout implements
		AbsListView.OnScrollListener {

	private ListView mListView;
	private OnLoadListener mOnLoadListener;
	private View mListViewFooter;

	/**
	 * 加载更多需要变量
	 */
	private boolean isLoading = false;
	/**
	 * Raw screen Y of the last press and the last move; their difference is the drag distance.
	 */
	private int mYDown;
	private int mLastY;
	private int mTouchSlop;

	/**
	 * 回调需要
	 */
	private BaseAdapter mAdapter;
	private OnEmptyViewListener mOnEmptyViewListener;
	private View mEmptyView;
	// 1=match_parent(高度全屏) ,0=wrap_content
	private int mEmptyGravity = 1;
	private RelativeLayout mEmptyViewContainer;
	/**
	 * Height of the empty-view container: 0 means this layout's measured height, and a negative
	 * value means wrap content.
	 */
	private int emptyheight;

	@SuppressLint("InflateParams")
	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColorSchemeResources(android.R.color.holo_purple,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();// 用于判断用户是否在上拉
		mListView = new ListView(context);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setDividerHeight(0);
		mListView.setBackgroundColor(Color.parseColor("#F0EFF5"));
		mListView.setOnScrollListener(this);
		mListView.setId(android.R.id.list);
		addView(mListView);
		mListViewFooter = LayoutInflater.from(context).inflate(
				R.layout.listview_footer, null, false);
	}

	public RefreshLayout(Context context) {
		this(context, null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mListView == null) {
			getListView();// 得到ListView对象
		}
	}

	// 获取子视图
	private void initListView() {
		// Reuses a first child that is already a ListView; any other content is removed and
		// replaced by a new list.
		int childs = getChildCount();
		if (childs > 0) {
			View childView = getChildAt(0);
			if (childView instanceof ListView) {
				mListView = (ListView) childView;
				mListView.setOnScrollListener(this);
			} else {// 再添加子视图之前 其他视图进行删除
				removeAllViews();
				mListView = new ListView(getContext());
				mListView.setId(android.R.id.list);
				mListView.setOnScrollListener(this);
				addView(mListView);
			}
		}
	}

	public ListView getListView() {
		if (mListView == null) {
			initListView();
		}
		return mListView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mYDown = (int) event.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			mLastY = (int) event.getRawY();
			break;

		case MotionEvent.ACTION_UP:
			if (canLoad()) {
				loadData();
			}
			break;

		default:
			break;
		}
		// Position tracking does not consume the event, which is always passed on so the list and
		// the refresh gesture still work.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 是否可以加载更多, 条件是到了最底部, listview不在加载中, 且为上拉操作.
	 */
	private boolean canLoad() {
		return isBottom() && !isLoading && isPullUp();
	}

	private boolean isBottom() {
		// ListView's adapter counts header and footer rows, so the empty-view header is included
		// in the count.
		return mListView != null && mListView.getAdapter() != null
				&& mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
	}

	private boolean isPullUp() {
		// For example, a press at 800, a last move at 760 and a slop of 16 give 40 >= 16, a
		// pull-up; a downward drag gives a negative value.
		return (mYDown - mLastY) >= mTouchSlop;
	}

	private void loadData() {
		// Without a listener nothing happens and isLoading stays false.
		if (mOnLoadListener != null) {
			// 设置状态
			setLoading(true);
			mOnLoadListener.onLoad();
		}
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
		if (this.isLoading) {
			mListView.addFooterView(mListViewFooter);
		} else {
			mListView.removeFooterView(mListViewFooter);
			// Clearing the positions stops the drag from a finished load from passing isPullUp
			// again on the next scroll callback.
			mYDown = 0;
			mLastY = 0;
		}
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Also checked on scroll, so a fling that reaches the bottom after an upward drag starts a
		// load without another release.
		if (canLoad()) {
			loadData();
		}
	}

	/**
	 * 加载数据
	 * 
	 */
	public interface OnLoadListener {
		public void onLoad();
	}

	public void setAdapter(ListAdapter adapter) {
		// The container header is added before the adapter is set, and only once per layout.
		if (needsEmptyViewContainer()) {
			addEmptyViewContainer();
		}
		// The adapter must be a BaseAdapter, or this cast throws ClassCastException.
		mAdapter = (BaseAdapter) adapter;
		mListView.setAdapter(adapter);
	}

	private boolean needsEmptyViewContainer() {
		return mEmptyViewContainer == null;
	}

	public void refreshState() {
		setLoading(false);
		setRefreshing(false);
		// With the footer removed above, header count minus adapter count is 0 only when there are
		// no data rows. One header and no items give 1 - 1 = 0; five items give 1 - 6 = -5, which
		// removes the empty view.
		if (mListView.getAdapter() != null && ((mListView.getHeaderViewsCount()) - mListView.getAdapter().getCount()) == 0&& !needsEmptyViewContainer()) {
			View view = mEmptyView;
			if (mOnEmptyViewListener != null) {
				mEmptyView = mOnEmptyViewListener.onGetEmptyView(mListView);
			} else {
				mEmptyView = createDefaultEmptyView();
			}
			// The default view is new on each call, so it is always re-added. A listener returning
			// the same view gets it added again only after removeEmptyView, or a retry before
			// layout, has cleared mEmptyView.
			if (view != mEmptyView) {
				addEmptyView(mEmptyView);
			}
		} else {
			removeEmptyView();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

	}

	public static interface OnEmptyViewListener {
		public View onGetEmptyView(AbsListView listView);
	}

	@SuppressLint("NewApi")
	public void setOnEmptyViewListener(OnEmptyViewListener listener) {
		mOnEmptyViewListener = listener;
	}

	/**
	 * 添加容器
	 */
	private void addEmptyViewContainer() {
		if (mEmptyViewContainer == null) {
			mEmptyViewContainer = new RelativeLayout(getContext());
			AbsListView.LayoutParams emptyLp;
			if (mEmptyGravity == 1) {// 1 是全屏
				emptyLp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				emptyLp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			mEmptyViewContainer.setLayoutParams(emptyLp);
			// 头部添加
			mListView.addHeaderView(mEmptyViewContainer, null, false);
			mEmptyViewContainer.setVisibility(View.GONE);
		}
	}

	private View createDefaultEmptyView() {
		ImageView view = new ImageView(getContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		view.setImageResource(R.drawable.blank_tern);
		return view;
	}

	@SuppressLint("NewApi")
	private void addEmptyView(View view) {
		if (mEmptyViewContainer != null) {
			// Before the first measure there is no height to size the container to.
			if (getMeasuredHeight() > 0) {
				mEmptyViewContainer.removeAllViews();
				if (mEmptyGravity == 1) {
					// A measured height of 1200 with emptyheight 0 makes the container 1200 px
					// tall; emptyheight -1 makes it wrap its content.
					mEmptyViewContainer.getLayoutParams().height = getEmptyheight() < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
							: getEmptyheight();// 全屏
				}
				mEmptyViewContainer.requestLayout();
				mEmptyViewContainer.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (mEmptyGravity == 0) {// wrap_content
					lp.topMargin = dpToPx(100, getContext());
				}
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				view.setLayoutParams(lp);
				mEmptyViewContainer.addView(view);
			} else {
				// not measured yet, retry shortly; clearing mEmptyView lets the retry add the view
				mEmptyView = null;
				// The retry goes through refreshState, which rechecks the row count, so data that
				// arrives meanwhile cancels the empty view.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshState();
					}
				}, 30);
			}
		}

	}

	public static int dpToPx(float dp, Context context) {
		// For example, 100 dp at density 2.0 gives 200 px; any fraction is truncated.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public int getEmptyheight() {
		return emptyheight == 0 ? getMeasuredHeight() : emptyheight;
	}

	public void setEmptyheight(int emptyheight) {
		this.emptyheight = emptyheight;
	}

	public void removeEmptyView() {
		if (mEmptyViewContainer != null) {
			mEmptyViewContainer.removeAllViews();
			// Height 0 and GONE collapse the header so it takes no space above the rows.
			mEmptyViewContainer.getLayoutParams().height = 0;
			mEmptyViewContainer.setVisibility(View.GONE);
			mEmptyView = null;
		}
	}


}
