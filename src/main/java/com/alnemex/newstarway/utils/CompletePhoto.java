/*
 * Keeps one list of activities in a static field, created together with the instance on the first
 * getInstance call. acts stays null until getInstance has run once.
 */
package com.alnemex.newstarway.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录选择照片流程中打开的界面
 */
public class CompletePhoto {
	private static CompletePhoto instance;
	public static List<Activity> acts;

	private CompletePhoto() {
	}

	public static CompletePhoto getInstance() {
		if (instance == null) {
			instance = new CompletePhoto();
			acts = new ArrayList<Activity>();
		}
		return instance;
	}
}
