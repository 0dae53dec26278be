/*
 * Hosts three ranking fragments in R.id.frame_rank and switches between them with three tab
 * buttons. Each click starts a transaction that hides every fragment created so far, disables the
 * clicked button and enables the other two. It then adds that button's fragment on first use or
 * shows the existing one. Fragments are created lazily and kept, so switching back reuses the same
 * instance.
 */
package com.example.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.velnonex.mengmengda.R;

public class TwoFragment extends Fragment {
	
	private View v;
	/**
	 * Reassigned on each click with a new transaction, because a FragmentTransaction can be
	 * committed only once.
	 */
	private FragmentTransaction ft;
	private FragmentManager fragmentManager;
	private RenQiBangFragment renqi;
	private FuHaoBangFragment fuhao;
	private XinRenBangFragment xinren;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_two, null);
		// The activity's fragment manager is used, so the ranking fragments live in the activity
		// rather than as children of this fragment.
		fragmentManager = getActivity().getSupportFragmentManager();
		final Button  renqibtn = (Button) v.findViewById(R.id.constact_group);
		final Button xinrenbtn = (Button) v.findViewById(R.id.constact_all);
		final Button fuhaobtn = (Button) v.findViewById(R.id.constact_middle);
		renqibtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				// The disabled button marks the current tab and cannot be tapped again while its
				// fragment is showing.
				renqibtn.setEnabled(false);
				xinrenbtn.setEnabled(true);
				fuhaobtn.setEnabled(true);
				if(renqi == null){
					renqi = new RenQiBangFragment();
					ft.add(R.id.frame_rank, renqi);
				}else{
					ft.show(renqi);
				}
				ft.commit();
			}
		});
		fuhaobtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				fuhaobtn.setEnabled(false);
				renqibtn.setEnabled(true);
				xinrenbtn.setEnabled(true);
				if(fuhao == null){
					fuhao = new FuHaoBangFragment();
					ft.add(R.id.frame_rank, fuhao);
				}else{
					ft.show(fuhao);
				}
				ft.commit();
			}
		});
		xinrenbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				xinrenbtn.setEnabled(false);
				renqibtn.setEnabled(true);
				fuhaobtn.setEnabled(true);
				if(xinren == null){
					xinren = new XinRenBangFragment();
					ft.add(R.id.frame_rank, xinren);
				}else{
					ft.show(xinren);
				}
				ft.commit();
			}
		});

		// Simulates a tap so the first ranking appears and its button starts disabled.
		renqibtn.performClick();
		
		return v;
	}
	
	/**
	 * Null checks skip fragments not yet created; hiding all of them before one show or add leaves
	 * exactly one visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (renqi != null) {
			transaction.hide(renqi);
		}
		if (fuhao != null) {
			transaction.hide(fuhao);
		}
		if (xinren != null) {
			transaction.hide(xinren);
		}
	}

}
