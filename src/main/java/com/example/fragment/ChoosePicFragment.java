/*
 * Inflates a picker layout and publishes its container and two image views through static fields,
 * so other classes can reach them without holding the fragment.
 */
package com.example.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnonex.mengmengda.R;

public class ChoosePicFragment extends Fragment {
	public static final String TAG = "ChoosePic";
	private View v;
	private View v1;
	/**
	 * Reassigned on every onCreateView, so these always point at the most recently inflated views.
	 */
	public static LinearLayout choosepiclayout;
	public static ImageView tuku;
	public static ImageView camere;
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout's root layout params are not resolved against a parent.
		v = inflater.inflate(R.layout.fragment_choosepic, null);
		choosepiclayout = (LinearLayout) v
				.findViewById(R.id.choose_pic_layout);
		tuku = (ImageView) v.findViewById(R.id.choosepic_tuku);
		camere = (ImageView) v.findViewById(R.id.choosepic_camere);
		return v;
	}
}
