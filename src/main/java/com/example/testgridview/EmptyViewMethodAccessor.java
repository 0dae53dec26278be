/*
 * Declares two setters that each take an empty-state View.
 */
package com.example.testgridview;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
