/*
 * Adds a header, made of a zero-height container inside a wrapper, that grows as the user drags
 * down at the top of the list, and a footer whose bottom margin grows as the user drags up at the
 * end. onTouchEvent feeds these drags into updateHeaderHeight and updateFooterPull, and on release
 * it decides whether to start a refresh or a load. The IXListViewListener is then called, and the
 * caller must end each operation with stopRefresh or stopLoadMore, which clear the mPullRefreshing
 * and mPullLoading flags that block a second trigger. Every touch event is still passed on to
 * ListView.
 */
package com.example.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnonex.mengmengda.R;

/**
 * A ListView with a pull-down header that refreshes and a footer that loads more when pulled up
 * or tapped. The header is always the first row, so list positions start at 1.
 */
public class XListView extends ListView {
	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;
	/**
	 * Dividing the finger movement by 1.8 makes the pull lag behind the finger: a 90px drag moves
	 * the header by 50px.
	 */
	private final static float OFFSET_RADIO = 1.8f; // 拉动距离与手指移动距离之比
	private final static int PULL_LOAD_MORE_DELTA = 50; // 上拉超过此距离松手加载更多

	/**
	 * -1 marks "no previous Y", so the first event of a gesture measures from its own position.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部
	private View mHeaderContainer;
	private View mHeaderViewContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTimeView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	/**
	 * False by default, so the footer content stays hidden and nothing loads until
	 * setPullLoadEnable(true) is called.
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;
	/**
	 * The upward pull gathered so far in the current gesture, in pixels, shown as the footer
	 * content's bottom margin and reset to 0 on release.
	 */
	private int mFooterPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header shows only as much of its content as has been pulled down.
		LinearLayout headerView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		// The container starts at height 0, and its height is changed through these LinearLayout
		// params later, which is why setHeaderHeight casts them to that type.
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		addHeaderView(headerView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，并保证在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// The footer is added before super.setAdapter, so that the list wraps the adapter
			// together with its header and footer.
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the hint and arrow but keeps the content's layout, whose height is still
		// the refresh threshold.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Re-enabling clears any pending load state, so the footer starts from its normal
			// hint.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * Meant to be called when the work started by onRefresh is done; it collapses the header at
	 * once and does nothing if no refresh is running.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Reads the height from the layout params, so it sees the value just set rather than waiting
	 * for the next layout pass.
	 */
	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// The clamp stops an upward drag from making the height negative.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns 180 degrees in the ready state and is hidden while loading, when the
		// progress bar takes its place.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The hint is hidden during loading, so only the ready and normal texts are ever shown.
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight((int) delta + getHeaderHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// The state turns ready once the pulled height exceeds the content's measured height,
			// the same threshold the release code checks before refreshing.
			setHeaderState(getHeaderHeight() > mHeaderViewContent.getHeight() ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0); // 拉动时保持在顶部
	}

	private void resetHeaderHeight() {
		int contentHeight = mHeaderViewContent.getHeight();
		// 刷新中停在头部完整高度，否则收起
		setHeaderHeight(mPullRefreshing ? Math.min(getHeaderHeight(), contentHeight) : 0);
	}

	private void updateFooterPull(float delta) {
		// A downward drag at the end shrinks the pull, which never goes below 0; pulling past 50px
		// switches the hint to ready.
		mFooterPull = Math.max(0, mFooterPull + (int) delta);
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(mFooterPull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterMargin(mFooterPull);
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// The flag and state are set before the callback, so a listener that calls stopLoadMore
		// inside onLoadMore still leaves the footer in the normal state.
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the first event seen is not ACTION_DOWN, the current Y is taken as the start, so
		// the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header responds only when the list is at the top and it is either already open
			// or the finger moves down (a positive delta), so an ordinary upward scroll is left
			// alone.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1 && (mFooterPull > 0 || deltaY < 0)) {
				updateFooterPull(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Any other action, such as ACTION_UP or ACTION_CANCEL, ends the gesture: mLastY is
			// reset and the header and footer are settled.
			mLastY = -1;
			if (getHeaderHeight() > 0) {
				// A refresh starts only if none is running and the header was pulled past its
				// content height; otherwise resetHeaderHeight collapses it to 0.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderViewContent.getHeight()) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (mFooterPull > 0) {
				if (mEnablePullLoad && !mPullLoading && mFooterPull > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The footer drops back at once with no animation, whether or not a load started.
				mFooterPull = 0;
				setFooterMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新和上拉加载更多的回调 */
	public interface IXListViewListener {
		/**
		 * The header then stays open at its content height until stopRefresh is called.
		 */
		public void onRefresh();

		public void onLoadMore();
	}
}
