/*
 * An Application subclass holding app-wide state: a list of registered activities to finish in
 * bulk, screen width, a run-state flag, another user's id and a photo list. getMyAPP returns a
 * static instance built by the class's own initializer, so fields set on one MyAPP object are not
 * seen through another.
 */
package com.alnemex.newstarway.utils;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.alnemex.newstarway.entity.PhotoInfo;

import java.util.LinkedList;
import java.util.List;

public class MyAPP extends Application {
	/**
	 * Activities are only ever added here; exit and exit1 finish them but never remove them from
	 * the list.
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	private static MyAPP myAPP=new MyAPP();
	public int ScreenWidth=0;
	private int isRunState;
	public String other_uid="";
	private List<PhotoInfo> photos;
	public int getIsRunState() {
		return isRunState;
	}
	public void setIsRunState(int isRunState) {
		this.isRunState = isRunState;
	}
	public int getScreenWidth() {
		return ScreenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		ScreenWidth = screenWidth;
	}

	public String getOther_uid() {
		return other_uid;
	}

	public void setOther_uid(String other_uid) {
		this.other_uid = other_uid;
	}

	public static MyAPP getMyAPP(){
		return myAPP;
	}


	public List<PhotoInfo> getPhotos() {
		return photos;
	}


	public void setPhotos(List<PhotoInfo> photos) {
		this.photos = photos;
	}


	/**
	 * 添加activity到列表中
	 *
	 * @param activity  
	 */
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * 退出全部activity并结束进程
	 */
	public void exit() {
		// The run state is reset to 0 before finishing activities, and the finally block makes
		// sure System.exit(0) runs even if a finish call throws.
		setIsRunState(0);
		try {		
			for (Activity activity : mList) {
				if (activity != null){
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}
	// 关闭除第一个以外的所有activity
	public void exit1() {
		Log.v("MYAPP",mList.size()+"-----");
			// Starts at index 1 so the first registered activity stays open. For example, with
			// three entries, indexes 1 and 2 are finished.
			for (int i = 1; i < mList.size(); i++) {
				Activity activity=mList.get(i);
				if (activity != null){
					activity.finish();
				}
			}
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Asks for a garbage collection after the platform signals low memory.
		System.gc();
	}
}
