/* Stand-in for the DiscrollView widget library (not served by any registry): a plain vertical ScrollView; the discrollve_* child attributes are accepted but not animated. */
package com.flavienlaurent.discrollview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DiscrollView extends ScrollView {

	public DiscrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
