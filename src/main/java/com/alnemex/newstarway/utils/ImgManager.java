/*
 * Keeps a process-wide map from file id to soft references of bitmaps, so the garbage collector
 * may clear cached bitmaps under memory pressure.
 */
package com.alnemex.newstarway.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ImgManager {
	/**
	 * A plain static HashMap with no synchronization.
	 */
	public static Map<String,SoftReference<Bitmap>> imgcacheMap=new HashMap<String,SoftReference<Bitmap>>();
	public static void addBitmapToCache(String fid,Bitmap bitmap){
		SoftReference<Bitmap> softBitmap=new SoftReference<Bitmap>(bitmap);
		// Putting the same fid again replaces its earlier entry.
		imgcacheMap.put(fid, softBitmap);
	}
	public static Bitmap getBitmap(String fid){
		SoftReference<Bitmap> softReference =imgcacheMap.get(fid);
		Bitmap bitmap=null;
		if (softReference==null) {
			Log.e("mao", "can  not  get bitmao on soft "+fid);
		}else {
			// Returns null when the referent was cleared or a null bitmap was stored.
			bitmap=softReference.get();
			Log.e("mao", "can get bitmao on soft "+fid);
		}
		return bitmap;
		
	}

}
