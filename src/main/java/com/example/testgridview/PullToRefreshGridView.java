/*
 * Supplies a GridView as the refreshable view and decides when a pull may start: at the top for a
 * pull down, and at the bottom for a pull up.
 */
package com.example.testgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.velnonex.mengmengda.R;

/**
 * A GridView that refreshes on a pull down at its top and on a pull up at its bottom. The grid
 * takes the GridView attributes (columns, spacing) given to this view in the layout.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// The same attributes reach both this container and the grid, so a layout id would be on
		// both. This gives the grid its own id.
		gridView.setId(R.id.gridview);
		return gridView;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		ListAdapter adapter = grid.getAdapter();
		// With no adapter, no items or no laid-out children, both pull directions are allowed.
		if (adapter == null || adapter.isEmpty() || grid.getChildCount() == 0) {
			return true;
		}
		// Requires the first item to be shown with its top not above the top padding, that is, the
		// grid scrolled fully up.
		return grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		ListAdapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty() || grid.getChildCount() == 0) {
			return true;
		}
		// Requires the last item to be shown with its bottom inside the padded height, that is,
		// the grid scrolled fully down.
		View last = grid.getChildAt(grid.getChildCount() - 1);
		return grid.getLastVisiblePosition() == adapter.getCount() - 1
				&& last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}
}
