package com.example.testgridview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Appearance setters for a pull-to-refresh indicator. The three labels belong to three states:
 * still pulling, far enough to release, and refreshing. An implementation is expected to show
 * whichever one matches the current state.
 */
public interface ILoadingLayout {

	/**
	 * Set the label that is shown when we're pulling, but haven't been pulled
	 * far enough to trigger a refresh.
	 * 
	 * @param pullLabel
	 *            - Label to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the label that is shown during the refreshing state
	 * 
	 * @param refreshingLabel
	 *            - Label to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the label that is shown when we're releasing, and will trigger a
	 * refresh.
	 * 
	 * @param releaseLabel
	 *            - Label to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the drawable used in Drawable object.
	 * 
	 * @param d
	 *            - the Drawable to display
	 */
	public void setLoadingDrawable(Drawable d);

	/**
	 * Set the text type face.
	 * 
	 * @param tf
	 *            - the typeface to display
	 */
	public void setTextTypeface(Typeface tf);

	/**
	 * Specify the last update time by this argument to pull-list-view.
	 * 
	 * @param label
	 *            - the last update time, and null to remove it.
	 */
	public void setLastUpdatedLabel(CharSequence label);

}
