/*
 * A process-wide static map from a string id to a soft reference to a View; getView returns null
 * for an unknown id or for a View the garbage collector has reclaimed.
 */
package com.example.ui;

import android.view.View;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ViewCache {
	static Map<String, SoftReference<View>> views = new HashMap<String, SoftReference<View>>();
	ViewCache viewCache = null;
	/**
	 * Replaces any earlier entry with the same id.
	 */
	public static void saveView(String viewId, View view){
		SoftReference<View> viewReference = new SoftReference<View>(view);
		views.put(viewId, viewReference);
	}
	
	public static View getView(String viewid){
		View view = null;
		 try {
			 if(!views.containsKey(viewid)){
					return null;
				}
			SoftReference<View> softReference = views.get(viewid);
			if(null != softReference){
				// get() returns null once the collector has cleared the reference, so callers must
				// handle null even for an id that was saved.
				view = softReference.get();
			}
		} catch (Exception e) {
		}
		return view;
	}
}
