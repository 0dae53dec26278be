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
	private FragmentTransaction ft;
	private FragmentManager fragmentManager;
	private RenQiBangFragment renqi;
	private FuHaoBangFragment fuhao;
	private XinRenBangFragment xinren;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_two, null);
		fragmentManager = getActivity().getSupportFragmentManager();
		final Button  conbtn = (Button) v.findViewById(R.id.constact_group);
		final Button allbtn = (Button) v.findViewById(R.id.constact_all);
		final Button middlebtn = (Button) v.findViewById(R.id.constact_middle);
		conbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				conbtn.setEnabled(false);
				allbtn.setEnabled(true);
				middlebtn.setEnabled(true);
				if(renqi == null){
					renqi = new RenQiBangFragment();
					ft.add(R.id.frame_rank, renqi);
				}else{
					ft.show(renqi);
				}
				ft.commit();
			}
		});
		middlebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				middlebtn.setEnabled(false);
				conbtn.setEnabled(true);
				allbtn.setEnabled(true);
				if(fuhao == null){
					fuhao = new FuHaoBangFragment();
					ft.add(R.id.frame_rank, fuhao);
				}else{
					ft.show(fuhao);
				}
				ft.commit();
			}
		});
		allbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				allbtn.setEnabled(false);
				conbtn.setEnabled(true);
				middlebtn.setEnabled(true);
				if(xinren == null){
					xinren = new XinRenBangFragment();
					ft.add(R.id.frame_rank, xinren);
				}else{
					ft.show(xinren);
				}
				ft.commit();
			}
		});

		conbtn.performClick();
		
		return v;
	}
	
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
