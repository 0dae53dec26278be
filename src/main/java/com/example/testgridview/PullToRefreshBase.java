/*
 * Stacks a header label, the refreshable view and a footer label vertically, and turns a vertical
 * drag into a refresh. onInterceptTouchEvent takes over the gesture once it passes the touch slop
 * in a direction the subclass reports as at an edge. onTouchEvent then updates the label, and on
 * release past the threshold it enters the refreshing state and calls the listener. Touches pass
 * through to the child while refreshing, until the caller calls onRefreshComplete.
 */
package com.example.testgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnonex.mengmengda.R;

/**
 * A vertical container holding a refreshable view between a header and a footer label. Pulling
 * down at the start of the content, or up at its end, past a threshold and releasing calls the
 * OnRefreshListener2 and shows the refreshing label until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * Halves the finger travel, so the label reports ready only after the finger moves twice
	 * mThreshold.
	 */
	private static final float FRICTION = 2.0f;
	private T mRefreshableView;
	private TextView mHeaderLabel;
	private TextView mFooterLabel;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mIsBeingDragged;
	private boolean mPullingDown;
	private boolean mReady;
	private float mInitialY;
	private int mTouchSlop;
	private int mThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This is 60dp in pixels. At density 2 it is 120 px, so the finger must move 240 px.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderLabel = createLabel(context);
		mFooterLabel = createLabel(context);
		// This is called from the constructor, before subclass fields are set, so an
		// implementation must not depend on them.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 makes the refreshable view fill whatever space the two labels
		// leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createLabel(Context context) {
		TextView label = new TextView(context);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, padding, 0, padding);
		label.setVisibility(View.GONE);
		return label;
	}

	/** Builds the view that is pulled, from the same attributes as this container. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the content is at its start, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the content is at its end, so a pull up may begin. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLabel.setVisibility(View.GONE);
		mFooterLabel.setVisibility(View.GONE);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, every touch goes to the child view, so no second refresh can begin.
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// mInitialY is kept from the down event, so the measured pull includes the slop
			// distance.
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			if (dy > mTouchSlop && isReadyForPullStart()) {
				mIsBeingDragged = true;
				mPullingDown = true;
			} else if (dy < -mTouchSlop && isReadyForPullEnd()) {
				mIsBeingDragged = true;
				mPullingDown = false;
			}
			break;
		}
		// Returning true takes the rest of the gesture from the child, and it then arrives in
		// onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mIsBeingDragged) {
			return false;
		}
		TextView label = mPullingDown ? mHeaderLabel : mFooterLabel;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float pull = (event.getY() - mInitialY) / FRICTION;
			// Ready is recomputed on each move, so dragging back below the threshold before
			// lifting cancels it.
			mReady = mPullingDown ? pull >= mThreshold : -pull >= mThreshold;
			label.setVisibility(View.VISIBLE);
			if (mPullingDown) {
				label.setText(mReady ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			} else {
				label.setText(mReady ? R.string.pull_to_refresh_from_bottom_release_label
						: R.string.pull_to_refresh_from_bottom_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// A cancel never refreshes, even past the threshold. It only hides the label.
			if (mReady && event.getAction() == MotionEvent.ACTION_UP) {
				mReady = false;
				mRefreshing = true;
				// The label stays visible with the refreshing text until onRefreshComplete hides
				// it.
				label.setText(mPullingDown ? R.string.pull_to_refresh_refreshing_label
						: R.string.pull_to_refresh_from_bottom_refreshing_label);
				if (mOnRefreshListener != null) {
					if (mPullingDown) {
						mOnRefreshListener.onPullDownToRefresh(this);
					} else {
						mOnRefreshListener.onPullUpToRefresh(this);
					}
				}
			} else {
				mReady = false;
				label.setVisibility(View.GONE);
			}
			break;
		}
		return true;
	}

	/** Called when the user pulls down at the start, or up at the end, and releases. */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
